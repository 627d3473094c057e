// Stand-in for the Baidu location SDK's LocationClient: reads Android's last known location
// (GPS, then network), converts it to BD-09 for "bd09ll", and reports it on the main thread
// every scan span until stop(). No fix, no call.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private final Runnable tick = new Runnable() {
		public void run() {
			deliver();
			// Any positive span repeats here, even one below 1000 ms, for which the Baidu SDK
			// locates only once.
			if (started && option.scanSpan > 0) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(tick);
		}
	}

	public void requestLocation() {
		if (started) {
			handler.post(new Runnable() {
				public void run() {
					deliver();
				}
			});
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	private void deliver() {
		Location l = null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (option.openGps) {
				l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (l == null) {
				l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			// no location permission: no fix
		}
		if (l == null) {
			return;
		}
		double lat = l.getLatitude(), lng = l.getLongitude();
		// Only "bd09ll" is converted here; any other type, "gcj02" included, gets the raw WGS-84
		// fix, unlike the SDK.
		if ("bd09ll".equals(option.coorType)) {
			GeoPoint p = CoordinateConvert.fromWgs84ToBaidu(
					new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lng * 1e6)));
			lat = p.getLatitudeE6() / 1e6;
			lng = p.getLongitudeE6() / 1e6;
		}
		BDLocation location = new BDLocation(lat, lng, l.getAccuracy(), l.getBearing());
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
