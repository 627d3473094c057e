/*
 * Record for a boarding reminder: station, line, direction and time window, plus an on/off switch
 * and a Handler. The afinal annotations map it to a table keyed by stationId.
 */
package com.belmedor.fushunxing.info;

import android.os.Handler;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 上车提示 数据封装类
 *
 */

public class AlarmGetonInfo {
	
	private String stationName;
	private String startTime;
	private String endTime;
	private String lineName;
	@Transient
	private Handler handler;
	/**
	 * Boxed types here and below let a field stay null until it is set, unlike a primitive default
	 * of false or 0.
	 */
	private Boolean alarmSwitch;
	/**
	 * stationId is the primary key column, so two reminders saved with the same stationId refer to
	 * one row.
	 */
	@Id(column = "stationId")
	private String stationId;
	private Integer stationCount;
	private Integer stationNum;
	private String orientationInfo;
	private Integer isUpDown;
	
	
	public String getStationName() {
		return stationName;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getLineName() {
		return lineName;
	}
	public void setLineName(String lineName) {
		this.lineName = lineName;
	}
	public Handler getHandler() {
		return handler;
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	public Boolean getAlarmSwitch() {
		return alarmSwitch;
	}
	public void setAlarmSwitch(Boolean alarmSwitch) {
		this.alarmSwitch = alarmSwitch;
	}
	public String getStationId() {
		return stationId;
	}
	public void setStationId(String stationId) {
		this.stationId = stationId;
	}
	public Integer getStationCount() {
		return stationCount;
	}
	public void setStationCount(Integer stationCount) {
		this.stationCount = stationCount;
	}
	public Integer getStationNum() {
		return stationNum;
	}
	public void setStationNum(Integer stationNum) {
		this.stationNum = stationNum;
	}
	public Integer getIsUpDown() {
		return isUpDown;
	}
	public void setIsUpDown(Integer isUpDown) {
		this.isUpDown = isUpDown;
	}
	public String getOrientationInfo() {
		return orientationInfo;
	}
	public void setOrientationInfo(String orientationInfo) {
		this.orientationInfo = orientationInfo;
	}
	
	
	
}
