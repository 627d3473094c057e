// Stand-in for the Baidu map SDK's MapView: no map renderer, it draws a plain background and
// keeps its controller and overlays as state.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final MapController controller = new MapController();
	private final List<Object> overlays = new ArrayList<Object>();

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFF2EFE9);
	}

	public MapController getController() {
		return controller;
	}

	public List<Object> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	/**
	 * Ignored here; the SDK's map view shows or hides its zoom buttons.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}
}
