/*
 * Shows the stations of a bus line passed in as a JSON list of directions. It lets the user switch
 * between the first two directions, collect or uncollect the line, text its route, open it on a
 * map, or tap a station for waiting-bus details. The intent extras "lineResult" and "lineName" are
 * parsed once in init. After that, the field index picks the direction every later action reads,
 * and adapterData holds that direction's station names in order. FinalDb records keyed by line
 * name back both the history entry, written on first view, and the collected state.
 */
package com.belmedor.fushunxing.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.fushunxing.adapter.LineAndStationResultAdapter;
import com.belmedor.fushunxing.base.BaseActivity;
import com.belmedor.fushunxing.info.BusWaitInfo;
import com.belmedor.fushunxing.info.CollectLineInfo;
import com.belmedor.fushunxing.info.HistorytLineInfo;
import com.belmedor.fushunxing.info.LineInfo;
import com.belmedor.fushunxing.info.LineStationInfo;
import com.belmedor.fushunxing.info.LonLatInfo;
import com.belmedor.fushunxing.util.Constants;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 线路查询结果
 *
 */
public class LineResultActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	private Button btnBack;
	private ImageView btnChange;
	private ImageView btnSave;
	private ImageView btnSMS;
	private Button btnMap;
	private ListView lvResult;
	private TextView tvExtra;
	private TextView tvTitle;
	private ProgressDialog progressDialog;
	/**
	 * Station names of the current direction, shared by the list adapter, the SMS text, the map
	 * intent and the item click. It is cleared and refilled in place so the adapter keeps the same
	 * list object.
	 */
	private List<String> adapterData;
	private LineAndStationResultAdapter resultAdapter;
	private FinalDb finalDb;
	private String lineResult;
	private String lineName;//线路名
	private List<LineInfo> lineInfos;
	/**
	 * Either 0 or 1: which entry of lineInfos is on screen. Only the change button flips it after
	 * init.
	 */
	private int index = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_lineresult);
		finalDb = FinalDb.create(this);
		getViews();
		// getViews must run before init, because init sets adapters, listeners and text on the
		// views it looks up.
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
	
	private void init(){
		index = 0;
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在查询，请稍后...");
		adapterData = new ArrayList<String>();
		resultAdapter = new LineAndStationResultAdapter(this, adapterData);
		lvResult.setAdapter(resultAdapter);
		lvResult.setOnItemClickListener(this);
		lineResult = getIntent().getStringExtra("lineResult");
		lineName = getIntent().getStringExtra("lineName");
		tvTitle.setText(lineName);
		
		Gson gson = new Gson();
		// The JSON must be an array of LineInfo, one entry per direction. With a single entry
		// there is nothing to switch to, so the change button is hidden.
		lineInfos = gson.fromJson(lineResult, new TypeToken<List<LineInfo>>(){}.getType());
		if(lineInfos.size() == 1){
			btnChange.setVisibility(View.GONE);
		}
		// Empty extra text yields an empty string and hides the label. The change handler later
		// refreshes this text only while the label is visible.
		if(!TextUtils.isEmpty(getExtra(lineInfos.get(index).getLineInfo()))){
			tvExtra.setVisibility(View.VISIBLE);
			tvExtra.setText(getExtra(lineInfos.get(index).getLineInfo()));
		}else{
			tvExtra.setVisibility(View.GONE);
		}
		
		adapterData.clear();
		// index was just reset to 0, so entry 0 is the direction shown first.
		for(LineStationInfo station : lineInfos.get(0).getStations()){
			adapterData.add(station.getStationName());
		}
		resultAdapter.notifyDataSetChanged();
		//存入历史记录
		if(!historyIssaved(lineName)){
			// History is written only when no record with this line name exists, so reopening a
			// line adds no duplicate. The broadcast then asks the line fragment to reload its
			// data.
			HistorytLineInfo historytLineInfo = new HistorytLineInfo();
			historytLineInfo.setLineName(lineName);
			historytLineInfo.setLineResult(lineResult);
			finalDb.save(historytLineInfo);
			//通知历史记录页面更新数据
			Intent intent = new Intent(Constants.updateBroadcast);
			intent.putExtra("fragmenttag",
					"lineFragment");
			context.sendBroadcast(intent);
		}
		
		btnBack.setOnClickListener(myClickListener);
		btnSave.setOnClickListener(myClickListener);
		btnChange.setOnClickListener(myClickListener);
		btnSMS.setOnClickListener(myClickListener);
		btnMap.setOnClickListener(myClickListener);
		
		// Starts the save icon pressed when the line is already collected, so the icon matches
		// what the next tap will undo.
		if(collectIssaved(lineName)){
			btnSave.setImageResource(R.drawable.btn_save_press);
		}
		
		// Back on the progress dialog dismisses it and shows a cancel toast. Returning true marks
		// the key as handled; any other key returns false and is passed on.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
				boolean isConsume = false;
				if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					progressDialog.dismiss();
					displayToast("取消");
		            isConsume = true;
		        }
				return isConsume;
			}
		});
	}

	private void getViews() {
		lvResult = (ListView)findViewById(R.id.lv_lineResult);
		btnBack = (Button)findViewById(R.id.btn_back);
		btnChange = (ImageView)findViewById(R.id.btn_change);
		btnSave = (ImageView)findViewById(R.id.btn_save);
		btnSMS = (ImageView)findViewById(R.id.btn_sms);
		tvExtra = (TextView) findViewById(R.id.tv_extra);
		btnMap = (Button) findViewById(R.id.btn_map);
		tvTitle = (TextView) findViewById(R.id.tv_title);
	}
	
	/**
	 * True when at least one collected record matches the line name, which is escaped and quoted
	 * into the where clause.
	 */
	private boolean collectIssaved(String lineName){
		List<CollectLineInfo> collectLineInfos = finalDb.findAllByWhere(CollectLineInfo.class, 
					"lineName = '" + escapeSql(lineName) + "'");
		if(collectLineInfos.size() > 0){
			return true;
		}
		return false;
	}
	
	/**
	 * Removes every collected record with this name, so duplicates would all go at once.
	 */
	private void collectDelete(String lineName){
		finalDb.deleteByWhere(CollectLineInfo.class, "lineName = '" + escapeSql(lineName) + "'");
	}
	
	private boolean historyIssaved(String lineName){
		List<HistorytLineInfo> historyLineInfos = finalDb.findAllByWhere(HistorytLineInfo.class, "lineName = '" + escapeSql(lineName) + "'");
		if(historyLineInfos.size() > 0){
			return true;
		}
		return false;
	}
	
	// 转义单引号，避免线路名破坏拼接的查询条件
	private static String escapeSql(String value){
		// For example, the name K'1 becomes K''1, which stays one SQL string literal inside the
		// quotes. null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Puts each semicolon-separated note on its own line: "a;b;c" becomes "a\nb\nc", with no
	 * newline after the last part. String.split drops trailing empty parts, so "a;b;" gives
	 * "a\nb". The input must be non-null for split.
	 */
	private String getExtra(String lineInfo){
		StringBuffer sbf = new StringBuffer();
		String[] strings = lineInfo.split(";");
		for(int i = 0; i < strings.length; i++){
			if(i == strings.length - 1){
				sbf.append(strings[i]);
			}else{
				sbf.append(strings[i] + "\n");
			}
		}
		return sbf.toString();
	}
	
	private void displayToast(String text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_change:
				// Toggles between entries 0 and 1 only. The button is hidden when there is just
				// one entry, so with one entry this case is not reachable.
				index = index == 0 ? 1 : 0;
				adapterData.clear();
				for(LineStationInfo station : lineInfos.get(index).getStations()){
					adapterData.add(station.getStationName());
				}
				resultAdapter.notifyDataSetChanged();
				if(tvExtra.getVisibility() == View.VISIBLE){
					tvExtra.setText(getExtra(lineInfos.get(index).getLineInfo()));
				}
				break;
			case R.id.btn_sms:
				
				// The direction is the name of the current direction's last station. adapterData
				// is appended through List.toString, giving text such as "[A, B, C]".
				String message = "线路号：" + lineName + "\n开往方向：" 
						+ lineInfos.get(index).getStations()							// btnChange改变
							.get(lineInfos.get(index).getStations().size() - 1)
							.getStationName()
						+ "\n经过的站点：" + adapterData;
				
				// smsto: with no number opens a messaging app with the body prefilled and the
				// recipient left for the user to choose.
				Uri smsToUri = Uri.parse("smsto:");
				Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra("sms_body", message);
				startActivity(mIntent);
				break;
			case R.id.btn_save:
				// A toggle. The else branch covers both an already collected line and an empty
				// lineResult: it removes any matching record and sets the icon back to normal.
				if(!collectIssaved(lineName) && !TextUtils.isEmpty(lineResult)){
					CollectLineInfo lineCollectInfo = new CollectLineInfo();
					lineCollectInfo.setLineName(lineName);
					lineCollectInfo.setLineResult(lineResult);
					finalDb.save(lineCollectInfo);
					btnSave.setImageResource(R.drawable.btn_save_press);
					showShortToast("收藏成功");
				}else{
					collectDelete(lineName);
					showShortToast("取消收藏");
					btnSave.setImageResource(R.drawable.btn_save_nor);
				}
				break;
			case R.id.btn_map:
				Intent intent = new Intent(LineResultActivity.this, MapDisplayActivity.class);
				intent.putExtra("line", lineName);
				// The map receives the route's point list, the station names, and a station
				// coordinate list built below in the same order as those names.
				intent.putParcelableArrayListExtra("latlon", 
						(ArrayList<? extends Parcelable>) lineInfos.get(index).getPoints());
				intent.putStringArrayListExtra("station", (ArrayList<String>) adapterData);
				
				ArrayList<LonLatInfo> lineLonLat_station = new ArrayList<LonLatInfo>();
				
				for(LineStationInfo lineStationInfo : lineInfos.get(index).getStations()){
					LonLatInfo lonLatInfo = new LonLatInfo();
					lonLatInfo.setLat(lineStationInfo.getLat());
					lonLatInfo.setLng(lineStationInfo.getLng());
					lineLonLat_station.add(lonLatInfo);
				}
				
				intent.putParcelableArrayListExtra("latlon_station", lineLonLat_station);
				intent.putExtra("flag", 1);
				startActivityForResult(intent, 0);
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BusWaitInfo busWaitInfo = new BusWaitInfo();
		busWaitInfo.setIsUpDown(lineInfos.get(index).getIsUpDown());
		busWaitInfo.setLinename(lineName);
		busWaitInfo.setStationName(adapterData.get(position));
		// Station numbers are 1-based: tapping the third row sends stationNum 3.
		busWaitInfo.setStationNum(position + 1);
		busWaitInfo.setLineStationInfos(lineInfos.get(index).getStations());
		busWaitInfo.setLatInfos(lineInfos.get(index).getPoints());
		Intent intent = new Intent(context, BusWaitResultActivity.class);
		// The whole BusWaitInfo travels to the next screen as one JSON string under "data".
		intent.putExtra("data", new Gson().toJson(busWaitInfo));
		startActivity(intent);
	}

}
