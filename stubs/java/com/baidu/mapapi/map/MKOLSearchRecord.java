// Stand-in for the Baidu map SDK's MKOLSearchRecord: a city of the offline-map table.
package com.baidu.mapapi.map;

public class MKOLSearchRecord {
	public int cityID;
}
