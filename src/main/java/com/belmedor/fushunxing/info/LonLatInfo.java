/*
 * Text latitude/longitude pair that Android can flatten into a Parcel, so it can travel inside an
 * Intent or Bundle.
 */
package com.belmedor.fushunxing.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 经纬度 (文字形式), 可放入Intent
 */
public class LonLatInfo implements Parcelable {
	private String lat;
	private String lng;

	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is the contract: lat goes first, then lng, and createFromParcel reads them
		// back in that same order, so swapping either side swaps the coordinates.
		dest.writeString(lat);
		dest.writeString(lng);
	}

	/**
	 * Android finds CREATOR by this exact static field name to rebuild instances; newArray only
	 * allocates an array of nulls.
	 */
	public static final Parcelable.Creator<LonLatInfo> CREATOR = new Parcelable.Creator<LonLatInfo>() {
		@Override
		public LonLatInfo createFromParcel(Parcel source) {
			LonLatInfo info = new LonLatInfo();
			info.lat = source.readString();
			info.lng = source.readString();
			return info;
		}

		@Override
		public LonLatInfo[] newArray(int size) {
			return new LonLatInfo[size];
		}
	};
}
