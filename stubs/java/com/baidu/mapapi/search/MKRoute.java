// Stand-in for the Baidu map SDK's MKRoute: a route made from given points.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MKRoute {
	private final List<GeoPoint> points = new ArrayList<GeoPoint>();

	public void customizeRoute(GeoPoint start, GeoPoint end, GeoPoint[] pts) {
		points.clear();
		points.add(start);
		points.addAll(Arrays.asList(pts));
		points.add(end);
	}

	// start, the given points, end (read by RouteOverlay)
	public List<GeoPoint> getPoints() {
		return points;
	}
}
