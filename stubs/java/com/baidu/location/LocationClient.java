// Stand-in for the Baidu location SDK's LocationClient (a device service): start() hands each
// registered listener one fix on the main thread. The fix comes from system properties:
//   edu345.location      = "latitude,longitude,street address" (default below)
//   edu345.location.pois = nearby place names separated by ';' (default below)
// stop() withdraws a fix not yet delivered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	static final String DEFAULT_LOCATION = "39.9087,116.3975,1 Example Road";
	static final String DEFAULT_POIS = "School Gate;City Library;Central Park";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Runnable mDeliver = new Runnable() {
		@Override
		public void run() {
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners))
				listener.onReceiveLocation(readFix());
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void start() {
		mHandler.removeCallbacks(mDeliver);
		mHandler.post(mDeliver);
	}

	public void stop() {
		mHandler.removeCallbacks(mDeliver);
	}

	static BDLocation readFix() {
		String[] parts = System.getProperty("edu345.location", DEFAULT_LOCATION).split(",", 3);
		BDLocation location = new BDLocation();
		location.setLatitude(Double.parseDouble(parts[0].trim()));
		location.setLongitude(Double.parseDouble(parts[1].trim()));
		location.setAddrStr(parts.length > 2 ? parts[2].trim() : "");
		List<Poi> pois = new ArrayList<Poi>();
		int i = 0;
		for (String name : System.getProperty("edu345.location.pois", DEFAULT_POIS).split(";")) {
			if (name.trim().length() > 0)
				pois.add(new Poi(String.valueOf(++i), name.trim(), 0.5 * i));
		}
		location.setPoiList(pois);
		return location;
	}
}
