/*
 * Holds one alighting reminder: the station, its coordinates, whether it is on and the trigger
 * distance, all as strings. The @Id annotation makes stationId the FinalDb primary key column, so
 * each station holds at most one reminder.
 */
package com.belmedor.fushunxing.info;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * 下车提醒 数据封装类; alarmSwitch 存 "true"/"false", distance 为米数文字
 */
public class AlarmGetoffInfo {
	@Id(column = "stationId")
	private String stationId;
	private String stationName;
	private String lat;
	private String lng;
	private String alarmSwitch;
	private String distance;

	public String getStationId() {
		return stationId;
	}
	public void setStationId(String stationId) {
		this.stationId = stationId;
	}
	public String getStationName() {
		return stationName;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public String getAlarmSwitch() {
		return alarmSwitch;
	}
	public void setAlarmSwitch(String alarmSwitch) {
		this.alarmSwitch = alarmSwitch;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
}
