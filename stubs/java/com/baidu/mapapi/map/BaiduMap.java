// Stand-in for the Baidu map SDK's BaiduMap: keeps the map's state (location layer flag, map type,
// status of target and zoom, overlays) so the screen's calls can be seen; it draws nothing.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	private boolean mMyLocationEnabled;
	private int mMapType = MAP_TYPE_NORMAL;
	private MapStatus mStatus = new MapStatus(null, 12f);
	private MyLocationConfiguration mLocationConfig;
	private final List<OverlayOptions> mOverlays = new ArrayList<OverlayOptions>();

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	void setStatus(MapStatus status) {
		mStatus = status;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mStatus = update.applyTo(mStatus);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration config) {
		mLocationConfig = config;
	}

	public void addOverlay(OverlayOptions options) {
		mOverlays.add(options);
	}

	public List<OverlayOptions> getOverlays() {
		return mOverlays;
	}

	public void clear() {
		mOverlays.clear();
	}
}
