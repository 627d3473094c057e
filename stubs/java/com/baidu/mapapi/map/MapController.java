// Stand-in for the Baidu map SDK's MapController: the view's centre, zoom and span kept as state.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	boolean clickEnabled;
	float zoom;
	GeoPoint center;
	int latSpanE6, lonSpanE6;

	MapController() {
	}

	public void enableClick(boolean enabled) {
		clickEnabled = enabled;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public void setCenter(GeoPoint center) {
		this.center = center;
	}

	/**
	 * Jumps at once here; the SDK moves the map there in an animation.
	 */
	public void animateTo(GeoPoint center) {
		this.center = center;
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		this.latSpanE6 = latSpanE6;
		this.lonSpanE6 = lonSpanE6;
	}
}
