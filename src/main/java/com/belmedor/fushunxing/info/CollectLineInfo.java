/*
 * Holds one saved line entry: an id, the line name and a result string.
 */
package com.belmedor.fushunxing.info;

public class CollectLineInfo {
	private int id;
	private String lineName;
	private String lineResult;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLineResult() {
		return lineResult;
	}

	public void setLineResult(String lineResult) {
		this.lineResult = lineResult;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}
	
	
}
