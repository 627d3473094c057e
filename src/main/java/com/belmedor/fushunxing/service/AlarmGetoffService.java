/*
 * Polls the switched-on get-off alarms every five seconds and posts a notification once the
 * current location is inside an alarm's distance of its station. onStart loads those alarms from
 * FinalDb into list and schedules message 0. The handler then checks each alarm against
 * AppContext.geoPoint, switches off and removes the ones that fire, and schedules itself again.
 * onDestroy removes the pending message, which ends the loop.
 */
package com.belmedor.fushunxing.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.belmedor.fushunxing.AppContext;
import com.belmedor.fushunxing.info.AlarmGetoffInfo;
import com.belmedor.fushunxing.util.NotificationUtil;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class AlarmGetoffService extends Service {


	private Handler handler;

	private FinalDb finalDb;

	private List<AlarmGetoffInfo> list;

	public void onCreate() {
		super.onCreate();
		finalDb = FinalDb.create(this);
		initHandler();
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);


				// The list.remove(i--) call below steps the index back, so the element that slides
				// into slot i is checked next.
				for (int i = 0; i < list.size(); i++) {
					AlarmGetoffInfo alarmInfo = list.get(i);
					// The stored lat and lng are degrees scaled to whole micro-degrees, so "41.88"
					// becomes 41880000. The point is then converted from WGS84 to Baidu
					// coordinates so it matches AppContext.geoPoint.
					GeoPoint pt1 = new GeoPoint(
							(int) (Double.parseDouble(alarmInfo.getLat()) * 1E6),
							(int) (Double.parseDouble(alarmInfo.getLng()) * 1E6));
					pt1 = CoordinateConvert.fromWgs84ToBaidu(pt1);

					// 未定位时跳过距离判断
					if(AppContext.geoPoint !=null){
						String distance=DistanceUtil.getDistance(pt1, AppContext.geoPoint)+"";
						
						distance = distance == null ? "0" : distance;

						// An alarm with no stored distance uses 1000 as its threshold.
						if(Double.parseDouble(distance)<Double.parseDouble(alarmInfo.getDistance() == null ? "1000" : alarmInfo.getDistance())){

							NotificationUtil.addNotification(AlarmGetoffService.this,"到站提醒",alarmInfo.getStationName()+"到了");
							// A stored "false" keeps the alarm out of onStart's "alarmSwitch =
							// 'true'" query, so it does not fire again.
							alarmInfo.setAlarmSwitch("false");
							finalDb.update(alarmInfo);
							list.remove(i--);
						}
					}
				}

				// Removing first leaves at most one pending poll, even when onStart also queued
				// one.
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 5000);
			};
		};

	}

	public void onDestroy() {
		super.onDestroy();
		// The loop ends with the service.
		handler.removeMessages(0);

	}

	public void onStart(Intent intent, int startId) {

		list = finalDb.findAllByWhere(AlarmGetoffInfo.class,
				"alarmSwitch = 'true'");
		if(handler==null)
			initHandler();
		// With no switched-on alarms, any pending poll is cancelled and the loop does not start.
		if (list.size() > 0) {
			handler.sendEmptyMessageDelayed(0, 5000);
		} else {
			handler.removeMessages(0);
		} 
	}


	/**
	 * 获取设置时间
	 */
	private int getTime(double distance) {
		// Steps a distance down to a value by band, for example 25000 gives 1800, 7000 gives 300,
		// and anything under 2000 gives -1.
		return distance >= 30000 ? 3000 : (distance >= 20000 && distance < 30000 ? 1800
				: (distance >= 10000 && distance < 20000 ? 600 : (distance >= 5000
				&& distance < 10000 ? 300 : (distance >= 2000
				&& distance < 5000 ? 120 : -1))));
	}

	public IBinder onBind(Intent intent) {
		return null;
	}
}
