/*
 * Posts an alarm notification with the app icon, a vibration pattern and the bundled alarm sound,
 * and can cancel every notification the app has shown.
 */
package com.belmedor.fushunxing.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.belmedor.fushunxing.activity.R;

import java.util.Random;

public class NotificationUtil {

	public static void addNotification(Context activity,String title,String content){  
    	
    	NotificationManager nm = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);  
    	Notification notif = new Notification(); 
    	notif.icon = R.drawable.icon;
    	notif.tickerText = "闹铃提醒";
    
    	// The pattern waits 0 ms, vibrates 100 ms, pauses 200 ms and vibrates 300 ms.
    	long[] vir={0,100,200,300};
    	notif.vibrate=vir;
        notif.sound = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.alarm);
    	notif.setLatestEventInfo(activity, title, content, null);   
    	// A random id means a new notification usually appears as its own entry instead of
    	// replacing an earlier one.
    	nm.notify(new Random().nextInt(), notif);   
		
	}

	public static void cancel(Context context){
		
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE); 
		notificationManager.cancelAll();
		
		
	}
}
