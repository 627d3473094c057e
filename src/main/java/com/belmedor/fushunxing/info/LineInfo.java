/*
 * Holds one line: a text field, a direction value, its stations and its coordinate points.
 */
package com.belmedor.fushunxing.info;

import java.util.List;

public class LineInfo {
	//线路站点信息
	private String lineInfo;
	private Integer isUpDown;
	/**
	 * Neither list is initialised, so both getters return null until the setters are called.
	 */
	private List<LineStationInfo> stations;
	private List<LonLatInfo> points;
	public String getLineInfo() {
		return lineInfo;
	}
	public void setLineInfo(String lineInfo) {
		this.lineInfo = lineInfo;
	}
	public List<LineStationInfo> getStations() {
		return stations;
	}
	public void setStations(List<LineStationInfo> stations) {
		this.stations = stations;
	}
	public List<LonLatInfo> getPoints() {
		return points;
	}
	public void setPoints(List<LonLatInfo> points) {
		this.points = points;
	}
	public Integer getIsUpDown() {
		return isUpDown;
	}
	public void setIsUpDown(Integer isUpDown) {
		this.isUpDown = isUpDown;
	}
}
