/*
 * Read-only record of one station on a line: id, name and text coordinates. It has no setters, so
 * nothing in this class ever assigns its fields.
 */
package com.belmedor.fushunxing.info;

/**
 * 线路上的一个站点 (WGS-84坐标)
 */
public class LineStationInfo {
	private String stationId;
	private String stationName;
	private String lat;
	private String lng;

	public String getStationId() {
		return stationId;
	}
	public String getStationName() {
		return stationName;
	}
	public String getLat() {
		return lat;
	}
	public String getLng() {
		return lng;
	}
}
