/*
 * Shows a chosen bus line on a Baidu map. The intent carries a JSON list of line entries, and each
 * entry becomes one spinner item. Picking an item posts that line's name and direction to the
 * server. The reply is split into station names, station coordinates and path points, which
 * drawLineOnMap converts from WGS84 to Baidu coordinates and draws as a route with start, end,
 * station and current-position markers, highlighting the entry's station number. The last parsed
 * line is kept in fields so the reset button can redraw it, and mapViewReset clears those fields
 * and the overlays.
 */
package com.belmedor.fushunxing.activity;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.belmedor.fushunxing.info.LineInfo;
import com.belmedor.fushunxing.info.LonLatInfo;
import com.belmedor.fushunxing.info.NearLineInfo;
import com.belmedor.fushunxing.util.NetworkCheck;
import com.belmedor.fushunxing.util.ServerURL;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class LineNearActivity extends BaseActivity implements View.OnClickListener {
	private ProgressDialog progressDialog;
	MapView mapView;
	AppContext app;
	Button btnBack, btn_mapreset;
	private Spinner tv_title;
	/**
	 * lineStations, lineLonLat and lineLonLat_station hold the most recently parsed line; the
	 * reset button redraws from them, and mapViewReset sets all three to null.
	 */
	List<String> lineStations;
	List<LonLatInfo> lineLonLat;
	List<OverlayItem> overlayItems = new ArrayList<OverlayItem>();

	Drawable drawableDefault, drawableLocation, drawableStart, drawableEnd;
	private ArrayList<NearLineInfo> nearLineInfoList;
	private ArrayList<String> stringlist;
	private LineInfo lineInfo;
	List<LonLatInfo> lineLonLat_station;
	String extraInfo;
	private PopupOverlay pop;
	View popView;
	private GeoPoint currentPt;
	private OverlayItem mCurItem = null;
	/**
	 * 1-based position of the station to highlight, copied from the selected entry on a successful
	 * query; reset sets it to 0, and since the drawing loop only compares it with values from 2
	 * upward, 0 or 1 highlights nothing.
	 */
	private int currentstationnum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linenear);
		// The order of this parsed list fixes the spinner positions that queryLine later indexes
		// into.
		nearLineInfoList = new Gson().fromJson(
				getIntent().getStringExtra("linedata"),
				new TypeToken<List<NearLineInfo>>() {
				}.getType());
		stringlist = new ArrayList<String>();
		for (NearLineInfo nearLineInfo : nearLineInfoList) {
			// An isUpDown of 0 is labelled "上行" and any other value "下行", so line name 5 with
			// value 1 shows as "5(下行)".
			String direction = nearLineInfo.getIsUpDown() == 0 ? "上行" : "下行";
			stringlist.add(nearLineInfo.getLineName() + "(" + direction + ")");
		}
		app = (AppContext) this.getApplication();
		// The map manager lives on the application object and is created only if no earlier screen
		// has created it, so later screens reuse the same instance.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new AppContext.MyGeneralListener());
		}
		getViews();
		init();
	}

	/**
	 * Each lifecycle callback is passed on to the MapView so the map pauses, resumes, saves and
	 * frees its resources with the activity.
	 */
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

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mapView.onRestoreInstanceState(savedInstanceState);
	}

	private void getViews() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btn_mapreset = (Button) findViewById(R.id.btn_mapreset);
		mapView = (MapView) findViewById(R.id.mapview);
		tv_title = (Spinner) findViewById(R.id.tv_title);
	}

	private void init() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在查询，请稍后...");
		mapView.getController().enableClick(true); // 设置地图是否响应点击事件
		mapView.setBuiltInZoomControls(true);
		mapView.getController().setZoom(14);// 缩放比例
		// The map is centred on the last known location when there is one, otherwise on the
		// application's default point; the same point is later drawn as the current-position
		// marker.
		if (AppContext.geoPoint != null) {
			currentPt = AppContext.geoPoint;
		} else {
			currentPt = AppContext.defaultpoint;
		}
		mapView.getController().setCenter(currentPt);
		btnBack.setOnClickListener(this);
		btn_mapreset.setOnClickListener(this);

		drawableDefault = getResources().getDrawable(R.drawable.iconmarka);
		drawableLocation = getResources().getDrawable(R.drawable.icon_center);
		drawableStart = getResources().getDrawable(R.drawable.start);
		drawableEnd = getResources().getDrawable(R.drawable.end);
		// Tapping the popup bubble only hides it.
		pop = new PopupOverlay(mapView, new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				pop.hidePop();
			}
		});
		tv_title.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, stringlist));
		// Android spinners report their first selection once laid out, so the first line is
		// queried as soon as the screen appears, without any user action.
		tv_title.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The selected view is restyled on every selection, because the default dropdown
				// layout does not match the title bar.
				TextView tv = (TextView) view;
				tv.setTextColor(getResources().getColor(R.color.white));
				tv.setTextSize(20.0f);
				tv.setGravity(Gravity.CENTER);
				queryLine(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Redraws the last loaded line and restores the zoom; if no line is loaded, drawLineOnMap
		// sees the null lists and only clears the map.
		case R.id.btn_mapreset:
			drawLineOnMap(lineStations, lineLonLat, lineLonLat_station,
					currentstationnum);

			break;
		default:
			break;
		}
	}

	/**
	 * The dialog is shown in onStart and dismissed on success or failure; a failure shows a toast
	 * and wipes the map.
	 */
	private void queryLine(final int position) {
		AjaxParams params = new AjaxParams();
		params.put("lineName", nearLineInfoList.get(position).getLineName());
		params.put("isUpDown", nearLineInfoList.get(position).getIsUpDown()
				+ "");
		NetworkCheck.getFinalHttp(context).post(ServerURL.url_getLine, params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						progressDialog.dismiss();
						// The station number must be stored before arrangeResult, because drawing
						// reads the field through its argument.
						currentstationnum = nearLineInfoList.get(position)
								.getStationNum();
						arrangeResult(t.toString());
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						progressDialog.dismiss();
						showShortToast("网络链接错误");
						mapViewReset();
					}

					@Override
					public void onStart() {
						super.onStart();
						progressDialog.show();
					}

				});
	}

	/**
	 * On a parse error the toast appears and the fields from the previous line stay as they were,
	 * so reset still redraws that line.
	 */
	private void arrangeResult(String data) {
		try {
			lineInfo = new Gson().fromJson(data, LineInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, context.getString(R.string.data_error), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (lineInfo != null) {
			lineStations = new ArrayList<String>();
			lineLonLat_station = new ArrayList<LonLatInfo>();
			// Builds two lists that stay in step: index i of lineStations and lineLonLat_station
			// describe the same station.
			for (int i = 0; i < lineInfo.getStations().size(); i++) {
				lineStations.add(lineInfo.getStations().get(i).getStationName());
				LonLatInfo latInfo = new LonLatInfo();
				latInfo.setLat(lineInfo.getStations().get(i).getLat());
				latInfo.setLng(lineInfo.getStations().get(i).getLng());
				lineLonLat_station.add(latInfo);
			}
			extraInfo = lineInfo.getLineInfo();
			// The path points are separate from the stations, and the route line follows them, not
			// the stations.
			lineLonLat = lineInfo.getPoints();
			drawLineOnMap(lineStations, lineLonLat, lineLonLat_station,
					currentstationnum);
		} else {
			Toast.makeText(context, "未查询到相关数据", Toast.LENGTH_SHORT).show();
			mapViewReset();
			return;
		}
	}

	private void mapViewReset() {
		lineStations = null;
		lineLonLat_station = null;
		lineLonLat = null;
		currentstationnum = 0;
		if (mapView != null) {
			mapView.getOverlays().clear();
		}
		if (pop != null) {
			pop.hidePop();
		}
	}

	private void drawLineOnMap(List<String> stationNames,
			List<LonLatInfo> latLonData, List<LonLatInfo> latLonData_station,
			int currentstationnum) {
		// Any missing list, as after a failed query, clears the map instead of drawing.
		if (stationNames == null || latLonData == null
				|| latLonData_station == null) {
			mapViewReset();
			return;
		}
		// Degrees are scaled to integer micro-degrees and truncated before conversion, so "41.5"
		// becomes 41500000; the first and last stations become the route's end points.
		GeoPoint pointS = CoordinateConvert
				.fromWgs84ToBaidu(new GeoPoint(
						(int) (Double.parseDouble(latLonData_station.get(0)
								.getLat()) * 1E6),
						(int) (Double.parseDouble(latLonData_station.get(0)
								.getLng()) * 1E6)));
		GeoPoint pointE = CoordinateConvert
				.fromWgs84ToBaidu(new GeoPoint(
						(int) (Double.parseDouble(latLonData_station.get(
								latLonData_station.size() - 1).getLat()) * 1E6),
						(int) (Double.parseDouble(latLonData_station.get(
								latLonData_station.size() - 1).getLng()) * 1E6)));
		List<GeoPoint> list = new ArrayList<GeoPoint>();
		for (int i = 0; i < latLonData.size(); i++) {
			list.add(CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(
					(int) (Double.parseDouble(latLonData.get(i).getLat()) * 1E6),
					(int) (Double.parseDouble(latLonData.get(i).getLng()) * 1E6))));
		}
		MKRoute route = new MKRoute();
		route.customizeRoute(pointS, pointE,
				list.toArray(new GeoPoint[list.size()]));
		final RouteOverlay routeOverlay = new RouteOverlay(this, mapView);
		routeOverlay.setData(route);
		// Old overlays are removed first so switching lines never leaves the previous route or
		// markers on the map.
		mapView.getOverlays().clear();
		mapView.getOverlays().add(routeOverlay);
		// Any popup from an earlier line is hidden; a new one appears below only when a station
		// matches the highlighted number.
		pop.hidePop();

		MyOverlay mOverlay = new MyOverlay(getResources().getDrawable(
				R.drawable.iconmarka), mapView);
		OverlayItem overlayItem_S = new OverlayItem(pointS,
				stationNames.get(0), "");
		overlayItem_S.setMarker(drawableStart);
		mOverlay.addItem(overlayItem_S);
		// The first and last stations are skipped here because they get the start and end markers
		// instead.
		for (int i = 1; i < latLonData_station.size() - 1; i++) {
			GeoPoint point = new GeoPoint(
					(int) (Double.parseDouble(latLonData_station.get(i)
							.getLat()) * 1E6),
					(int) (Double.parseDouble(latLonData_station.get(i)
							.getLng()) * 1E6));
			point = CoordinateConvert.fromWgs84ToBaidu(point);
			OverlayItem overlayItem = new OverlayItem(point,
					stationNames.get(i), "");

			// The stored number is 1-based, so a value of 3 matches i == 2, the third station,
			// which gets the location icon and an opened popup.
			if (currentstationnum == i + 1) {
				overlayItem.setMarker(drawableLocation);
				overlayItem.setTitle("最近站点:" + stationNames.get(i));
				popView = getLayoutInflater().inflate(R.layout.popview, null);
				((TextView) popView.findViewById(R.id.textcache)).setText("最近站点:"
						+ stationNames.get(i));
				pop.showPopup(popView, point, 32);

			}
			mOverlay.addItem(overlayItem);
		}

		OverlayItem overlayItem_E = new OverlayItem(pointE,
				stationNames.get(latLonData_station.size() - 1), "");
		overlayItem_E.setMarker(drawableEnd);
		mOverlay.addItem(overlayItem_E);
		// currentPt is already in map coordinates, so unlike the stations it is added without
		// conversion.
		OverlayItem overlayItemLocation = new OverlayItem(currentPt, "当前位置",
				"");
		overlayItemLocation.setMarker(getResources().getDrawable(
				R.drawable.icon_geo));
		mOverlay.addItem(overlayItemLocation);

		// The station markers share one overlay added after the route, so they are drawn above the
		// line.
		mapView.getOverlays().add(mOverlay);
		mapView.refresh();
		mapView.getController().setCenter(pointS);

		// Zooming to the route's span and panning to its centre happens 100 ms later on this
		// thread's message queue, after the refresh and the centring on the start point.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mapView.getController().zoomToSpan(
						routeOverlay.getLatSpanE6(),
						routeOverlay.getLonSpanE6());
				mapView.getController().animateTo(routeOverlay.getCenter());
			}
		}, 100);
	}

	/**
	 * Marker overlay whose taps open a popup showing the tapped item's title.
	 */
	public class MyOverlay extends ItemizedOverlay {
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			// The tapped item is stored in the activity field, and its title, which may be the
			// "最近站点" text, is shown at its point.
			mCurItem = getItem(index);
			popView = getLayoutInflater().inflate(R.layout.popview, null);
			((TextView) popView.findViewById(R.id.textcache)).setText(mCurItem
					.getTitle());
			pop.showPopup(popView, mCurItem.getPoint(), 32);
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (pop != null) {
				pop.hidePop();
			}
			return false;
		}
	}
}
