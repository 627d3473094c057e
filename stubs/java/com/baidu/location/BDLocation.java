// Stand-in for the Baidu location SDK's BDLocation: one fix.
package com.baidu.location;

public class BDLocation {
	private final double latitude, longitude;
	private final float radius, derect;

	/**
	 * Holds only these four values; the SDK's BDLocation also gives time, altitude and address.
	 */
	public BDLocation(double latitude, double longitude, float radius, float derect) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.derect = derect;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getDerect() {
		return derect;
	}
}
