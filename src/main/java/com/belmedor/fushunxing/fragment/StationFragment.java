/*
 * Station search screen: typing a station name posts a fuzzy query on each edit, and the results
 * fill the auto-complete drop-down. Picking a suggestion or pressing search posts an exact query.
 * One match opens StationResultActivity directly, several are first listed in a SimpleListDialog,
 * and none shows a toast. The around button sends the current location to a nearby-station query
 * and passes the raw reply to NearStationActivity. likeStations and myArrayAdapter are shared by
 * the text watcher, the fuzzy-query callback and the suggestion click listener.
 */
package com.belmedor.fushunxing.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.fushunxing.AppContext;
import com.belmedor.fushunxing.activity.CollectInfoActivity;
import com.belmedor.fushunxing.activity.NearStationActivity;
import com.belmedor.fushunxing.activity.R;
import com.belmedor.fushunxing.activity.StationResultActivity;
import com.belmedor.fushunxing.adapter.HistoryStationInfoAdapter;
import com.belmedor.fushunxing.adapter.MyArrayAdapter;
import com.belmedor.fushunxing.adapter.SimpleListDialogAdapter;
import com.belmedor.fushunxing.dialog.SimpleListDialog;
import com.belmedor.fushunxing.info.LonLatInfo;
import com.belmedor.fushunxing.info.StationInfo;
import com.belmedor.fushunxing.util.CoordinateChange;
import com.belmedor.fushunxing.util.NetworkCheck;
import com.belmedor.fushunxing.util.RecordUtil;
import com.belmedor.fushunxing.util.ServerURL;
import com.belmedor.fushunxing.view.DrawableCenterTextView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;

public class StationFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private AutoCompleteTextView keyword;
	private ListView listViewHistory;
	private HistoryStationInfoAdapter historyStationInfoAdapter;
	/**
	 * Set in onAttach and used for every request, dialog, toast and intent, so it is null until
	 * the fragment is attached.
	 */
	private Context context;

	private DrawableCenterTextView btn_station_around;
	private DrawableCenterTextView btn_station_favour;

	/**
	 * Names from the latest fuzzy reply, cleared and refilled in place; it is also the backing
	 * list of myArrayAdapter, and the watcher checks it to tell a picked suggestion from typed
	 * text.
	 */
	List<String> likeStations = new ArrayList<String>();

	private Button btnSearch;
	/**
	 * Null until the first fuzzy reply arrives; the suggestion click listener checks for that
	 * before reading from it.
	 */
	private MyArrayAdapter<String> myArrayAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	/**
	 * Stores str in the arguments bundle under the key "hello".
	 */
	public static StationFragment newInstance(String str) {
		StationFragment newFragment = new StationFragment();

		Bundle bundle = new Bundle();
		bundle.putString("hello", str);
		newFragment.setArguments(bundle);

		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// getViews must run before init, because init attaches listeners and the adapter to the
		// views it looks up.
		rootView = inflater.inflate(R.layout.fragment_station, container, false);
		getViews();
		init();
		return rootView;
	}

	private void init() {
		historyStationInfoAdapter = new HistoryStationInfoAdapter(context);

		RecordUtil.bindEditText(context, keyword);
		// The watcher is added after RecordUtil.bindEditText has been given the field.
		keyword.addTextChangedListener(textWatcher);

		keyword.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (myArrayAdapter != null) {
					// Reads the name from the adapter currently on the field, so the exact
					// suggestion text is what gets queried.
					queryStationByName(myArrayAdapter.getItem(position));
				}
			}
		});

		btnSearch.setOnClickListener(this);
		btn_station_around.setOnClickListener(this);
		btn_station_favour.setOnClickListener(this);

		listViewHistory.setAdapter(historyStationInfoAdapter);

	}

	/**
	 * Created with the fragment instance, so it already exists when init registers it on the
	 * keyword field.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			// 根据用户的输入动态显示输入提示
			// 防止在点击输入提示发请求
			if (!likeStations.contains(s.toString())) {
				// Spaces are removed only for the request; the contains check above uses the raw
				// text, so "a b" is compared as typed but queried as "ab".
				if (s.toString().length() > 0) {
					queryLikelyStation(s.toString().replaceAll(" ", ""));
				}
			}

		}
	};

	private void getViews() {
		btnSearch = (Button) rootView.findViewById(R.id.line_btnSearch);
		keyword = (AutoCompleteTextView) rootView.findViewById(R.id.line_keyword);
		listViewHistory = (ListView) rootView.findViewById(R.id.listView_history);

		btn_station_around = (DrawableCenterTextView) rootView
				.findViewById(R.id.btn_station_around);
		btn_station_favour = (DrawableCenterTextView) rootView
				.findViewById(R.id.btn_station_favour);

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
		keyword.clearFocus();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/***
	 *
	 * 根据站点搜索
	 *
	 * @param stationName
	 */
	private void queryStationByName(final String stationName) {
		AjaxParams params = new AjaxParams();
		params.put("stationName", stationName);

		NetworkCheck.getFinalHttp(context).post(ServerURL.url_getStationLikeMore,
				params, new AjaxCallBack<Object>() {
					// Created in onStart and dismissed in onSuccess or onFailure, so it depends on
					// onStart running before either callback.
					private ProgressDialog progressDialog;

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.println("站点查询结果" + t.toString());
						progressDialog.dismiss();
						final List<StationInfo> stationInfoList;
						try {
							// Any parse failure, not only a JSON syntax error, shows the
							// data_error toast and returns without opening anything.
							stationInfoList = new Gson()
									.fromJson(t.toString(),
											new TypeToken<List<StationInfo>>() {
											}.getType());
						} catch (Exception e) {
							// 返回数据不正确
							Toast.makeText(context, context.getString(R.string.data_error),
									Toast.LENGTH_SHORT).show();
							return;
						}
						// A null or empty list ends with the "no related data found" toast.
						if (stationInfoList != null
								&& stationInfoList.size() != 0) {

							if (stationInfoList.size() == 1) {
								StationInfo stationInfo = stationInfoList
										.get(0);
								openActivity(stationInfo);
							} else if (stationInfoList.size() > 1) {
								// Names are added in the same order as stationInfoList, so a
								// dialog row position indexes straight back into it: with three
								// matches, tapping row 1 opens stationInfoList.get(1).
								List<String> lists = new ArrayList<String>();
								for (StationInfo stationInfo : stationInfoList) {
									lists.add(stationInfo.getStationName());
								}

								final SimpleListDialog mDialog = new SimpleListDialog(
										context);
								mDialog.setTitle("您要选择的站点是");
								mDialog.setTitleLineVisibility(View.GONE);
								mDialog.setAdapter(new SimpleListDialogAdapter(
										context, lists));
								mDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
									@Override
									public void onItemClick(int position) {
										StationInfo stationInfo= stationInfoList.get(position);
										openActivity(stationInfo);
									}
								});
								mDialog.show();
							}

						} else {
							Toast.makeText(context, "未查询到相关数据", Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						progressDialog = ProgressDialog.show(context,
								null, "正在查询,请稍候...");
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						progressDialog.dismiss();
						Toast.makeText(context, "网络链接错误", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * 你身边站点查询
	 */
	private void queryNearStation(LonLatInfo lonLatInfo) {

		AjaxParams params = new AjaxParams();
		params.put("lng", lonLatInfo.getLng());
		params.put("lat", lonLatInfo.getLat());
		// The length value is sent as the fixed string "600" with every nearby query.
		params.put("length", "600");
		NetworkCheck.getFinalHttp(context).post(ServerURL.url_getNearStation,
				params, new AjaxCallBack<Object>() {
					ProgressDialog progressDialog;

					@Override
					public void onSuccess(Object t) {
						String result = t.toString();

						progressDialog.dismiss();
						// A non-empty reply is forwarded unparsed as the "data" extra; an empty
						// reply only dismisses the dialog, with no toast.
						if (result != null && result.length() > 0) {
							Intent intent = new Intent(context,
									NearStationActivity.class);
							intent.putExtra("data", result);
							startActivity(intent);
						}

					}

					@Override
					public void onStart() {
						super.onStart();
						progressDialog = ProgressDialog.show(context,
								null, "正在查询,请稍候...");
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						progressDialog.dismiss();
						Toast.makeText(context, "网络链接错误", Toast.LENGTH_SHORT)
								.show();
					}
				});

	}

	/***
	 *
	 * 模糊查询站点
	 *
	 * @param stationName
	 */
	private void queryLikelyStation(String stationName) {
		AjaxParams params = new AjaxParams();
		params.put("stationName", stationName);
		// Shows no progress dialog, since this request fires after each edit of the keyword field.
		NetworkCheck.getFinalHttp(context).post(ServerURL.url_getStationLike,
				params, new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (!TextUtils.isEmpty(t.toString())) {

							try {

								JSONArray jsonArray = new JSONArray(t.toString());
								// The list is cleared only once the reply parses as a JSON array;
								// if it does not, the old suggestions stay and the adapter is
								// still rebuilt over them.
								likeStations.clear();
								for (int i = 0; i < jsonArray.length(); i++) {
									likeStations.add(jsonArray.getJSONObject(i)
											.getString("stationName"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// A new adapter is built over likeStations for every reply and the
							// drop-down is opened at once.
							myArrayAdapter = new MyArrayAdapter<String>(
									context,
									android.R.layout.simple_spinner_dropdown_item,
									likeStations);
							keyword.setAdapter(myArrayAdapter);
							keyword.showDropDown();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(context, "网络链接错误", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	protected void openActivity(StationInfo stationInfo) {
		Intent intent = new Intent(context, StationResultActivity.class);
		// StationResultActivity receives the station as a JSON string under "stationinfo".
		intent.putExtra("stationinfo", new Gson().toJson(stationInfo));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.line_btnSearch:
			// Spaces are removed before the empty check, so input made only of spaces gets the
			// "station cannot be empty" toast.
			String stationName = keyword.getText().toString().replaceAll(" ", "");
			if ("".equals(stationName)) {
				Toast.makeText(context, "输入的站点不能为空", Toast.LENGTH_SHORT).show();
			} else {
				queryStationByName(stationName);
			}
			break;

		case R.id.btn_station_around:
			// AppContext.geoPoint is a shared static; when it is null the "location failed" toast
			// is shown. Otherwise the point is converted by CoordinateChange before the query.
			if (AppContext.geoPoint != null) {
				queryNearStation(CoordinateChange.baiduChangeGPS(AppContext.geoPoint));
			}else {
				Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.btn_station_favour:
			Intent intent = new Intent(context, CollectInfoActivity.class);
			intent.putExtra("flag", 2);
			startActivity(intent);
			break;
		}
	}

	/**
	 *
	 * 更新历史数据
	 */
	public void upDate() {
		// The adapter is created in onCreateView, so calling this before the view exists does
		// nothing.
		if (historyStationInfoAdapter != null) {
			historyStationInfoAdapter.update();
		}
	}
}
