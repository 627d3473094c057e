// Stand-in for the Baidu map SDK's RouteOverlay: a route's bounding span and centre (nothing is drawn).
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class RouteOverlay {
	private int minLat, maxLat, minLng, maxLng;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	/**
	 * Only the bounding box is kept here; the SDK overlay draws the route on the map.
	 */
	public void setData(MKRoute route) {
		minLat = minLng = Integer.MAX_VALUE;
		maxLat = maxLng = Integer.MIN_VALUE;
		for (GeoPoint p : route.getPoints()) {
			minLat = Math.min(minLat, p.getLatitudeE6());
			maxLat = Math.max(maxLat, p.getLatitudeE6());
			minLng = Math.min(minLng, p.getLongitudeE6());
			maxLng = Math.max(maxLng, p.getLongitudeE6());
		}
	}

	public int getLatSpanE6() {
		return maxLat - minLat;
	}

	public int getLonSpanE6() {
		return maxLng - minLng;
	}

	public GeoPoint getCenter() {
		return new GeoPoint((int) (((long) minLat + maxLat) / 2), (int) (((long) minLng + maxLng) / 2));
	}
}
