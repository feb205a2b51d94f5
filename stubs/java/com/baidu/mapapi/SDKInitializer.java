// Stand-in for the Baidu map SDK's SDKInitializer (the SDK is served by no registry): initialize
// only remembers the context; the two error broadcasts are never sent.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static final String SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR = "com.baidu.mapapi.PERMISSION_CHECK_ERROR";
	public static final String SDK_BROADTCAST_ACTION_STRING_NETWORK_ERROR = "com.baidu.mapapi.NETWORK_ERROR";

	static Context sContext;

	public static void initialize(Context context) {
		sContext = context;
	}
}
