// Stand-in for the Baidu map SDK's CoordinateConvert: WGS-84 -> GCJ-02 -> BD-09 with the public formulas.
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CoordinateConvert {
	private static final double A = 6378245.0, EE = 0.00669342162296594323, XPI = Math.PI * 3000.0 / 180.0;

	public static GeoPoint fromWgs84ToBaidu(GeoPoint p) {
		double lat = p.getLatitudeE6() / 1e6, lng = p.getLongitudeE6() / 1e6;
		// WGS-84 -> GCJ-02
		double x = lng - 105.0, y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double rad = lat / 180.0 * Math.PI;
		double magic = 1 - EE * Math.sin(rad) * Math.sin(rad);
		double sqrtMagic = Math.sqrt(magic);
		double gLat = lat + dLat * 180.0 / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		double gLng = lng + dLng * 180.0 / (A / sqrtMagic * Math.cos(rad) * Math.PI);
		// GCJ-02 -> BD-09
		double z = Math.sqrt(gLng * gLng + gLat * gLat) + 0.00002 * Math.sin(gLat * XPI);
		double theta = Math.atan2(gLat, gLng) + 0.000003 * Math.cos(gLng * XPI);
		return new GeoPoint((int) Math.round((z * Math.sin(theta) + 0.006) * 1e6),
				(int) Math.round((z * Math.cos(theta) + 0.0065) * 1e6));
	}
}
