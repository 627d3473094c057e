/*
 * Lets the user pick a station to wait at. The typed line name is sent to the server, and the
 * reply's first entry, plus the second if present, become the two directions. BusWaitAddAdapter
 * then lists the chosen direction's stations. lineInfos holds the last reply and is read again
 * whenever the direction changes.
 */
package com.belmedor.fushunxing.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.fushunxing.adapter.BusWaitAddAdapter;
import com.belmedor.fushunxing.base.BaseActivity;
import com.belmedor.fushunxing.info.LineInfo;
import com.belmedor.fushunxing.util.NetworkCheck;
import com.belmedor.fushunxing.util.ServerURL;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 添加候车站点: 输入线路, 选方向, 点站点添加
 */
public class BusWaitAddActivity extends BaseActivity implements View.OnClickListener {
	private EditText etInputLine;
	private Button btnBack, btnQuery;
	private RadioGroup radioGroup;
	private RadioButton radio_up, radio_down;
	private ListView listView_result;
	private ProgressBar progressBar;
	/**
	 * Last parsed reply, replaced on each query that parses; the direction listener picks index 0
	 * or 1 from it.
	 */
	private List<LineInfo> lineInfos;
	/**
	 * Null while a query runs and until a reply with at least one direction arrives. The direction
	 * listener does nothing while it is null.
	 */
	private BusWaitAddAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buswait_add);
		etInputLine = (EditText) findViewById(R.id.et_inputLine);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnQuery = (Button) findViewById(R.id.btn_query);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		radio_up = (RadioButton) findViewById(R.id.radio_up);
		radio_down = (RadioButton) findViewById(R.id.radio_down);
		listView_result = (ListView) findViewById(R.id.listView_result);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		btnBack.setOnClickListener(this);
		btnQuery.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// onSuccess checks radio_up before it creates the adapter, so that check is
				// skipped here and the adapter starts on direction 0 directly.
				if (adapter != null)
					adapter.setLineInfo(lineInfos.get(checkedId == R.id.radio_up ? 0 : 1));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_query:
			// The name is trimmed before the empty check, so blank input gets a toast instead of a
			// request.
			String lineName = etInputLine.getText().toString().trim();
			if (TextUtils.isEmpty(lineName)) {
				showShortToast("输入框不可为空");
			} else {
				queryStationByLine(lineName);
			}
			break;
		}
	}

	private void queryStationByLine(final String lineName) {
		AjaxParams params = new AjaxParams();
		params.put("lineName", lineName);
		NetworkCheck.getFinalHttp(context).post(ServerURL.url_getLineAll,
				params, new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						radioGroup.setVisibility(View.GONE);
						listView_result.setAdapter(null);
						adapter = null;
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(Object t) {
						progressBar.setVisibility(View.INVISIBLE);
						try {
							lineInfos = new Gson().fromJson(t.toString(),
									new TypeToken<List<LineInfo>>() {
									}.getType());
						} catch (Exception e) {
							showShortToast(getString(R.string.data_error));
							return;
						}
						// On no data, the result view stays empty from onStart and the direction
						// buttons stay hidden.
						if (lineInfos == null || lineInfos.size() == 0) {
							showShortToast("未查询到相关数据");
							return;
						}
						// 两个方向时可切换, 标为各自的终点站
						if (lineInfos.size() > 1) {
							radio_up.setText("开往" + lastStation(lineInfos.get(0)));
							radio_down.setText("开往" + lastStation(lineInfos.get(1)));
							radioGroup.check(R.id.radio_up);
							radioGroup.setVisibility(View.VISIBLE);
						}
						// The adapter always starts on the first direction and receives the line
						// name as typed and trimmed.
						adapter = new BusWaitAddAdapter(lineInfos.get(0), lineName,
								BusWaitAddActivity.this);
						listView_result.setAdapter(adapter);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						progressBar.setVisibility(View.INVISIBLE);
						showShortToast("网络链接错误");
					}
				});
	}

	/**
	 * Name of a direction's final station. For example, stations ending with X label the button
	 * "开往X".
	 */
	private String lastStation(LineInfo lineInfo) {
		return lineInfo.getStations().get(lineInfo.getStations().size() - 1)
				.getStationName();
	}
}
