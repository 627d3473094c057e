/*
 * Carries one transfer scheme for BusChangeAdapter to read. It has getters only, so nothing shown
 * here sets its fields.
 */
package com.belmedor.fushunxing.info;

import java.util.List;

/**
 * 换乘方案: lines 如"1路→5路", transfers 换乘次数, stations 乘坐站数, steps 每段乘车说明
 */
public class BusChangeScheme {
	private String lines;
	private int transfers;
	private int stations;
	private List<String> steps;

	public String getLines() {
		return lines;
	}
	public int getTransfers() {
		return transfers;
	}
	public int getStations() {
		return stations;
	}
	public List<String> getSteps() {
		return steps;
	}
}
