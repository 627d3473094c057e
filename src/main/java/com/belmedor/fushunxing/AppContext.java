/*
 * Holds process-wide state for the app: the last located position and its address, the map manager
 * that the map screens create on demand, and the image loader. The image loader is set up once
 * when the process starts, so every screen can use it without setting it up again.
 */
package com.belmedor.fushunxing;

import android.app.Application;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.LocationData;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class AppContext extends Application {
	/** 当前位置 (BD-09), 未定位时为null */
	public static GeoPoint geoPoint;
	/** 抚顺市中心 (BD-09) */
	public static GeoPoint defaultpoint = new GeoPoint(41888504, 123962136);

	public BMapManager mBMapManager;
	/** 当前位置地址 */
	public String strAddr;
	public LocationData locData;
	public ImageLoader imageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * The map screens pass this to BMapManager.init. It only logs the network and permission error
	 * codes it receives.
	 */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			Log.d("AppContext", "网络状态:" + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.d("AppContext", "授权状态:" + iError);
		}
	}
}
