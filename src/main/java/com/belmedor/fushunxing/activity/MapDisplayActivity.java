/*
 * Shows a bus line, its live buses, or a set of stations on a Baidu map, chosen by the flag extra.
 * For flags 0 and 1, drawLine draws the route from the track points, marks each station and
 * highlights the current one. Flag 0 also draws bus positions and redraws them whenever the
 * bus-state broadcast arrives. All coordinates arrive as WGS-84 strings and pass through
 * toGeoPoint. Tapping a marker shows its title in the shared popup; tapping elsewhere hides it.
 */
package com.belmedor.fushunxing.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.fushunxing.AppContext;
import com.belmedor.fushunxing.base.BaseActivity;
import com.belmedor.fushunxing.info.BusState;
import com.belmedor.fushunxing.info.LonLatInfo;
import com.belmedor.fushunxing.info.StationInfo;
import com.belmedor.fushunxing.util.Constants;
import com.belmedor.fushunxing.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图显示: flag 0 线路及实时车辆, 1 线路, 2 站点
 */
public class MapDisplayActivity extends BaseActivity implements View.OnClickListener {
	private MapView mapView;
	private Button btnBack;
	private TextView tvTitle;
	private PopupOverlay pop;
	private View popView;
	/**
	 * The only bus layer on the map. It is kept so each redraw can remove the previous layer
	 * before adding the new one.
	 */
	private MyOverlay busOverlay;
	/**
	 * Read once in onCreate. onDestroy checks it so the receiver is unregistered only in the case
	 * that registered it.
	 */
	private int flag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext app = (AppContext) getApplication();
		// The map manager lives on the Application and is made at most once per process. It is
		// created here before setContentView, so it exists before the layout's MapView is
		// inflated.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new AppContext.MyGeneralListener());
		}
		setContentView(R.layout.activity_map_display);
		mapView = (MapView) findViewById(R.id.mapview);
		btnBack = (Button) findViewById(R.id.btn_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnBack.setOnClickListener(this);
		mapView.getController().enableClick(true);
		mapView.setBuiltInZoomControls(true);
		mapView.getController().setZoom(14);
		pop = new PopupOverlay(mapView, new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				pop.hidePop();
			}
		});

		Intent intent = getIntent();
		// A missing flag counts as 0, the line-with-buses view.
		flag = intent.getIntExtra("flag", 0);
		if (flag == 2) {
			tvTitle.setText("站点位置");
			List<StationInfo> stations = new Gson().fromJson(
					intent.getStringExtra("stationinfos"),
					new TypeToken<List<StationInfo>>() {
					}.getType());
			drawStations(stations);
		} else {
			tvTitle.setText(intent.getStringExtra("line"));
			// latlon is the route track, and latlon_station holds the station positions, paired by
			// index with the station names.
			ArrayList<LonLatInfo> latlon = intent.getParcelableArrayListExtra("latlon");
			ArrayList<LonLatInfo> latlonStation = intent
					.getParcelableArrayListExtra("latlon_station");
			drawLine(intent.getStringArrayListExtra("station"), latlon,
					latlonStation, intent.getIntExtra("currentstationnum", 0));
			if (flag == 0) {
				drawBuses(intent.getStringExtra("busstatelist"));
				registerReceiver(receiver, new IntentFilter(
						Constants.busstateupdateBroadcast));
			}
		}
	}

	/** 候车页每次刷新车辆位置后重画车辆 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			drawBuses(intent.getStringExtra("busstatelist"));
		}
	};

	/** 字符串经纬度(WGS-84)转为百度坐标 */
	private GeoPoint toGeoPoint(String lat, String lng) {
		return CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(
				(int) (Double.parseDouble(lat) * 1E6),
				(int) (Double.parseDouble(lng) * 1E6)));
	}

	/**
	 * Expects at least one station position and a name for every station position. The route runs
	 * from the first to the last station through every track point.
	 */
	private void drawLine(List<String> stationNames, List<LonLatInfo> latLonData,
			List<LonLatInfo> latLonData_station, int currentstationnum) {
		List<GeoPoint> list = new ArrayList<GeoPoint>();
		for (LonLatInfo info : latLonData) {
			list.add(toGeoPoint(info.getLat(), info.getLng()));
		}
		int last = latLonData_station.size() - 1;
		GeoPoint pointS = toGeoPoint(latLonData_station.get(0).getLat(),
				latLonData_station.get(0).getLng());
		GeoPoint pointE = toGeoPoint(latLonData_station.get(last).getLat(),
				latLonData_station.get(last).getLng());
		MKRoute route = new MKRoute();
		route.customizeRoute(pointS, pointE,
				list.toArray(new GeoPoint[list.size()]));
		final RouteOverlay routeOverlay = new RouteOverlay(this, mapView);
		routeOverlay.setData(route);
		mapView.getOverlays().add(routeOverlay);

		MyOverlay mOverlay = new MyOverlay(getResources().getDrawable(
				R.drawable.iconmarka), mapView);
		for (int i = 0; i <= last; i++) {
			GeoPoint point = toGeoPoint(latLonData_station.get(i).getLat(),
					latLonData_station.get(i).getLng());
			OverlayItem item = new OverlayItem(point, stationNames.get(i), "");
			// currentstationnum 从1开始
			if (currentstationnum == i + 1) {
				// With currentstationnum 3, the third station (i is 2) gets this marker and the
				// popup. This case wins over the start and end markers, and a value of 0
				// highlights no station.
				item.setMarker(getResources().getDrawable(R.drawable.icon_center));
				item.setTitle("当前站点:" + stationNames.get(i));
				showPop(item);
			} else if (i == 0) {
				item.setMarker(getResources().getDrawable(R.drawable.start));
			} else if (i == last) {
				item.setMarker(getResources().getDrawable(R.drawable.end));
			}
			mOverlay.addItem(item);
		}
		mapView.getOverlays().add(mOverlay);
		mapView.refresh();
		mapView.getController().setCenter(pointS);
		// Zooming to the route's span and moving to its centre is posted to run 100 ms later on
		// the main thread, after the overlays are added and the map is refreshed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(),
						routeOverlay.getLonSpanE6());
				mapView.getController().animateTo(routeOverlay.getCenter());
			}
		}, 100);
	}

	/**
	 * Parses the bus list JSON. A null result still replaces the previous layer, leaving an empty
	 * bus layer. Each marker is drawn from the bus number through ViewUtil.getDrawable.
	 */
	private void drawBuses(String busJson) {
		List<BusState> buses = new Gson().fromJson(busJson,
				new TypeToken<List<BusState>>() {
				}.getType());
		if (busOverlay != null)
			mapView.getOverlays().remove(busOverlay);
		busOverlay = new MyOverlay(getResources().getDrawable(
				R.drawable.bus_shushi), mapView);
		if (buses != null) {
			for (BusState bus : buses) {
				OverlayItem item = new OverlayItem(toGeoPoint(bus.getLat(),
						bus.getLng()), bus.getBusNum() + "号车", "");
				item.setMarker(ViewUtil.getDrawable(bus.getBusNum() + "",
						context, R.drawable.bus_shushi));
				busOverlay.addItem(item);
			}
		}
		mapView.getOverlays().add(busOverlay);
		mapView.refresh();
	}

	/**
	 * Centres on the first station, so the list needs at least one entry.
	 */
	private void drawStations(List<StationInfo> stations) {
		MyOverlay mOverlay = new MyOverlay(getResources().getDrawable(
				R.drawable.iconmarka), mapView);
		for (StationInfo station : stations) {
			mOverlay.addItem(new OverlayItem(toGeoPoint(station.getLat(),
					station.getLng()), station.getStationName(), ""));
		}
		mapView.getOverlays().add(mOverlay);
		mapView.refresh();
		mapView.getController().setCenter(mOverlay.getItem(0).getPoint());
	}

	private void showPop(OverlayItem item) {
		popView = getLayoutInflater().inflate(R.layout.popview, null);
		((TextView) popView.findViewById(R.id.textcache)).setText(item
				.getTitle());
		pop.showPopup(popView, item.getPoint(), 32);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back)
			finish();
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
		// Matches the registration in onCreate, which happens only for flag 0.
		if (flag == 0)
			unregisterReceiver(receiver);
		mapView.destroy();
		super.onDestroy();
	}

	/**
	 * Tapping an item shows its title in the activity's popup and consumes the tap. The point tap
	 * handler hides the popup and returns false, so the map still handles that tap.
	 */
	public class MyOverlay extends ItemizedOverlay {
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			showPop(getItem(index));
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			pop.hidePop();
			return false;
		}
	}
}
