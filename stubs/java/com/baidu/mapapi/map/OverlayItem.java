// Stand-in for the Baidu map SDK's OverlayItem: a marked point with a title.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {
	private final GeoPoint point;
	private String title;
	Drawable marker;

	/**
	 * The snippet is dropped here, unlike the SDK item, which keeps it.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
