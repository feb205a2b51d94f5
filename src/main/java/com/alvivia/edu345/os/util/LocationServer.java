package com.alvivia.edu345.os.util;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Fronts the location client for one listener: start creates the client on first use and asks
 * for a fix, stop ends the updates. Both may be called repeatedly.
 */
public class LocationServer {
    private final BDLocationListener mListener;
    private LocationClient mClient;

    public LocationServer(BDLocationListener listener) {
        mListener = listener;
    }

    public void start(Context context) {
        if (mClient == null) {
            mClient = new LocationClient(context.getApplicationContext());
            mClient.registerLocationListener(mListener);
        }
        mClient.start();
    }

    public void stop() {
        if (mClient != null) {
            mClient.stop();
        }
    }
}
