package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for AMap's location fix (the old location API is served by no version): a device fix
 * from android.location with the address fields the geocoder gave for it.
 */
public class AMapLocation extends Location {
	private final AMapLocException mException = new AMapLocException();
	private String mProvince;
	private String mCity;
	private String mDistrict;
	private String mRoad;

	public AMapLocation(Location location) {
		super(location);
	}

	public AMapLocException getAMapException() {
		return mException;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public String getRoad() {
		return mRoad;
	}

	void setAddress(String province, String city, String district, String road) {
		mProvince = province;
		mCity = city;
		mDistrict = district;
		mRoad = road;
	}
}
