/*
 * Keeps one lazily created AlarmGetonManager for the whole process, built on the application
 * context so the static field holds no activity. onBind returns null, so the service cannot be
 * bound.
 */
package com.belmedor.fushunxing.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 上车闹铃服务: 持有唯一的闹铃管理类
 */
public class AlarmGetonService extends Service {
	private static AlarmGetonManager alarmManager;

	public static AlarmGetonManager getAlarmManager(Context context) {
		if (alarmManager == null)
			alarmManager = new AlarmGetonManager(context.getApplicationContext());
		return alarmManager;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
