// Stand-in for the Baidu map SDK's MKOfflineMap (offline-map server stand-in): a small city
// table of its own; a download reports TYPE_DOWNLOAD_UPDATE on the main thread with the ratio
// rising to 100.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {
	public static final int TYPE_NEW_OFFLINE = 0;
	public static final int TYPE_DOWNLOAD_UPDATE = 6;
	/**
	 * This stub knows only these five cities, so searchCity and start find no others, unlike the
	 * SDK's full offline city list.
	 */
	private static final String[] CITIES = { "北京市", "上海市", "沈阳市", "大连市", "抚顺市" };
	private static final int[] IDS = { 131, 289, 58, 167, 184 };

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<Integer, MKOLUpdateElement> local = new LinkedHashMap<Integer, MKOLUpdateElement>();
	private final Map<Integer, Runnable> running = new LinkedHashMap<Integer, Runnable>();
	private MKOfflineMapListener listener;

	public boolean init(MapController controller, MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	public ArrayList<MKOLSearchRecord> searchCity(String name) {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (int i = 0; i < CITIES.length; i++) {
			if (CITIES[i].contains(name)) {
				MKOLSearchRecord r = new MKOLSearchRecord();
				r.cityID = IDS[i];
				list.add(r);
			}
		}
		return list;
	}

	public boolean start(final int cityID) {
		int i = 0;
		while (i < IDS.length && IDS[i] != cityID) {
			i++;
		}
		if (i == IDS.length) {
			return false;
		}
		MKOLUpdateElement e = local.get(cityID);
		if (e == null) {
			e = new MKOLUpdateElement();
			e.cityName = CITIES[i];
			local.put(cityID, e);
		} else if (e.ratio == 100) {
			e.ratio = 0;
		}
		pause(cityID);
		final MKOLUpdateElement el = e;
		// Nothing is downloaded here: the ratio rises by 20 every 100 ms until it reaches 100,
		// whereas the SDK fetches the map data over the network.
		Runnable step = new Runnable() {
			public void run() {
				el.ratio = Math.min(100, el.ratio + 20);
				if (el.ratio < 100) {
					handler.postDelayed(this, 100);
				} else {
					running.remove(cityID);
				}
				listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
			}
		};
		running.put(cityID, step);
		handler.postDelayed(step, 100);
		return true;
	}

	public boolean pause(int cityID) {
		Runnable step = running.remove(cityID);
		if (step != null) {
			handler.removeCallbacks(step);
		}
		return step != null;
	}

	public boolean remove(int cityID) {
		pause(cityID);
		return local.remove(cityID) != null;
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		return local.get(cityID);
	}

	// what was downloaded (also partly), null when nothing
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		return local.isEmpty() ? null : new ArrayList<MKOLUpdateElement>(local.values());
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		running.clear();
	}
}
