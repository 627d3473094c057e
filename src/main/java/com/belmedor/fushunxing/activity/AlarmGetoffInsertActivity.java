/*
 * Lets the user find a bus line and turn its stations into get-off reminders. Typing asks the
 * server for matching line names and shows them as a dropdown. Picking a name, or pressing
 * refresh, fetches the full line; its first one or two entries become the up and down directions.
 * Each direction's stations are turned into reminder items held in two lists, and the radio group
 * swaps the result view between those lists.
 */
package com.belmedor.fushunxing.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.fushunxing.adapter.AlarmGetoffInsertAdapter;
import com.belmedor.fushunxing.adapter.MyArrayAdapter;
import com.belmedor.fushunxing.base.BaseActivity;
import com.belmedor.fushunxing.info.AlarmGetoffInfo;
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

/**
 * 下车提醒--添加站点
 */
public class AlarmGetoffInsertActivity extends BaseActivity implements OnClickListener {
	private RadioButton radio_up, radio_down;
	private RadioGroup radiogroup;
	private ListView listview_result;
	private Button btnBack, btnRefresh;
	private AutoCompleteTextView autoCompleteTextView;
	private ProgressBar progressBar;
	/**
	 * Rebuilt on every suggestion reply and set on the text box. Item clicks read the chosen name
	 * back from it, so it must be the adapter currently on the box.
	 */
	private MyArrayAdapter<String> myArrayAdapter;
	/**
	 * Current suggestion names. This list also backs myArrayAdapter, and it is checked before each
	 * request so a name already offered is not queried again.
	 */
	private List<String> downListData = new ArrayList<String>();
	/**
	 * Reminder items for the first and second direction of the last successful line query. Both
	 * lists are cleared and refilled together. The second stays empty when the line has only one
	 * direction.
	 */
	private ArrayList<AlarmGetoffInfo> alarmInfosUp = new ArrayList<AlarmGetoffInfo>();
	private ArrayList<AlarmGetoffInfo> alarmInfosDown = new ArrayList<AlarmGetoffInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_insert);
		radio_up = (RadioButton) findViewById(R.id.radio_up);
		radio_down = (RadioButton) findViewById(R.id.radio_down);
		radiogroup = (RadioGroup) findViewById(R.id.radioGroup1);
		listview_result = (ListView) findViewById(R.id.listView_result);
		btnBack = (Button) findViewById(R.id.btn_back);
		autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.et_inputLine);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		btnBack.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		// Switching direction only swaps which prepared list the result view shows; no new request
		// is made.
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				listview_result.setAdapter(new AlarmGetoffInsertAdapter(
						checkedId == R.id.radio_up ? alarmInfosUp : alarmInfosDown,
						AlarmGetoffInsertActivity.this));
			}
		});
		RecordUtil.bindEditText(context, autoCompleteTextView);
		autoCompleteTextView.setHint("输入线路信息");
		autoCompleteTextView.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Every edit triggers a lookup, including the text written into the box when a
			// suggestion is picked.
			public void afterTextChanged(Editable s) {
				queryLikeLine(s.toString());
			}
		});
		autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				queryStationByLine(myArrayAdapter.getItem(position));
			}
		});
	}

	/**
	 * Asks the server for line names like the typed text. The guard skips empty text and text that
	 * is already one of the suggestions. That is exactly the case right after the user picks an
	 * item, so a pick does not start another lookup.
	 */
	protected void queryLikeLine(String lineName) {
		// 已在联想列表中或为空时不再请求
		if (downListData.contains(lineName) || TextUtils.isEmpty(lineName)) {
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("lineName", lineName);
		NetworkCheck.getFinalHttp(context).post(ServerURL.url_getLineLike,
				params, new AjaxCallBack<Object>() {
					public void onSuccess(Object t) {
						try {
							JSONArray root = new JSONArray(t.toString());
							// The list is cleared only after the reply parses as an array, so a
							// reply that is not a JSON array leaves the previous suggestions in
							// place.
							downListData.clear();
							for (int i = 0; i < root.length(); i++) {
								downListData.add(root.getJSONObject(i).getString("line_name"));
							}
							// A new adapter is built over the refilled list, and the dropdown is
							// shown at once instead of waiting for more typing.
							myArrayAdapter = new MyArrayAdapter<String>(
									AlarmGetoffInsertActivity.this,
									android.R.layout.simple_spinner_dropdown_item,
									downListData);
							autoCompleteTextView.setAdapter(myArrayAdapter);
							autoCompleteTextView.showDropDown();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Failure only shows a toast; the earlier suggestions and adapter stay as they
					// were.
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						showShortToast("网络链接错误");
					}
				});
	}

	/** 一个方向的站点转为下车提醒(开启, 1000米) */
	private void toAlarmInfos(LineInfo lineInfo, ArrayList<AlarmGetoffInfo> list) {
		for (LineStationInfo station : lineInfo.getStations()) {
			AlarmGetoffInfo info = new AlarmGetoffInfo();
			info.setStationId(station.getStationId());
			info.setStationName(station.getStationName());
			info.setLat(station.getLat());
			info.setLng(station.getLng());
			info.setAlarmSwitch("true");
			info.setDistance("1000");
			list.add(info);
		}
	}

	/**
	 * Name of a direction's final station, used to label the direction as heading there. For
	 * example, stations ending with X give the button text "开往X".
	 */
	private String lastStation(LineInfo lineInfo) {
		return lineInfo.getStations().get(lineInfo.getStations().size() - 1)
				.getStationName();
	}

	/**
	 * Fetches every direction of the named line, sending the name trimmed. onStart hides the
	 * direction group and empties the result view before the request runs, so a stale list never
	 * shows while loading.
	 */
	protected void queryStationByLine(String lineName) {
		AjaxParams params = new AjaxParams();
		params.put("lineName", lineName.trim());
		NetworkCheck.getFinalHttp(context).post(ServerURL.url_getLineAll,
				params, new AjaxCallBack<Object>() {
					public void onStart() {
						super.onStart();
						findViewById(R.id.linegroup).setVisibility(View.GONE);
						listview_result.setAdapter(null);
						progressBar.setVisibility(View.VISIBLE);
					}

					public void onSuccess(Object t) {
						progressBar.setVisibility(View.INVISIBLE);
						List<LineInfo> lineInfos;
						try {
							lineInfos = new Gson().fromJson(t.toString(),
									new TypeToken<List<LineInfo>>() {
									}.getType());
						} catch (Exception e) {
							showShortToast(getString(R.string.data_error));
							return;
						}
						// On a null or empty reply the two reminder lists keep their old contents,
						// but the result view stays empty from onStart.
						if (lineInfos == null || lineInfos.size() == 0) {
							showShortToast("未查询到相关数据");
							return;
						}
						alarmInfosUp.clear();
						alarmInfosDown.clear();
						// The first entry always becomes the up direction. Only when a second
						// entry exists are the direction buttons labelled and shown. Checking
						// radio_up may fire the listener, which sets the same up list that is set
						// again just below.
						toAlarmInfos(lineInfos.get(0), alarmInfosUp);
						if (lineInfos.size() > 1) {
							toAlarmInfos(lineInfos.get(1), alarmInfosDown);
							radio_up.setText("开往" + lastStation(lineInfos.get(0)));
							radio_down.setText("开往" + lastStation(lineInfos.get(1)));
							radiogroup.check(R.id.radio_up);
							findViewById(R.id.linegroup).setVisibility(View.VISIBLE);
						}
						// The up list is shown by default, whether or not the direction group is
						// visible.
						listview_result.setAdapter(new AlarmGetoffInsertAdapter(
								alarmInfosUp, AlarmGetoffInsertActivity.this));
					}

					// On failure the progress bar is hidden, but the result view stays empty from
					// onStart.
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						showShortToast("网络链接错误");
						progressBar.setVisibility(View.INVISIBLE);
					}
				});
	}

	@Override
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
			// Refresh reruns the full line query with the text in the box; empty text gets a toast
			// instead.
			if (TextUtils.isEmpty(autoCompleteTextView.getText().toString())) {
				showShortToast("输入框不可为空");
			} else {
				queryStationByLine(autoCompleteTextView.getText().toString());
			}
			break;
		}
	}
}
