// Stand-in for the Baidu map SDK's BaiduMapOptions: the initial status of a MapView.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
	MapStatus status;

	public BaiduMapOptions mapStatus(MapStatus status) {
		this.status = status;
		return this;
	}
}
