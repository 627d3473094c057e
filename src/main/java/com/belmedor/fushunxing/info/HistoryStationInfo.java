/*
 * Mutable holder for one station lookup kept as history. It has an int id plus the station's id,
 * name, passing lines and coordinates, all held as strings. Values are read and written only
 * through plain getters and setters, with no checks.
 */
package com.belmedor.fushunxing.info;

/**
 * 站点查询历史
 */
public class HistoryStationInfo {
	/**
	 * Separate int key from stationId; nothing in this class assigns it, so it reads 0 until setId
	 * is called.
	 */
	private int id;
	private String stationId;
	private String stationName;
	private String passLines;
	private String lat;
	private String lng;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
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
	public String getPassLines() {
		return passLines;
	}
	public void setPassLines(String passLines) {
		this.passLines = passLines;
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
