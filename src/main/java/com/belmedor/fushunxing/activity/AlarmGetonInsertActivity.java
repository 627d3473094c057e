/*
 * Lets the user pick a bus line and lists its stations as reminder entries for each direction.
 * Typing into the autocomplete box calls queryLikeLine, which posts the text and fills the
 * dropdown with matching line names; picking a suggestion or pressing refresh calls
 * queryStationByLine. That request parses the reply into line directions and rebuilds alarmInfosUp
 * and alarmInfosDown, and the radio group swaps the list adapter between those two lists. Both
 * lists are shared fields that are cleared and refilled on every station reply, so the radio
 * listener always shows whatever the last reply produced.
 */
package com.belmedor.fushunxing.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.fushunxing.adapter.AlarmGetonInsertAdapter;
import com.belmedor.fushunxing.adapter.MyArrayAdapter;
import com.belmedor.fushunxing.base.BaseActivity;
import com.belmedor.fushunxing.info.AlarmGetonInfo;
import com.belmedor.fushunxing.info.LineInfo;
import com.belmedor.fushunxing.info.LineStationInfo;
import com.belmedor.fushunxing.util.NetworkCheck;
import com.belmedor.fushunxing.util.RecordUtil;
import com.belmedor.fushunxing.util.ServerURL;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 站点提醒--添加站点提醒
 * 
 */
public class AlarmGetonInsertActivity extends BaseActivity implements OnClickListener {
	private RadioButton radio_up, radio_down;
	private RadioGroup radiogroup;
	private ListView listview_result;
	Button btnBack, btnRefresh;
	AutoCompleteTextView autoCompleteTextView;
	/**
	 * Replaced on every suggestion reply; the item-click listener looks up the picked name in
	 * whichever instance is current.
	 */
	private MyArrayAdapter<String> myArrayAdapter;

	/**
	 * Line names from the latest suggestion reply; queryLikeLine also checks it to skip a request
	 * when the text already equals one of them.
	 */
	private List<String> downListData = new ArrayList<String>();

	ProgressDialog progressDialog;
	/**
	 * Entries built from the first direction in the reply; alarmInfosDown holds the second
	 * direction and stays empty when the reply has only one.
	 */
	ArrayList<AlarmGetonInfo> alarmInfosUp = new ArrayList<AlarmGetonInfo>();
	ArrayList<AlarmGetonInfo> alarmInfosDown = new ArrayList<AlarmGetonInfo>();
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_insert);
		getViews();
		init();
	}

	private void init() {
		progressDialog = new ProgressDialog(this);
		btnBack.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		// --为RadioGrop按钮组绑定事件
		radiogroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					// Each check builds a fresh adapter over the current list, so switching
					// direction reflects the latest station query.
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radio_up:
							listview_result
									.setAdapter(new AlarmGetonInsertAdapter(
											alarmInfosUp,
											AlarmGetonInsertActivity.this));
							break;
						case R.id.radio_down:
							listview_result
									.setAdapter(new AlarmGetonInsertAdapter(
											alarmInfosDown,
											AlarmGetonInsertActivity.this));
							break;
						default:
							break;
						}
					}
				});
		RecordUtil.bindEditText(context, autoCompleteTextView);
		autoCompleteTextView.setHint("输入线路信息");
		autoCompleteTextView.addTextChangedListener(textWatcher);
		autoCompleteTextView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a suggestion also puts its name in the box, which fires
				// afterTextChanged; that second query is skipped because the name is already in
				// downListData.
				queryStationByLine(myArrayAdapter.getItem(position));
			}
		});

	}

	private void getViews() {
		radio_up = (RadioButton) findViewById(R.id.radio_up);
		radio_down = (RadioButton) findViewById(R.id.radio_down);
		radiogroup = (RadioGroup) findViewById(R.id.radioGroup1);
		listview_result = (ListView) findViewById(R.id.listView_result);
		btnBack = (Button) findViewById(R.id.btn_back);
		autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.et_inputLine);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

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
			// Runs after every edit, so each keystroke can send one suggestion request.
			String text = s.toString();
			queryLikeLine(text);
		}

	};

	protected void queryLikeLine(final String lineName) {
		// 已在联想列表中或为空时不再请求
		if (downListData.contains(lineName) || TextUtils.isEmpty(lineName)) {
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("lineName", lineName);
		NetworkCheck.getFinalHttp(context).post(ServerURL.url_getLineLike,
				params, new AjaxCallBack<Object>() {
					public void onSuccess(Object t) {
						String get_json_from_Url = t.toString();
						if (get_json_from_Url != null
								&& get_json_from_Url.length() > 0) {
							try {
								// Cleared before parsing, so a reply that fails to parse leaves
								// this list empty while the dropdown adapter is not rebuilt.
								downListData.clear();
								JSONArray root = new JSONArray(
										get_json_from_Url);
								for (int i = 0; i < root.length(); i++) {
									JSONObject object = root.getJSONObject(i);
									downListData.add(object
											.getString("line_name"));
								}
								myArrayAdapter = new MyArrayAdapter<String>(
										AlarmGetonInsertActivity.this,
										android.R.layout.simple_spinner_dropdown_item,
										downListData);
								autoCompleteTextView.setAdapter(myArrayAdapter);
								autoCompleteTextView.showDropDown();

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						showShortToast("网络链接错误");
					}
				});
	}

	protected void queryStationByLine(final String lineName) {
		AjaxParams params = new AjaxParams();
		// Only the request value is trimmed; every entry below stores the untrimmed lineName.
		params.put("lineName", lineName.trim());
		NetworkCheck.getFinalHttp(context).post(ServerURL.url_getLineAll,
				params, new AjaxCallBack<Object>() {
					public void onSuccess(Object t) {
						// Hidden before any parsing, so it is also hidden when the reply is empty
						// or fails to parse.
						progressBar.setVisibility(View.INVISIBLE);
						List<LineStationInfo> listDown;
						String get_json_from_Url = t.toString();
						if (get_json_from_Url != null
								&& get_json_from_Url.length() > 0) {
							// Both lists are emptied first, so a parse error or an empty result
							// leaves nothing from the previous line in them.
							alarmInfosUp.clear();
							alarmInfosDown.clear();
							List<LineInfo> lineInfos = null;
							try {
								lineInfos = new Gson()
										.fromJson(
												get_json_from_Url,
												new TypeToken<List<LineInfo>>() {
												}.getType());
							} catch (Exception e) {
								Toast.makeText(
										context,
										context.getString(R.string.data_error),
										Toast.LENGTH_SHORT).show();
								return;
							}
							// A JSON null or an empty array gives no directions, so the user gets
							// a not-found toast and both lists stay empty.
							if (lineInfos == null
									|| lineInfos.size() == 0) {
								Toast.makeText(context, "未查询到相关数据",
										Toast.LENGTH_SHORT).show();
								return;
							} else {
								// Each element of lineInfos is one direction: element 0 fills the
								// up list, element 1 (if present) fills the down list, and any
								// later elements are ignored.
								List<LineStationInfo> listUp = lineInfos
										.get(0).getStations();
								// 先设置上行
								for (LineStationInfo lineStationInfo : listUp) {
									AlarmGetonInfo alarmInfo = new AlarmGetonInfo();
									alarmInfo.setStationId(lineStationInfo
											.getStationId());

									alarmInfo.setStationName(lineStationInfo
											.getStationName());
									alarmInfo.setLineName(lineName);
									alarmInfo.setStationCount(1);
									alarmInfo.setIsUpDown(lineInfos.get(0)
											.getIsUpDown());
									// Station numbers are 1-based positions in the direction's
									// station list, e.g. the third station gets 3.
									alarmInfo.setStationNum(lineInfos
											.get(0)
											.getStations()
											.indexOf(lineStationInfo) + 1);
									// Every entry of a direction gets that direction's last
									// station name as its heading, e.g. stations A, B, C all get
									// C.
									alarmInfo.setOrientationInfo(listUp.get(
											listUp.size() - 1)
											.getStationName());
									// Each new entry starts switched on and covers the whole day,
									// 00:00 to 23:59.
									alarmInfo.setStartTime("00:00");
									alarmInfo.setEndTime("23:59");
									alarmInfo.setAlarmSwitch(true);
									alarmInfosUp.add(alarmInfo);
								}
								//如果只有一条路线情况;
								if (lineInfos.size() == 1) {
									// With a single direction the radio group is hidden, so only
									// the up list can be shown.
									findViewById(R.id.linegroup).setVisibility(
											View.GONE);
								} else {
									findViewById(R.id.linegroup).setVisibility(
											View.VISIBLE);
									//显示上行名称;
									String up = lineInfos.get(1)
											.getStations().get(0)
											.getStationName();
									//显示下行名称;
									String down = lineInfos.get(0)
											.getStations().get(0)
											.getStationName();
									radio_up.setText(up);
									radio_down.setText(down);
									// The second direction is built the same way as the first,
									// with its own direction flag, numbering and last-station
									// heading.
									listDown = lineInfos.get(1)
											.getStations();
									for (LineStationInfo lineStationInfo : listDown) {
										AlarmGetonInfo alarmInfo = new AlarmGetonInfo();
										alarmInfo
												.setStationId(lineStationInfo
														.getStationId());

										alarmInfo.setStationName(lineStationInfo
												.getStationName());
										alarmInfo.setLineName(lineName);
										alarmInfo.setStationCount(1);
										alarmInfo.setIsUpDown(lineInfos
												.get(1).getIsUpDown());
										alarmInfo.setStationNum(lineInfos
												.get(1)
												.getStations()
												.indexOf(lineStationInfo) + 1);
										alarmInfo
												.setOrientationInfo(listDown
														.get(listDown.size() - 1)
														.getStationName());
										alarmInfo.setStartTime("00:00");
										alarmInfo.setEndTime("23:59");
										alarmInfo.setAlarmSwitch(true);
										alarmInfosDown.add(alarmInfo);
									}
								}
								// A new line opens on its up direction, whichever was checked before.
								radiogroup.check(R.id.radio_up);
								// Set explicitly because check() fires no change event when
								// radio_up was already checked, and onStart cleared the adapter,
								// so the list would otherwise stay empty.
								listview_result
										.setAdapter(new AlarmGetonInsertAdapter(
												alarmInfosUp,
												AlarmGetonInsertActivity.this));
							}
						}
					}

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						showShortToast("网络链接错误");
						progressBar.setVisibility(View.INVISIBLE);
						// The direction switch and list are cleared, but the two entry lists keep
						// their old contents until the next successful reply.
						findViewById(R.id.linegroup).setVisibility(View.GONE);
						listview_result.setAdapter(null);
					}

					public void onStart() {
						super.onStart();
						// The old list and the direction switch are hidden while loading, so no
						// stale stations are shown during the request.
						findViewById(R.id.linegroup).setVisibility(View.GONE);
						listview_result.setAdapter(null);
						progressBar.setVisibility(View.VISIBLE);
					}
				});
	}

	protected void onPause() {
		super.onPause();
		autoCompleteTextView.clearFocus();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_refresh:
			// Refresh queries with the raw box text, which need not match any suggestion.
			if (TextUtils.isEmpty(autoCompleteTextView.getText().toString())) {
				showShortToast("输入框不可为空");
			} else {
				queryStationByLine(autoCompleteTextView.getText().toString());
			}
			break;
		default:
			break;
		}
	}
}
