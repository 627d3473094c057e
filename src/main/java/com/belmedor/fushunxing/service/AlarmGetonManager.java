/*
 * Runs the get-on alarms, each of which asks the server whether a bus is coming to its station.
 * The constructor loads every stored alarm and gives it its own Myhandler. addNewAlarm,
 * resumeAlarm and openAlarms start polling by sending message 0, while stopAlarm and removeAlarm
 * cancel it and save the change. When the handler is outside the alarm's time window it retries
 * after intervalTime. Inside the window it posts to url_naoling: a reply of "1" notifies, stops
 * the alarm and refreshes AlarmGetonActivity, and any other reply, or a failure, retries.
 * alarmGetonInfoList is shared with every handler through dropped().
 */
package com.belmedor.fushunxing.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belmedor.fushunxing.activity.AlarmGetonActivity;
import com.belmedor.fushunxing.base.ActivityStackControlUtil;
import com.belmedor.fushunxing.info.AlarmGetonInfo;
import com.belmedor.fushunxing.util.NotificationUtil;
import com.belmedor.fushunxing.util.ServerURL;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 上车闹铃管理类
 */
@SuppressLint("HandlerLeak")
public class AlarmGetonManager {
	/** app上下文 */
	private Context mContext;
	/** 存取数据库 */
	private FinalDb finalDb;
	/** 所有任务集合 */
	private List<AlarmGetonInfo> alarmGetonInfoList = new ArrayList<AlarmGetonInfo>();
	/** 轮询时间 */
	private int intervalTime = 10 * 1000 + 5 * 1000;

	// 构造
	public AlarmGetonManager(Context appContext) {
		this.mContext = appContext;
		finalDb = FinalDb.create(mContext);
		// 从数据库拿出所有数据
		alarmGetonInfoList = finalDb.findAll(AlarmGetonInfo.class);

		// A null result becomes an empty list, so size and iteration calls work.
		if (alarmGetonInfoList == null) {
			alarmGetonInfoList = new ArrayList<AlarmGetonInfo>();
		}
		// 给每个数据设置handler
		for (AlarmGetonInfo alarmGetonInfo : alarmGetonInfoList) {
			// The handlers are only attached here and no message is sent, so loaded alarms stay
			// idle until openAlarms or resumeAlarm runs.
			alarmGetonInfo.setHandler(new Myhandler(alarmGetonInfo));
		}
	}

	/** 获得总任务数量 */
	public int getAlarmGetonInfoListCount() {
		return alarmGetonInfoList.size();
	}

	/** 获得所有任务集合 */
	public List<AlarmGetonInfo> getAlarmGetonInfos() {
		return alarmGetonInfoList;
	}

	/** 根据角标获得闹铃 */
	public AlarmGetonInfo getAlarmGetonInfo(int index) {
		return alarmGetonInfoList.get(index);
	}

	/** 添加闹铃 */
	public void addNewAlarm(AlarmGetonInfo alarmGetonInfo) {
		Myhandler handler = new Myhandler(alarmGetonInfo);
		alarmGetonInfo.setHandler(handler);
		alarmGetonInfoList.add(alarmGetonInfo);
		finalDb.save(alarmGetonInfo);
		// The alarm is saved and added to the list before its first check is queued, so dropped()
		// already finds it.
		handler.sendEmptyMessage(0);
	}

	/** 继续闹铃 */
	public void resumeAlarm(int index) {
		AlarmGetonInfo alarmGetonInfo = alarmGetonInfoList.get(index);
		resumeAlarm(alarmGetonInfo);
	}

	/** 继续闹铃 */
	public void resumeAlarm(AlarmGetonInfo alarmGetonInfo) {
		alarmGetonInfo.setAlarmSwitch(true);
		Handler handler = alarmGetonInfo.getHandler();
		finalDb.update(alarmGetonInfo);
		// Removing before sending stops a resumed alarm from running two polling chains at once.
		handler.removeMessages(0);
		handler.sendEmptyMessage(0);
	}

	/** 删除数据 */
	public void removeAlarm(int index) {
		AlarmGetonInfo alarmGetonInfo = alarmGetonInfoList.get(index);
		removeAlarm(alarmGetonInfo);
	}

	/** 删除数据 */
	public void removeAlarm(AlarmGetonInfo alarmGetonInfo) {
		alarmGetonInfo.getHandler().removeMessages(0);
		// Once the alarm is out of the list, dropped() ignores any reply that is still in flight.
		alarmGetonInfoList.remove(alarmGetonInfo);
		finalDb.delete(alarmGetonInfo);
	}

	/** 停止 */
	public void stopAlarm(int index) {
		AlarmGetonInfo alarmGetonInfo = alarmGetonInfoList.get(index);
		stopAlarm(alarmGetonInfo);
	}

	/** 停止 */
	public void stopAlarm(AlarmGetonInfo alarmGetonInfo) {
		// Setting the switch to false makes dropped() ignore a reply that is still in flight, and
		// the saved value keeps openAlarms from restarting this alarm.
		alarmGetonInfo.getHandler().removeMessages(0);
		alarmGetonInfo.setAlarmSwitch(false);
		finalDb.update(alarmGetonInfo);
	}

	/** 停止所有 */
	public void stopAllAlarm() {
		for (AlarmGetonInfo alarmGetonInfo : alarmGetonInfoList) {
			alarmGetonInfo.getHandler().removeMessages(0);
		}

		// With the list null, openAlarms returns at once and dropped() drops every reply.
		alarmGetonInfoList = null;
	}

	public class Myhandler extends Handler {
		private AlarmGetonInfo alarmGetonInfo;

		private Myhandler(AlarmGetonInfo alarmGetonInfo) {
			super();
			this.alarmGetonInfo = alarmGetonInfo;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The times are compared as zero-padded "HH:mm" strings, so string order matches clock
			// order. Now "07:30" with a start of "07:00" and an end of "09:00" gives result >= 0
			// and result2 <= 0, which is inside the window, and both ends count as inside.
			SimpleDateFormat f = new SimpleDateFormat("HH:mm");

			String nowtime = f.format(new Date());
			int result = nowtime.compareTo(alarmGetonInfo.getStartTime());
			int result2 = nowtime.compareTo(alarmGetonInfo.getEndTime());
			if (!(result >= 0 && result2 <= 0)) {
				System.out.println("上车闹铃信息:" + alarmGetonInfo.getLineName()
						+ "上下:" + alarmGetonInfo.getIsUpDown() + "提前:"
						+ alarmGetonInfo.getStationCount()
						+ alarmGetonInfo.getStationName()
						+ alarmGetonInfo.getStationNum() + "未到指定时间区间");
				// Outside the window the check repeats every 15 seconds (10 + 5 seconds) without
				// calling the server.
				sendEmptyMessageDelayed(0, intervalTime);
				return;
			}
			AjaxParams params = new AjaxParams();
			params.put("lineName", alarmGetonInfo.getLineName());
			params.put("isUpDown", "" + alarmGetonInfo.getIsUpDown());
			params.put("stationNum", "" + alarmGetonInfo.getStationNum());
			// The server receives the station count under the name "len".
			params.put("len", "" + alarmGetonInfo.getStationCount());
			new FinalHttp().post(ServerURL.url_naoling, params,
					new AjaxCallBack<Object>() {
						public void onSuccess(Object t) {
							super.onSuccess(t);
							if (dropped())
								return;
							System.out.println("上车闹铃信息:"
									+ alarmGetonInfo.getLineName() + "上下:"
									+ alarmGetonInfo.getIsUpDown() + "提前:"
									+ alarmGetonInfo.getStationCount()
									+ alarmGetonInfo.getStationName()
									+ alarmGetonInfo.getStationNum() + "结果:"
									+ t.toString());
							// Only a body of exactly "1" counts as the bus coming, and any other
							// body schedules another check.
							if (t.toString().equals("1")) {
								NotificationUtil
										.addNotification(mContext, "候车提醒",
												alarmGetonInfo.getStationName()
														+ "车到了");
								stopAlarm(alarmGetonInfo);
								// The activity is refreshed only if it is on the stack, so a
								// closed screen is skipped.
								AlarmGetonActivity alarmGetonActivity = (AlarmGetonActivity) ActivityStackControlUtil
										.getActivityStackControlUtil()
										.getActivity(AlarmGetonActivity.class);
								if (alarmGetonActivity != null)
									alarmGetonActivity.updateUI();
							} else {
								removeMessages(0);
								sendEmptyMessageDelayed(0, intervalTime);
							}
						}


						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (dropped())
								return;
							System.out.println("上车闹铃信息:"
									+ alarmGetonInfo.getLineName() + "上下:"
									+ alarmGetonInfo.getIsUpDown() + "提前:"
									+ alarmGetonInfo.getStationCount()
									+ alarmGetonInfo.getStationName()
									+ alarmGetonInfo.getStationNum() + "网络错误:"
									+ strMsg);
							// A network failure retries after the same interval as a negative
							// reply.
							removeMessages(0);
							sendEmptyMessageDelayed(0, intervalTime);
						}
					});
		}

		/** A reply for an alarm stopped or removed meanwhile is dropped. */
		private boolean dropped() {
			return !alarmGetonInfo.getAlarmSwitch() || alarmGetonInfoList == null
					|| !alarmGetonInfoList.contains(alarmGetonInfo);
		}
	}

	/**
	 * Each switched-on alarm is checked at once. Pending messages are not removed first.
	 */
	public void openAlarms() {

		if (alarmGetonInfoList == null || alarmGetonInfoList.size() < 1)
			return;
		for (AlarmGetonInfo alarmGetonInfo : alarmGetonInfoList) {
			if (alarmGetonInfo.getAlarmSwitch()) {
				alarmGetonInfo.getHandler().sendEmptyMessage(0);
			}
		}
	}

}
