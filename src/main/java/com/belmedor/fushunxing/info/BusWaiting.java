/*
 * Holds a waiting message and a list of BusState entries, exposed through getters only.
 */
package com.belmedor.fushunxing.info;

import java.util.List;

/**
 * 候车信息: 提示文字和线路上的车辆
 */
public class BusWaiting {
	private String message;
	private List<BusState> bus;

	public String getMessage() {
		return message;
	}
	public List<BusState> getBus() {
		return bus;
	}
}
