package com.belmedor.fushunxing.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;

public class AppUtil {

	/** 本应用没有界面在前台时为true */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.pid == Process.myPid())
				return info.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		}
		return true;
	}
}
