/*
 * Holds one waiting entry: line, station and direction, plus the line's station list, a coordinate
 * list and a Date.
 */
package com.belmedor.fushunxing.info;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BusWaitInfo {
	
	private String id;
	private String linename;
	private String stationName;
	private Integer stationNum;
	/**
	 * Both lists start empty, so their getters return a non-null list until a setter passes null.
	 */
	private List<LineStationInfo> lineStationInfos = new ArrayList<LineStationInfo>();
	private Date date ;
	/**
	 * A primitive int, so it reads 0 when never set, while stationNum reads null.
	 */
	private int isUpDown;
	

	private List<LonLatInfo> latInfos = new ArrayList<LonLatInfo>();
	
	
	public int getIsUpDown() {
		return isUpDown;
	}
	public void setIsUpDown(int isUpDown) {
		this.isUpDown = isUpDown;
	}
	public String getStationName() {
		return stationName;
	}
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
	public String getLinename() {
		return linename;
	}
	public void setLinename(String linename) {
		this.linename = linename;
	}
	
	
	public List<LonLatInfo> getLatInfos() {
		return latInfos;
	}
	public void setLatInfos(List<LonLatInfo> latInfos) {
		this.latInfos = latInfos;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public List<LineStationInfo> getLineStationInfos() {
		return lineStationInfos;
	}
	public void setLineStationInfos(List<LineStationInfo> lineStationInfos) {
		this.lineStationInfos = lineStationInfos;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public Integer getStationNum() {
		return stationNum;
	}
	public void setStationNum(Integer stationNum) {
		this.stationNum = stationNum;
	}
	


	
}
