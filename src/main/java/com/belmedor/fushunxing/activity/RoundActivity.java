/*
 * Shows a map centred on the user's position, or on AppContext.defaultpoint before any fix, with a
 * single marker. The centre button redraws the marker from whatever position is current at that
 * moment.
 */
package com.belmedor.fushunxing.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.belmedor.fushunxing.AppContext;
import com.belmedor.fushunxing.base.BaseActivity;

/**
 * 周边: 以当前位置为中心的地图
 */
public class RoundActivity extends BaseActivity implements View.OnClickListener {
	private MapView mapView;
	private Button btnCenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext app = (AppContext) getApplication();
		// Same lazy creation as on the line map screen: one manager per process, kept on the
		// Application and made before the layout inflates the MapView.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new AppContext.MyGeneralListener());
		}
		setContentView(R.layout.activity_round);
		mapView = (MapView) findViewById(R.id.bmapView);
		btnCenter = (Button) findViewById(R.id.btn_center);
		btnCenter.setOnClickListener(this);
		mapView.getController().enableClick(true);
		mapView.setBuiltInZoomControls(true);
		mapView.getController().setZoom(16);
		showLocation();
	}

	/** 在当前位置(未定位时为默认点)放置标记并居中 */
	private void showLocation() {
		// The static field is read on every call, so pressing the centre button after a fix
		// arrives moves the map to the new position.
		GeoPoint point = AppContext.geoPoint != null ? AppContext.geoPoint
				: AppContext.defaultpoint;
		ItemizedOverlay overlay = new ItemizedOverlay(getResources()
				.getDrawable(R.drawable.icon_geo), mapView);
		overlay.addItem(new OverlayItem(point, "当前位置", ""));
		// All overlays are cleared first, so repeated presses leave exactly one marker.
		mapView.getOverlays().clear();
		mapView.getOverlays().add(overlay);
		mapView.refresh();
		mapView.getController().animateTo(point);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_center)
			showLocation();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mapView.destroy();
		super.onDestroy();
	}
}
