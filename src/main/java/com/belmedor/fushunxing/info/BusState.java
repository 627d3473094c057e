/*
 * Holds one bus position: coordinates as strings, bus number, last station, and distance counts to
 * a station.
 */
package com.belmedor.fushunxing.info;

public class BusState {
	private String lng;
	private String lat;
	private int busNo;
	private int lastStation;
	private int factor;//距此站信号点数
	private int away;//距此站间距
	private int isStation;//是否为进站
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	/**
	 * getBusNum and setBusNum read and write the field busNo, so anything that maps by field name
	 * sees busNo, not busNum.
	 */
	public int getBusNum() {
		return busNo;
	}
	public void setBusNum(int busNum) {
		this.busNo = busNum;
	}
	public int getLastStation() {
		return lastStation;
	}
	public void setLastStation(int lastStation) {
		this.lastStation = lastStation;
	}
	public int getFactor() {
		return factor;
	}
	public void setFactor(int factor) {
		this.factor = factor;
	}
	public int getAway() {
		return away;
	}
	public void setAway(int away) {
		this.away = away;
	}
	public int getIsStation() {
		return isStation;
	}
	public void setIsStation(int isStation) {
		this.isStation = isStation;
	}
}
