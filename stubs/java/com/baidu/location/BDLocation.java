// Stand-in for the Baidu location SDK's BDLocation: one position fix with its street address and
// nearby places (a mutable list, the app inserts into it).
package com.baidu.location;

import java.util.List;

public class BDLocation {
	private double mLatitude;
	private double mLongitude;
	private String mAddrStr;
	private List<Poi> mPoiList;

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	public String getAddrStr() {
		return mAddrStr;
	}

	public void setAddrStr(String addrStr) {
		mAddrStr = addrStr;
	}

	public List<Poi> getPoiList() {
		return mPoiList;
	}

	public void setPoiList(List<Poi> poiList) {
		mPoiList = poiList;
	}
}
