/*
 * Lists bus lines near the user's last known position and lets the user open one. The position
 * cached in LocationUtil.geoPointGCJ02 is converted from GCJ-02 to WGS-84 and posted by
 * queryNearLine. Its callback drives a MultiStateView through loading, content, empty and error
 * states. Tapping the error or empty view reruns the same query, and tapping a row opens
 * BusWaitActivity for that line. Up to ten rows are shown at first, with a footer that reveals the
 * rest.
 */
package com.belmedor.areabusassistant.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.supermap.android.maps.Point2D;
import com.belmedor.areabusassistant.adapter.NearLineAdapter;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.NearLineInfo;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.HttpUtils.ResultCallBack;
import com.belmedor.areabusassistant.util.LocationUtil;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.util.WGSTOGCJ02;
import com.belmedor.areabusassistant.view.MultiStateView;
import com.belmedor.fushunxing.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

public class NearLineActivity extends BaseActivity implements OnClickListener {
	private Context context;
	private ListView listview_result;

	/**
	 * Replaced by each query result. The row click indexes into it, so it must be the list the
	 * current adapter was built from.
	 */
	private List<NearLineInfo> nearLineInfoList = new ArrayList<>();
	private NearLineAdapter nearLineAdapter;
	private MultiStateView mMultiStateView;
	Button btnBack;

	// =======================公交到离我最近==============================
	View.OnClickListener layoutClick = new View.OnClickListener() {
		public void onClick(View v) {
			// A retry reads the cached position again, so a fix updated since the first query is
			// used.
			Map<String, Double> map = WGSTOGCJ02.gcj2wgs(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);
			// gcj2wgs returns a map keyed lon and lat. Point2D takes longitude as x and latitude
			// as y, which queryNearLine sends as lng and lat.
			Point2D geoPointWGS84 = new Point2D(map.get("lon"), map.get("lat"));
			queryNearLine(geoPointWGS84);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_near_line);

		// getViews must come first because init sets listeners on btnBack and listview_result.
		getViews();
		init();
	}

	private void init() {
		btnBack.setOnClickListener(this);
		// 设置提示view
		mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		// Both the error screen and the empty screen retry the query when tapped.
		mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
		mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);

		listview_result.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NearLineInfo nearLineInfo = nearLineInfoList.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("name", nearLineInfo.getLineName());
				bundle.putInt("isUpDown", nearLineInfo.getIsUpDown());
				bundle.putInt("stationNum", -1);
				openActivity(BusWaitActivity.class, bundle);
			}
		});

		Map<String, Double> map = WGSTOGCJ02.gcj2wgs(LocationUtil.geoPointGCJ02.x, LocationUtil.geoPointGCJ02.y);
		Point2D geoPointWGS84 = new Point2D(map.get("lon"), map.get("lat"));
		queryNearLine(geoPointWGS84);

	}

	private void getViews() {
		listview_result = (ListView) findViewById(R.id.listView_result);
		btnBack = (Button) findViewById(R.id.btn_back);

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * 查询附近公交线路
	 * 
	 * @param geo
	 */
	protected void queryNearLine(Point2D geo) {
		AjaxParams params = new AjaxParams();
		params.put("lng", geo.x + "");
		params.put("lat", geo.y + "");
		// The length parameter is sent as a fixed string with each query.
		params.put("length", "800");

		HttpUtils.getSington(context).post(ServerURL.url_getNearLine, params, new ResultCallBack() {
			@Override
			public void onSuccess(Object t) {
				String json = t.toString();
				try {
					// If parsing throws, the error state shows. Gson returns null for empty
					// input, which the null check below treats as no results.
					nearLineInfoList = new Gson().fromJson(json, new TypeToken<List<NearLineInfo>>() {
					}.getType());

				} catch (Exception e) {
					e.printStackTrace();
					mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
					return;
				}

				// A null result from empty input and an empty array both lead to the empty state.
				if (nearLineInfoList != null && nearLineInfoList.size() >= 1) {
					mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
					// Example: 15 results show the first 10 with a footer, and tapping the footer
					// removes it and swaps in an adapter over all 15. The footer is added before
					// setAdapter below. subList is a view of nearLineInfoList, so row positions
					// still index the same items.
					if (nearLineInfoList.size() > 10) {
						View footerView = View.inflate(context, R.layout.more_view, null);
						listview_result.addFooterView(footerView);
						footerView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								listview_result.removeFooterView(footerView);
								nearLineAdapter = new NearLineAdapter(context, nearLineInfoList);
								listview_result.setAdapter(nearLineAdapter);
							}
						});
						nearLineAdapter = new NearLineAdapter(context, nearLineInfoList.subList(0, 10));
					} else
						nearLineAdapter = new NearLineAdapter(context, nearLineInfoList);
					listview_result.setAdapter(nearLineAdapter);
				} else {
					mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);

				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A network failure shows the error view, from which a tap retries.
				mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
			}

			@Override
			public void onStart() {
				// The loading state is set when the request starts, before any result arrives.
				mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
			}

		});
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; it closes the screen.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

}
