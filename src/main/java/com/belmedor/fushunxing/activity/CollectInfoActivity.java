/*
 * Lists saved favourite lines or stations from the FinalDb local database. The "flag" intent extra
 * chooses which: 1, the default, for lines and 2 for stations. The list is reloaded in onResume,
 * so changes made elsewhere show on return. A tap opens the line or station result screen with the
 * saved data. A long press asks for confirmation, deletes the row, queries the database again and
 * replaces the adapter.
 */
package com.belmedor.fushunxing.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.fushunxing.adapter.CollectLineInfoAdapter;
import com.belmedor.fushunxing.adapter.CollectStationInfoAdapter;
import com.belmedor.fushunxing.base.BaseActivity;
import com.belmedor.fushunxing.base.BaseDialog;
import com.belmedor.fushunxing.info.CollectLineInfo;
import com.belmedor.fushunxing.info.CollectStationInfo;
import com.belmedor.fushunxing.info.StationInfo;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class CollectInfoActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	/**
	 * Selects the list: 1 for lines, 2 for stations; it sets the title, the query and the tap
	 * target.
	 */
	private int flag;
	private ListView listview;
	private Button btnBack;
	private TextView tv_title;
	/**
	 * Only the list that matches flag is filled; list positions index directly into it.
	 */
	private List<CollectLineInfo> lineCollectInfoList;
	private List<CollectStationInfo> stationCollectInfoList;
	private Context context;
	/**
	 * Kept so that taps are ignored while the delete prompt is showing.
	 */
	private BaseDialog dialog;//长按删除Dialog
	private FinalDb finalDb;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		context=this;
		super.onCreate(savedInstanceState);
		finalDb=FinalDb.create(this);
		setContentView(R.layout.activity_collectinfo);
		
		// Without the extra, the screen defaults to line favourites.
		flag=getIntent().getIntExtra("flag", 1);
		
		getViews();
		initEvent();
	}
	
	private void initEvent() {
		tv_title.setText(flag==1?"线路收藏":"站点收藏");
		btnBack.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		
			// Loading happens here rather than in onCreate, so each return to the screen re-reads
			// the database.
			initData();
	}
	@Override
	protected void onPause() {
		super.onPause();
	};
	
	
	private void initData() {
		switch(flag){
		case 1:
			//获取所有线路收藏
			lineCollectInfoList=finalDb.findAll(CollectLineInfo.class);
			CollectLineInfoAdapter collectLineInfoAdapter=new CollectLineInfoAdapter(lineCollectInfoList,context);
			listview.setAdapter(collectLineInfoAdapter);
			break;
		case 2:
			//获取所有站点收藏
			stationCollectInfoList=finalDb.findAll(CollectStationInfo.class);
			CollectStationInfoAdapter collectStationInfoAdapter=new CollectStationInfoAdapter(stationCollectInfoList,context);
			listview.setAdapter(collectStationInfoAdapter);
			break;
		}
	}

	public void onBackPressed() {
		finish();
	};
	
	private void getViews(){
		btnBack=(Button) findViewById(R.id.btn_back);
		listview=(ListView) findViewById(R.id.listView_result);
		tv_title=(TextView) findViewById(R.id.tv_title);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(dialog!=null&&dialog.isShowing()){
			return;
		}
		//查看线路或站点详情
		Intent intent=null;
		switch(flag){
		case 1:
				//点击查看线路详情
				intent=new Intent(context,LineResultActivity.class);
				CollectLineInfo lineCollectInfo=lineCollectInfoList.get(position);
				// Spaces are stripped from the saved name, so "1 路" is sent as "1路"; the stored
				// result is passed unchanged.
				intent.putExtra("lineName", lineCollectInfo.getLineName().replaceAll(" ", ""));
				intent.putExtra("lineResult", lineCollectInfo.getLineResult());
			break;
		case 2:
				//点击查看站点详情
				intent=new Intent(context,StationResultActivity.class);
				CollectStationInfo stationCollectInfo=stationCollectInfoList.get(position);
				
				//从收藏中取得StationInfo信息
				StationInfo stationInfo=new StationInfo();
				stationInfo.setLat(stationCollectInfo.getLat());
				stationInfo.setLng(stationCollectInfo.getLng());
				stationInfo.setPassLine(stationCollectInfo.getPassLines());
				stationInfo.setStationId(stationCollectInfo.getStationId());
				stationInfo.setStationName(stationCollectInfo.getStationName());
				
				
				intent.putExtra("stationinfo", new Gson().toJson(stationInfo));
			break;
		}
		startActivity(intent);
	
	
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// 长按删除此项
		dialog = BaseDialog.getDialog(context, "提示", "是否删除此收藏?", "确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch(flag){
						case 1:
							// The row is deleted, then the whole table is queried again, so the
							// list and positions match the database rather than an edited copy.
							finalDb.delete(lineCollectInfoList.get(position));
							lineCollectInfoList=finalDb.findAll(CollectLineInfo.class);
							CollectLineInfoAdapter collectLineInfoAdapter=new CollectLineInfoAdapter(lineCollectInfoList,context);
							listview.setAdapter(collectLineInfoAdapter);
							break;
						case 2:
							finalDb.delete(stationCollectInfoList.get(position));
							stationCollectInfoList=finalDb.findAll(CollectStationInfo.class);
							CollectStationInfoAdapter collectStationInfoAdapter=new CollectStationInfoAdapter(stationCollectInfoList,context);
							listview.setAdapter(collectStationInfoAdapter);
							break;
						}
					}
				}, "取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
		// Returns false, so the long press is not marked consumed; while the dialog is showing,
		// onItemClick returns early.
		return false;
	}

	

}
