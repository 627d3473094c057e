// Stand-in for the Baidu map SDK's PopupOverlay: the shown view and its point kept as state.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay {
	View view;
	GeoPoint point;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
	}

	/**
	 * Nothing is drawn here, and yOffset is ignored.
	 */
	public void showPopup(View view, GeoPoint point, int yOffset) {
		this.view = view;
		this.point = point;
	}

	public void hidePop() {
		view = null;
		point = null;
	}
}
