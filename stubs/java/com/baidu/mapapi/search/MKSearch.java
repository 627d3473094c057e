// Stand-in for the Baidu map SDK's MKSearch (geocoding server stand-in): a reverse geocode
// answers on the main thread with an address formed from the point's coordinates.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Locale;

public class MKSearch {
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int reverseGeocode(GeoPoint pt) {
		final MKAddrInfo info = new MKAddrInfo();
		info.type = MKAddrInfo.MK_REVERSEGEOCODE;
		info.strAddr = String.format(Locale.US, "纬度%.6f,经度%.6f", pt.getLatitudeE6() / 1e6, pt.getLongitudeE6() / 1e6);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}
}
