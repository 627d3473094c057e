/*
 * Shows live waiting status for one bus line and station, which arrive as JSON in the intent, and
 * polls the server every 15 seconds through a Handler loop. onCreate reads the intent data in
 * init, binds the station list adapter, then sends message 0. Each message 0 calls getBusState,
 * plus getAwayStations until a detour reply has arrived. Every outcome of the bus request queues
 * message 0 again after 15 seconds while the handler is non-null. While the app is in the
 * background the loop skips the request and waits another 15 seconds. Replies update the adapter
 * and the status text and are broadcast to other screens; header buttons refresh, open the map or
 * save the query locally.
 */
package com.belmedor.fushunxing.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.fushunxing.adapter.BusWaitResultAdapter;
import com.belmedor.fushunxing.base.BaseActivity;
import com.belmedor.fushunxing.info.BusWaitInfo;
import com.belmedor.fushunxing.info.BusWaiting;
import com.belmedor.fushunxing.info.LonLatInfo;
import com.belmedor.fushunxing.info.RaoXing;
import com.belmedor.fushunxing.info.SpecialLineInfo;
import com.belmedor.fushunxing.util.AppUtil;
import com.belmedor.fushunxing.util.BusWaitDB;
import com.belmedor.fushunxing.util.Constants;
import com.belmedor.fushunxing.util.NetworkCheck;
import com.belmedor.fushunxing.util.ServerURL;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 查询候车结果
 *
 */
@SuppressLint("HandlerLeak")
public class BusWaitResultActivity extends BaseActivity implements View.OnClickListener{


	private ListView listView_result;
	private Button btnBack;
	private ImageView btnRefresh,btnAdd;
	private String lineName;
	private BusWaitInfo busWaitInfo;
	private BusWaitResultAdapter busWaitResultAdapter;
	private TextView textView1,tv_top;
	private BusWaiting busWaiting;
	/**
	 * True until the first reply, success or failure, has scrolled the list to the station; after
	 * that, polls leave the scroll position alone.
	 */
	private boolean firstTag=true;
	private Button btnMap;
	/**
	 * Becomes true once any detour reply has been received, so later polls and refresh taps stop
	 * requesting it.
	 */
	private boolean getAwayStations=false;
	private ProgressBar progressBar;
	/**
	 * True while a bus-state request is in flight; getBusState does nothing while it is set, so a
	 * refresh tap cannot overlap a poll.
	 */
	boolean flag=false;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buswait_result);
		
		getViews();
		init();
		handler.sendEmptyMessage(0);
		
		
	}
	/**
	 * Message 0 drives polling. init passes this handler to SpecialLineInfo.getSpecialLine when
	 * the special-line list is empty, and message 1 repeats init's marker check.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(!AppUtil.isApplicationBroughtToBackground(context)){
					getBusState();
					if(!getAwayStations){
						getAwayStations();
					}
				}else{
					// No request is made in the background, but the loop stays alive and checks
					// again in 15 seconds.
					handler.sendEmptyMessageDelayed(0, 15*1000);
				}
				break;
				case 1:
					// The line name is compared with "路" removed, so "12路" is looked up as "12".
					if(SpecialLineInfo.specialLine.contains(lineName.replace("路", ""))){
						findViewById(R.id.line_point).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.line_point).setVisibility(View.GONE);
					}
					break;
			}
		};
	};
	
	protected void onResume() {
		super.onResume();
		
	};
	
	protected void onPause() {
		super.onPause();
	};
	protected void onDestroy() {
		super.onDestroy();
		// Pending polls are dropped and the handler is nulled; callbacks check for null before
		// re-queuing, so a reply arriving after destroy does not restart the loop.
		handler.removeMessages(0);
		handler=null;
		firstTag=true;
	}
	
	private void getViews(){
		listView_result=(ListView) findViewById(R.id.listView_result);
		btnBack=(Button) findViewById(R.id.btn_back);
		btnRefresh=(ImageView) findViewById(R.id.btn_refresh);
		btnAdd = (ImageView) findViewById(R.id.btn_add);
		btnMap=(Button) findViewById(R.id.btn_map);
		textView1=(TextView) findViewById(R.id.textView1);
		tv_top=(TextView) findViewById(R.id.tv_top);
		progressBar=(ProgressBar) findViewById(R.id.progressBar);
		
	}
	
	private void init( ){
		// The "data" extra must hold BusWaitInfo JSON. The name is trimmed and upper-cased, so "
		// k1 " becomes "K1", and that form goes to the server and the adapter.
		busWaitInfo=new Gson().fromJson(getIntent().getStringExtra("data"), BusWaitInfo.class);
		lineName = busWaitInfo.getLinename().trim().toUpperCase();
		tv_top.setText(lineName);
		
		if(SpecialLineInfo.specialLine.contains(lineName.replace("路", ""))){
			findViewById(R.id.line_point).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.line_point).setVisibility(View.GONE);
		}

		busWaitResultAdapter=new BusWaitResultAdapter(busWaitInfo.getLineStationInfos(),busWaitInfo, BusWaitResultActivity.this);
		listView_result.setAdapter(busWaitResultAdapter);
		btnBack.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		btnMap.setOnClickListener(this);
		btnAdd.setVisibility(View.VISIBLE);
		btnAdd.setOnClickListener(this);


		// The special-line list is static and shared, so it is fetched only while still empty.
		if(SpecialLineInfo.specialLine.size()==0){
			SpecialLineInfo.getSpecialLine(context, handler);
		}
		
	}//初始化结束
	

	
	/**
	 * 请求候车信息
	 */
	@SuppressWarnings("unchecked")
	public void getBusState(){
		
		if(!flag){
			AjaxParams params=new AjaxParams();
			// Numbers are sent as strings through the +"" concatenation.
			params.put("stationNum", busWaitInfo.getStationNum()+"");
			params.put("lineName", lineName);
			params.put("isUpDown", busWaitInfo.getIsUpDown()+"");
			//请求候车信息
			NetworkCheck.getFinalHttp(context).post(ServerURL.url_getBusWaiting,params, new AjaxCallBack<Object>() {
				
				@Override
				public void onStart() {
					super.onStart();
					flag=true;
					progressBar.setVisibility(View.VISIBLE);
				}
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					progressBar.setVisibility(View.INVISIBLE);
					flag=false;
					
					// These early exits queue the next poll too, so the loop goes on.
					if(TextUtils.isEmpty(t.toString())){
						// An empty body means no vehicle has entered service yet; the status says
						// so and the poll is re-queued.
						textView1.setText("车辆未进场,请等待");
						if(handler!=null){
							handler.removeMessages(0);
							handler.sendEmptyMessageDelayed(0, 15*1000);
						}
					}else{
					
					try {
						busWaiting=new Gson().fromJson(t.toString(), BusWaiting.class);
					} catch (Exception e) {
						textView1.setText("车辆未进场,请等待");
						if(handler!=null){
							handler.removeMessages(0);
							handler.sendEmptyMessageDelayed(0, 15*1000);
						}
						return;
					}
					System.out.println("候车信息:"+t.toString());
					// An empty message shows a placeholder but does not stop the bus list and
					// broadcast below.
					if (TextUtils.isEmpty(busWaiting.getMessage())) {
						textView1.setText("暂无候车信息");
					}else{
						// Server line breaks are dropped and one is put after each ";", with
						// spaces removed; for example "a; b;" becomes "a;\nb;\n", and the next
						// step trims it to "a;\nb;".
						String message=busWaiting.getMessage().replace("\n", "").replace(";", ";\n").replace(" ", "");
						//去除最后的换行符
						if(message.endsWith("\n")){
							message=message.substring(0,message.lastIndexOf("\n"));
						};
						textView1.setText(message);
					}
					
					if(firstTag){
						initselection();
						firstTag=false;
					}
							
					// The same bus list drives the adapter and, as JSON, the broadcast that other
					// screens receive.
					busWaitResultAdapter.setBusStateList(busWaiting.getBus(), lineName);
					//发送广播更新车辆信息
					Intent busstateIntent=new Intent(Constants.busstateupdateBroadcast);
					busstateIntent.putExtra("busstatelist", new Gson().toJson(busWaiting.getBus()));
					sendBroadcast(busstateIntent);
					if(handler!=null){
						handler.removeMessages(0);
						handler.sendEmptyMessageDelayed(0, 15*1000);
					}
				}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					progressBar.setVisibility(View.INVISIBLE);
					flag=false;
					textView1.setText("网络连接错误");
					// Passing null clears bus markers, so stale positions are not shown after a
					// failed request.
					busWaitResultAdapter.setBusStateList(null, lineName);
					//请求失败时设置显示
					if(firstTag){
						initselection();
						firstTag=false;
					}
					if(handler!=null){
							handler.removeMessages(0);
							handler.sendEmptyMessageDelayed(0, 15*1000);
						}
				}
			});
		}
		
	}
	/**
	 * 绕行
	 */
	public void getAwayStations(){
		//请求绕行信息
		AjaxParams params=new AjaxParams();
		params.put("lineName", lineName);
		params.put("isUpDown", busWaitInfo.getIsUpDown()+"");
		NetworkCheck.getFinalHttp(context).post(ServerURL.url_getAway,params, new AjaxCallBack<Object>() {
			
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(Object t) {
				// The flag is set before parsing, so an empty or unparsable reply also ends detour
				// requests.
				getAwayStations=true;
				 
				List<RaoXing> raoxingList;
				try {
					raoxingList = new Gson().fromJson(t.toString(), new TypeToken<List<RaoXing>>(){}.getType());
				} catch (Exception e1) {
					return;
				}
				// An empty body parses to null: no detour.
				if(raoxingList!=null&&raoxingList.size()>0){
					showShortToast("点击绕行站点查看绕行原因");
					busWaitResultAdapter.setRaoxingList(raoxingList);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
	/**
	 * 将列表滚动到当前站点附近
	 */
	protected void initselection() {
		// Posted so the child count is read after the list has laid out its rows.
		listView_result.post(new Runnable() {
			@Override
			public void run() {
				int z =0;
				// The station is placed near the bottom of the visible rows. With station 10 and 8
				// visible rows, 10 ≥ 6 gives z = 4; with station 3, 3 < 6 leaves z = 0, the top.
				if(busWaitInfo.getStationNum()>=listView_result.getChildCount()-2){
					z = busWaitInfo.getStationNum()-listView_result.getChildCount()+2;
				}
				 listView_result.setSelection(z);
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
			// Refresh scrolls back to the station first; the request itself is skipped if one is
			// already in flight.
			initselection();
			getBusState();
			if(!getAwayStations){
				getAwayStations();
			}
			break;
		case R.id.btn_map://查询线路全部停靠站点
			// Station names and coordinates are built as parallel lists in station order, separate
			// from the line path taken from getLatInfos.
			List<String> lineStation=new ArrayList<String>();
			List<LonLatInfo> lineLonLat=busWaitInfo.getLatInfos();
			List<LonLatInfo> lineLonLat_station=new ArrayList<LonLatInfo>();
			for (int i = 0; i < busWaitInfo.getLineStationInfos().size(); i++) {
				lineStation.add(busWaitInfo.getLineStationInfos().get(i).getStationName());
				LonLatInfo lonlatInfo=new LonLatInfo();
				lonlatInfo.setLat(busWaitInfo.getLineStationInfos().get(i).getLat());
				lonlatInfo.setLng(busWaitInfo.getLineStationInfos().get(i).getLng());
				lineLonLat_station.add(lonlatInfo);
			}
			// Without path points the map is not opened.
			if(lineLonLat==null||(lineLonLat!=null&&lineLonLat.size()<1)){
				showShortToast("线路数据为空");
				return;
			}
			Intent intent=new Intent(context,MapDisplayActivity.class);
			intent.putExtra("line", this.lineName);
			intent.putExtra("currentstationnum", busWaitInfo.getStationNum().intValue());
			intent.putParcelableArrayListExtra("latlon", (ArrayList<LonLatInfo>) lineLonLat);
			intent.putStringArrayListExtra("station", (ArrayList<String>) lineStation);
			intent.putParcelableArrayListExtra("latlon_station", (ArrayList<LonLatInfo>) lineLonLat_station);
			// If no reply has succeeded yet, this serialises null.
			intent.putExtra("busstatelist", new Gson().toJson(busWaiting==null?null:busWaiting.getBus()));
			intent.putExtra("flag", 0);
			startActivity(intent);
			break;
		case R.id.btn_add:
			BusWaitDB db = new BusWaitDB(context);
			// A query already saved only shows a notice; a new save broadcasts an update tagged
			// for busWaitFragment.
			if(db.isSaved(busWaitInfo)){
				showShortToast("已添加");
			}else {
				db.save(busWaitInfo);
				showShortToast("添加成功");
				Intent updateIntent =new Intent(Constants.updateBroadcast);
				updateIntent.putExtra("fragmenttag", "busWaitFragment");
				context.sendBroadcast(updateIntent);

			}
			break;
		}
	
	}

	
	
	
	
}
