/*
 * Holds one chosen place as an int id and a name. HistoryLocationInfoAdapter displays the name and
 * broadcasts it as "name".
 */
package com.belmedor.fushunxing.info;

/**
 * 换乘查询选过的地点
 */
public class HistoryLocationInfo {
	private int id;
	private String locationName;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getLocationName() {
		return locationName;
	}
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
}
