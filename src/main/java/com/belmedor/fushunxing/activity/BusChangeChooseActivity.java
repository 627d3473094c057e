/*
 * Lets the user search stations by name and pick one as the start or end point of a transfer
 * query. Typing calls queryLikelyStation, which replaces the list with matching station names, and
 * clearing the box brings back the saved history list. Picking an item saves its name to the local
 * history database once. Then exit broadcasts the name together with the startorend value from the
 * launching intent and closes the screen.
 */
package com.belmedor.fushunxing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belmedor.fushunxing.adapter.HistoryLocationInfoAdapter;
import com.belmedor.fushunxing.base.BaseActivity;
import com.belmedor.fushunxing.info.HistoryLocationInfo;
import com.belmedor.fushunxing.util.Constants;
import com.belmedor.fushunxing.util.RecordUtil;
import com.belmedor.fushunxing.util.ServerURL;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 换乘查询地点选择界面-->模糊查询相似数据
 * 
 */
public class BusChangeChooseActivity extends BaseActivity implements OnClickListener {
	private EditText editText_place;
	private ListView lvChangeResult;
	private Button btnBack, btnRefresh;
	private Context context;
	private FinalDb finalDb;
	private ProgressBar progressBar;
	/**
	 * Names from the latest search reply; item clicks index into this list by list position.
	 */
	List<String> likeStations = new ArrayList<String>();
	/**
	 * Read from the launching intent, 0 when absent, and passed unchanged to the history adapter
	 * and the result broadcast so the receiver knows which field to fill.
	 */
	int startOrEnd;
	Handler handler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buschange_choose);
		context = this;
		finalDb = FinalDb.create(context);
		getViews();
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	

	private void getViews() {
		editText_place = (EditText) findViewById(R.id.editText_place);
		lvChangeResult = (ListView) findViewById(R.id.listView);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void init() {
		RecordUtil.bindEditText(context, editText_place);
		editText_place.addTextChangedListener(new TextChange());
		startOrEnd = getIntent().getIntExtra("startorend", 0);
		btnBack.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		lvChangeResult.setAdapter(new HistoryLocationInfoAdapter(context, startOrEnd));
		lvChangeResult.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// Clicks are ignored until a search has returned at least one name.
				if (likeStations == null || likeStations.size()<=0) {
					return;
				}
				// Checking before saving keeps the history table free of duplicate names.
				boolean historyIssaved = historyIssaved(likeStations.get(position));
				if (!historyIssaved) {
					//数据库未保存过数据，保存数据
					HistoryLocationInfo historyLocationInfo = new HistoryLocationInfo();
					historyLocationInfo.setLocationName(likeStations.get(position));
					finalDb.save(historyLocationInfo);
				}
				exit(likeStations.get(position));
			}
		});
	}
	
	/** 判断一条历史数据是否已经保存过 */
	private boolean historyIssaved(String locationName){
		// 转义单引号，避免拼接进SQL条件时出错
		String escapedName = locationName == null ? null : locationName.replace("'", "''");
		// With quotes doubled, a name such as a'b is matched by the condition locationName =
		// 'a''b'.
		List<HistoryLocationInfo> findAllByWhere = finalDb.findAllByWhere(HistoryLocationInfo.class, "locationName = '"+escapedName+"'");
		if(findAllByWhere.size()>0){
			return true;
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	private void exit(String location) {
		// The broadcast carries fragmenttag busChangeFragment, the startorend value and the picked
		// name; the screen finishes 100 ms after it is sent.
		Intent intent = new Intent(Constants.updateBroadcast);
		intent.putExtra("fragmenttag", "busChangeFragment");
		intent.putExtra("startorend", startOrEnd);
		intent.putExtra("name", location);
		context.sendBroadcast(intent);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, 100);
	}
	
	/** 模糊查询 */
	private void queryLikelyStation(String location){
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("stationName", location);
		// A new FinalHttp client is created for every search.
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(ServerURL.url_getStationLike, ajaxParams, new AjaxCallBack<Object>() {
			public void onSuccess(Object t) {
				super.onSuccess(t);
				progressBar.setVisibility(View.INVISIBLE);
				// An empty reply leaves the list as it was; the progress bar is already hidden
				// above.
				if (!TextUtils.isEmpty(t.toString())) {
					try {
						JSONArray jsonArray = new JSONArray(t.toString());
						// Cleared only after the reply parses as an array; a bad element midway
						// keeps the names read before it.
						likeStations.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							likeStations.add(jsonArray.getJSONObject(i).getString("stationName"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// No matches shows the history list instead of an empty list.
					if (likeStations.size()>0) {
						lvChangeResult.setAdapter(new ArrayAdapter<String>(context, R.layout.adapter_buschoose, R.id.textView1, likeStations));
					}else {
						lvChangeResult.setAdapter(new HistoryLocationInfoAdapter(context, startOrEnd));
					}
				}
			}
			public void onStart() {
				super.onStart();
				progressBar.setVisibility(View.VISIBLE);
			}
			
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progressBar.setVisibility(View.INVISIBLE);
				Toast.makeText(context, "网络链接错误", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_refresh:
			if (TextUtils.isEmpty(editText_place.getText().toString())) {
				showShortToast("输入框不可为空");
			}else {
				queryLikelyStation(editText_place.getText().toString());
			}
			break;

		default:
			break;
		}
	}
	
	class TextChange implements TextWatcher{
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		public void afterTextChanged(Editable s) {
			// Clearing the box shows history again without a request; any other edit sends one
			// search per change.
			if (TextUtils.isEmpty(s.toString())) {
				lvChangeResult.setAdapter(new HistoryLocationInfoAdapter(context, startOrEnd));
			}else {
				queryLikelyStation(s.toString());
			}
		}
	}
}
