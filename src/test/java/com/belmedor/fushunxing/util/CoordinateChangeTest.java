/*
 * Checks, for every station in the server's data, that CoordinateChange.baiduChangeGPS brings the
 * station's BD-09 point back close to its WGS-84 place.
 */
package com.belmedor.fushunxing.util;

import static org.junit.Assert.assertTrue;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.belmedor.fushunxing.AppTestBase;
import com.belmedor.fushunxing.info.LonLatInfo;

import org.junit.Test;

import busserver.Data;
import busserver.Data.Station;

public class CoordinateChangeTest extends AppTestBase {

	/**
	 * baiduChangeGPS takes a station's BD-09 point back near its WGS-84 place: the one-step inverse leaves
	 * some tens of metres (the BD-09 terms vary fast) of a shift over a kilometre, so at most 1/40 of it.
	 */
	@Test
	public void baiduChangeGpsInvertsConversion() {
		for (Station s : server.data.stations) {
			GeoPoint baidu = bd09(s);
			LonLatInfo gps = CoordinateChange.baiduChangeGPS(baidu);
			double off = Data.distance(s.lat, s.lng, Double.parseDouble(gps.getLat()), Double.parseDouble(gps.getLng()));
			// shift is the distance between a station and its BD-09 coordinates read as plain
			// degrees; e.g. a shift of 800 m allows an error under 20 m.
			double shift = Data.distance(s.lat, s.lng, baidu.getLatitudeE6() / 1e6, baidu.getLongitudeE6() / 1e6);
			assertTrue(s.name + " " + off, off < shift / 40);
		}
	}
}
