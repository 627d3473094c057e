/*
 * Process-wide settings and the broadcast and alarm-service names the app uses. All are non-final
 * statics, so any code can reassign them and later reads see the change. The derived names are
 * built from packageName once, when the class loads, so changing packageName afterwards leaves
 * them as they were. The _ACTION strings are what the get-off service is started with;
 * AlarmGetoffTest checks that the service intent carries ALARM_GETOFF_SERVICE_ACTION.
 */
package com.belmedor.fushunxing.util;

/**
 * Names built from packageName without a dot run together, so mainBroadcast is
 * "com.belmedor.fushunxingmain_broadcast". The service actions include a leading dot.
 */
public class Constants {

	/**当前所在城市*/
	public static String cityName = "抚顺";

	/**
	 * Stays 0 until assigned at runtime.
	 */
	public static int screenheight = 0;

	/**
	 * Like screenheight, it reads 0 until assigned at runtime, so sizes computed from it before
	 * then come out 0.
	 */
	public static int screenwidth = 0;
	/** 包名 */
	public static String packageName = "com.belmedor.fushunxing";
	/** 首页进入发送广播 */
	public static String mainBroadcast = packageName + "main_broadcast";
	/** 全屏开启广播 */
	public static String mainBroadcastFullScreenOn = packageName + ".mainbroadcast.fullscreenon";
	/** 全屏关闭广播 */
	public static String mainBroadcastFullScreenOff = packageName + ".mainbroadcast.fullscreenoff";
	/** 收到更新发送广播 */
	public static String updateBroadcast = packageName
			+ "broadcast_update_broadcast";
	/** 收到公共车辆信息更新发送广播 */
	public static String busstateupdateBroadcast = packageName
			+ "busstateupdate_broadcast";

	/** 行车提醒 action */
	public static String ALARM_GETOFF_SERVICE_ACTION = packageName
			+ ".service.AlarmGetoffService_action";
	/** 上车闹铃 action */
	public static String ALARM_GETON_SERVICE_ACTION = packageName
			+ ".service.AlarmGetonService_action";

	/** 上车闹铃 */
	public static String ALARM_GETON_SERVICE = packageName
			+ ".service.AlarmGetonService";
	/** 行车提醒 */
	public static String ALARM_GETOFF_SERVICE = packageName
			+ ".service.AlarmGetoffService";



}
