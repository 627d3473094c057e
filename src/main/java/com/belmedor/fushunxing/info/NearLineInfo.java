/*
 * Holds one nearby line: line name, time text, station name and number, direction and the station
 * it runs to.
 */
package com.belmedor.fushunxing.info;

public class NearLineInfo {
	private String lineName;
	private String timeInfo;
	private String stationName;
	/**
	 * All fields are reference types, so any value absent when the object is filled reads as null.
	 */
	private Integer stationNum;
	private Integer isUpDown;
	private String toStation;
	
	public String getLineName() {
		return lineName;
	}
	public void setLineName(String lineName) {
		this.lineName = lineName;
	}
	public String getTimeInfo() {
		return timeInfo;
	}
	public void setTimeInfo(String timeInfo) {
		this.timeInfo = timeInfo;
	}
	public String getStationName() {
		return stationName;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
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
	public String getToStation() {
		return toStation;
	}
	public void setToStation(String toStation) {
		this.toStation = toStation;
	}
	
	
}
