/*
 * Hosts the app's four tabs and keeps shared location state in the application object. onCreate
 * registers a receiver for tab-switch and full-screen broadcasts and turns on stored reminder
 * alarms. It starts the get-off reminder service when an enabled get-off alarm exists, makes sure
 * the shared map manager exists and builds the tabs. It then starts location tracking and an
 * update check. Each location fix is stored in the application and sent for reverse geocoding,
 * whose address fills the header label and the application's strAddr. The bottom radio group and
 * the broadcast receiver both drive the same TabHost, so their tab indexes must match.
 */
package com.belmedor.fushunxing.activity;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.belmedor.fushunxing.AppContext;
import com.belmedor.fushunxing.base.ActivityStackControlUtil;
import com.belmedor.fushunxing.base.BaseDialog;
import com.belmedor.fushunxing.info.AlarmGetoffInfo;
import com.belmedor.fushunxing.info.UpdateInfo;
import com.belmedor.fushunxing.service.AlarmGetonService;
import com.belmedor.fushunxing.util.AppUtil;
import com.belmedor.fushunxing.util.Constants;
import com.belmedor.fushunxing.util.NetworkCheck;
import com.belmedor.fushunxing.util.ServerURL;

import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxCallBack;

@SuppressLint("NewApi")
public class MainActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private RadioGroup radioGroup;
	private TabHost tabhost = null;
	private Context context;
	private LocationClient mLocClient;
	/**
	 * Created together with the activity, so it already exists when initMap registers it with the
	 * location client.
	 */
	public MyLocationListener myListener = new MyLocationListener();
	private MKSearch mSearch;
	private TextView textView;
	private AppContext app;
	private Button btnSetting;
	private Button btnTraffic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.getActivityStackControlUtil().addActivity(
				this);
		context = this;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.mainBroadcast);
		intentFilter.addAction(Constants.mainBroadcastFullScreenOff);
		intentFilter.addAction(Constants.mainBroadcastFullScreenOn);
		// Registered early and unregistered in onDestroy. The receiver tells the three actions
		// apart by comparing the action string.
		registerReceiver(receiver, intentFilter);

		// 开启提醒闹钟
		AlarmGetonService.getAlarmManager(context).openAlarms();

		// 启动提醒下车服务
		List<AlarmGetoffInfo> infos = FinalDb.create(this).findAllByWhere(
				AlarmGetoffInfo.class, "alarmSwitch = 'true'");
		// alarmSwitch is matched as the string 'true', so the service intent is sent only when at
		// least one stored get-off alarm is switched on.
		if (infos.size() > 0) {
			context.startService(new Intent(Constants.ALARM_GETOFF_SERVICE_ACTION).setPackage(context.getPackageName()));
		}

		app = (AppContext) this.getApplication();
		setContentView(R.layout.activity_main);

		// The map manager lives on the application, so it is created once and reused. initMap
		// below needs it before MKSearch.init.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
			app.mBMapManager.init(new AppContext.MyGeneralListener());
		}
		
		btnSetting = (Button)findViewById(R.id.btnSetting);
		btnTraffic = (Button)findViewById(R.id.btnTraffic);
		btnSetting.setOnClickListener(this);
		btnTraffic.setOnClickListener(this);
		// Hidden on start; its click handler still opens the traffic screen whenever the button is
		// visible.
		btnTraffic.setVisibility(View.GONE);

		tabhost = (TabHost) findViewById(android.R.id.tabhost);
		textView = (TextView) findViewById(R.id.textView_location);
		tabhost.setup();
		// The order of addTab fixes the indexes 0 to 3 (channel, bus, round, recommend) used by
		// setCurrentTab, the radio group and the "currenttab" extra.
		tabhost.addTab(tabhost.newTabSpec("channel")
				.setIndicator("channel")
				.setContent(new Intent(this, ChannelActivity.class)));
		tabhost.addTab(tabhost.newTabSpec("bus")
				.setIndicator("bus")
				.setContent(new Intent(this, BusQueryActivity.class)));
		tabhost.addTab(tabhost.newTabSpec("round")
				.setIndicator("round")
				.setContent(new Intent(this, RoundActivity.class)));
		tabhost.addTab(tabhost.newTabSpec("recommend")
				.setIndicator("recommend")
				.setContent(new Intent(this, RecommendActivity.class)));

		// Opens on the bus tab, index 1.
		tabhost.setCurrentTab(1);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		initMap();
		updateCheck();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constants.mainBroadcast)) {
				// A missing extra selects tab 0. Checking the matching radio button also fires
				// onCheckedChanged, which sets the same tab again and keeps bar and tabs in step.
				// Values outside 0 to 3 leave the radio bar unchanged.
				int tab = intent.getIntExtra("currenttab", 0);
				tabhost.setCurrentTab(tab);
				switch (tab) {
				case 0:
					radioGroup.check(R.id.main_footbar_channel);
					break;
				case 1:
					radioGroup.check(R.id.main_footbar_bus);
					break;
				case 2:
					radioGroup.check(R.id.main_footbar_around);
					break;
				case 3:
					radioGroup.check(R.id.main_footbar_recommend);
					break;
				default:
					break;
				}
			} else if (intent.getAction().equals(
					Constants.mainBroadcastFullScreenOn)) {
				// Full-screen on hides the header include and the bottom bar. The full-screen-off
				// branch below shows both again.
				findViewById(R.id.include1).setVisibility(View.GONE);
				radioGroup.setVisibility(View.GONE);
			} else if (intent.getAction().equals(
					Constants.mainBroadcastFullScreenOff)) {
				findViewById(R.id.include1).setVisibility(View.VISIBLE);
				radioGroup.setVisibility(View.VISIBLE);
			}
		}
	};

	private void updateCheck(){
		// Posts with no parameters. An empty reply or a parse error shows nothing, and onFailure
		// only calls through to the base class.
		NetworkCheck.getFinalHttp(context).post(ServerURL.url_update, null, new AjaxCallBack(){
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if(!TextUtils.isEmpty(t.toString())){
					try {
						final UpdateInfo updateInfo = new Gson().fromJson(t.toString(), UpdateInfo.class);
						// The installed version name is read from the package manager on each
						// reply.
						PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
						String versionName = info.versionName;
						// Versions compare number by number: "1.10" is above "1.9". A reply
						// without a version offers nothing.
						if(updateInfo != null && updateInfo.getVersion() != null
								&& AppUtil.compareVersion(versionName, updateInfo.getVersion()) < 0){
							// Even a newer version is not offered when its string contains
							// "nothing".
							if(!updateInfo.getVersion().contains("nothing")){
								showUpdateDialog(updateInfo);
							}
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
	
	/**
	 * Confirm dismisses the dialog and opens the reply's link with ACTION_VIEW. Cancel only
	 * dismisses.
	 */
	protected void showUpdateDialog(final UpdateInfo updateInfo) {
    	
    	BaseDialog dialog = BaseDialog.getDialog(context, "版本升级", updateInfo.getDescription(), 
    			"确定", new DialogInterface.OnClickListener() {                 
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setData(Uri.parse(updateInfo.getLink()));
					intent.setAction(Intent.ACTION_VIEW);
					context.startActivity(intent);
				}
			}, "取消", new DialogInterface.OnClickListener() {                 
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
    	
    	dialog.show();
	}

	private void initMap() {
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll asks for coordinates in Baidu's own latitude/longitude system rather than raw GPS
		// values.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A 1000 ms scan span asks for repeated fixes about once a second, each delivered to
		// MyLocationListener.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		mLocClient.requestLocation();
		mSearch = new MKSearch();
		// Needs the manager made in onCreate. Of the listener's callbacks, only onGetAddrResult
		// does any work.
		mSearch.init(app.mBMapManager, new MKSearchListener() {

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// Only reverse-geocoding results update the address label and the stored address.
				if (res.type == MKAddrInfo.MK_REVERSEGEOCODE) {
					// 反地理编码：通过坐标点检索详细地址及周边poi
					textView.setText("当前位置:" + res.strAddr);
					app.strAddr = res.strAddr;
				}
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {

			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result,
					int iError) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {

			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type,
					int error) {

			}

		});
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored, so the application keeps the previous location and address.
			if (location == null) {
				return;
			} else {
				LocationData locData = new LocationData();
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				locData.accuracy = location.getRadius(); // Data是具体地理位置数据
				locData.direction = location.getDerect(); // Data是手机自身的方向数据

				// GeoPoint takes integer microdegrees: latitude 41.88 becomes 41880000, and the
				// int cast truncates any digits beyond six places.
				GeoPoint ptCenter = new GeoPoint(
						(int) (location.getLatitude() * 1e6),
						(int) (location.getLongitude() * 1e6));
				app.locData = locData;
				app.geoPoint = ptCenter;
				// Every fix, about one per second, starts a reverse geocode whose address arrives
				// in onGetAddrResult.
				mSearch.reverseGeocode(ptCenter);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate. Stopping the client ends the repeated fixes and
		// the reverse geocodes they trigger.
		unregisterReceiver(receiver);
		tabhost = null;
		if (mLocClient != null) {
			mLocClient.stop();
		}

		ActivityStackControlUtil.getActivityStackControlUtil().finishActivity(
				this);
	}

	/**
	 * Maps each bottom-bar button to its tab index, following the tab order set in onCreate.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.main_footbar_channel:
			tabhost.setCurrentTab(0);
			break;
		case R.id.main_footbar_bus:
			tabhost.setCurrentTab(1);
			break;
		case R.id.main_footbar_around:
			tabhost.setCurrentTab(2);
			break;
		case R.id.main_footbar_recommend:
			tabhost.setCurrentTab(3);
			break;
		}
	}

	/**
	 * Each button opens its own screen; other view ids are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTraffic:
			startActivity(new Intent(context, TrafficActivity.class));
			break;
		case R.id.btnSetting:
			startActivity(new Intent(context, SettingActivity.class));
			break;
		default:
			break;
		}
	}

}
