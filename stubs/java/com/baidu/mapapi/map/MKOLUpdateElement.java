// Stand-in for the Baidu map SDK's MKOLUpdateElement: a city's offline-map download state.
package com.baidu.mapapi.map;

public class MKOLUpdateElement {
	public String cityName;
	public int ratio;
	public boolean update;
}
