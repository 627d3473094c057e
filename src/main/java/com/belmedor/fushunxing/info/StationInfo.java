/*
 * Mutable holder of one station's id, name, the lines passing it and its text coordinates. It has
 * plain getters and setters and no validation.
 */
package com.belmedor.fushunxing.info;

/**
 * 站点; passLine 为以逗号分隔的经过线路
 */
public class StationInfo {
	private String stationId;
	private String stationName;
	/**
	 * All passing lines sit in one string, separated by commas, so callers must split it to get
	 * single lines.
	 */
	private String passLine;
	private String lat;
	private String lng;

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
	public String getPassLine() {
		return passLine;
	}
	public void setPassLine(String passLine) {
		this.passLine = passLine;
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
}
