// Stand-in for the Baidu map SDK's BMapManager: no key is made or checked.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	/**
	 * The listener is never called here, unlike the SDK, which reports network and key-check
	 * results to it.
	 */
	public boolean init(MKGeneralListener listener) {
		return true;
	}
}
