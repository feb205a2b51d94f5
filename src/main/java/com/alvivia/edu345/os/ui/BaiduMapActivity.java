/*
 * Shows a Baidu map in one of two modes, chosen by the INTENT_DATA extra. With no extra, a
 * LocationServer feeds fixes to MyLocationListenner, which stores each changed fix in the static
 * lastLocation and posts to LocationHandler. The handler then redraws the marker and fills the
 * list with nearby POIs. Tapping a row returns a JSON LocationBody holding the row's name and the
 * last fix's coordinates. With a JSON extra, the list is hidden and only a marker at the given
 * point is drawn. A receiver toasts SDK permission and network errors while the activity exists.
 */
package com.alvivia.edu345.os.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.Poi;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.entity.msg.LocationBody;
import com.alvivia.edu345.os.ui.adapter.PoiAdapter;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.LocationServer;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;

import java.util.List;

public class BaiduMapActivity extends BaseFragmentActivity {
    /**
     * Static, so it is shared by every instance and reassigned on each onCreate.
     */
    static MapView mMapView = null;

    FrameLayout mMapViewContainer = null;

    /**
     * Written by the location listener and read by the handler and the row click. onPause resets
     * it to null, so the first fix after resuming always counts as new.
     */
    static BDLocation lastLocation = null;
    /**
     * Set in onCreate and used by BaiduSDKReceiver as the Context for its toasts.
     */
    public static BaiduMapActivity instance = null;

    private BaiduMap mBaiduMap;
    /**
     * Passed to the LocationServer in showMapWithLocationClient, so its callbacks drive the
     * picking mode.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    public NotifyLister mNotifyer = null;
    Button sendButton = null;
    private ListView mListView;
    EditText indexText = null;
    int index = 0;

    private LocationServer mLocationServer;
    ProgressDialog progressDialog;

    private MyLocationConfiguration.LocationMode mCurrentMode;

    private LocationHandler locHandler;

    private PoiAdapter mListAdapter;

    private BaiduSDKReceiver mBaiduReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        // The Baidu SDK has to be initialized before setContentView inflates the layout that
        // contains the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.baidumap);
        mMapView = (MapView) findViewById(R.id.bmapView);

        sendButton = (Button) findViewById(R.id.btn_location_send);

        mListView = (ListView) findViewById(R.id.list_location);

        UI.hideView(sendButton);

        // Created in onCreate on the main thread, so the messages the listener posts are handled
        // there.
        locHandler = new LocationHandler();

        String location = getIntent().getStringExtra(INTENT_DATA);
        mCurrentMode = com.baidu.mapapi.map.MyLocationConfiguration.LocationMode.NORMAL;
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16);
        mBaiduMap.setMapStatus(msu);
        initMapView();

        // An absent or empty extra selects picking mode; anything else is parsed as a
        // LocationBody.
        if (TextUtils.isEmpty(location)) {
            // Turns on the my-location layer in NORMAL mode, with direction shown and the default
            // icon (null).
            mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true,
                    null));
            showMapWithLocationClient();
        } else {
            // In viewing mode no LocationServer is created, so onResume, onPause and onDestroy
            // skip it.
            UI.hideView(mListView);

            LocationBody locBody = JsonUtil.fromJson(location, LocationBody.class);
            double latitude = locBody.getLatitude();
            double longtitude = locBody.getLongitude();
            String address = locBody.getAddress();
            
            showMap(latitude, longtitude, address);
        }

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR);
        iFilter.addAction(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_NETWORK_ERROR);
        mBaiduReceiver = new BaiduSDKReceiver();
        // Matched by unregisterReceiver in onDestroy.
        registerReceiver(mBaiduReceiver, iFilter);
    }

    public class BaiduSDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            String st1 = getResources().getString(R.string.error_network);
            if (s.equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR)) {
                String st2 = getResources().getString(R.string.please_check);
                Toast.makeText(instance, st2, Toast.LENGTH_SHORT).show();
            } else if (s.equals(SDKInitializer.SDK_BROADTCAST_ACTION_STRING_NETWORK_ERROR)) {
                Toast.makeText(instance, st1, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showMap(double latitude, double longtitude, String address) {
        LatLng convertLatLng = new LatLng(latitude, longtitude);
        // The marker is drawn at zIndex 4, and the camera animates to zoom 16 centred on the
        // point.
        OverlayOptions ooA = new MarkerOptions().position(convertLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker)).zIndex(4);
        
        mBaiduMap.addOverlay(ooA);

        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(convertLatLng, 16f);
        mBaiduMap.animateMapStatus(u);
    }

    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null)
                return;
            // The first fix closes the "locating" spinner opened by showMapWithLocationClient.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Only a first fix, or one whose latitude or longitude differs by exact double
            // comparison, is stored and posted. A repeat of the same coordinates causes no redraw.
            if (lastLocation == null
                    || (lastLocation.getLatitude() != location.getLatitude() || lastLocation
                            .getLongitude() != location.getLongitude())) {
                lastLocation = location;
                locHandler.sendEmptyMessage(0);
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    private void showMapWithLocationClient() {
        // Only constructed here; it is started in onResume, which follows onCreate, and stopped in
        // onPause and onDestroy.
        mLocationServer = new LocationServer(myListener);

        String str1 = this.getResources().getString(R.string.location_message);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(str1);
        // Touching outside is disabled, so cancelling with the back key is what closes the whole
        // screen.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                finish();
            }
        });
        progressDialog.show();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();

        if (mLocationServer != null) {
            mLocationServer.stop();
        }

        super.onPause();
        // Clearing after pausing forces a redraw on the next fix after resume.
        lastLocation = null;
    }

    @Override
    protected void onResume() {
        mMapView.onResume();

        if (mLocationServer != null) {
            mLocationServer.start(this);
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mLocationServer != null) {
            mLocationServer.stop();
        }

        mMapView.onDestroy();

        unregisterReceiver(mBaiduReceiver);
        super.onDestroy();
    }

    private void initMapView() {
        mMapView.setLongClickable(true);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                // The tapped row's holder comes from its tag, and its tvName text becomes the
                // returned address.
                PoiAdapter.PoiViewHolder viewHolder = (PoiAdapter.PoiViewHolder) view.getTag();

                // Without a fix yet, the error is routed through the base handler as the un_gps
                // resource tip.
                if (BaiduMapActivity.lastLocation == null) {
                    mHandler.sendErrorMessage(R.string.un_gps);
                } else {
                    // The launching intent is reused to carry the result, with INTENT_DATA
                    // replaced by the JSON. The coordinates are always those of the last fix, not
                    // of the tapped POI.
                    Intent intent = getIntent();

                    LocationBody locBody = new LocationBody();
                    locBody.setAddress(viewHolder.tvName.getText().toString());
                    locBody.setLatitude(BaiduMapActivity.lastLocation.getLatitude());
                    locBody.setLongitude(BaiduMapActivity.lastLocation.getLongitude());

                    intent.putExtra(INTENT_DATA, JsonUtil.toJson(locBody));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void back(View v) {
        finish();
    }

    @SuppressLint("HandlerLeak")
    private class LocationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // lastLocation may have been cleared by onPause between posting and handling.
            if (BaiduMapActivity.lastLocation == null) {
                return;
            }

            // Clearing first removes the previous marker, so only the current fix is shown.
            mBaiduMap.clear();
            showMap(BaiduMapActivity.lastLocation.getLatitude(),
                    BaiduMapActivity.lastLocation.getLongitude(), "");

            List<Poi> list = BaiduMapActivity.lastLocation.getPoiList();
            // When both a POI list and an address string exist, the address is put at the top of
            // the location's own list. A null list reaches the adapter as null.
            if (list != null && !StringHelper.isEmpty(BaiduMapActivity.lastLocation.getAddrStr())) {
                Poi poi = new Poi("", BaiduMapActivity.lastLocation.getAddrStr(), 0.1);
                list.add(0, poi);
            }
            
            // A new adapter is built for every changed fix rather than updating the old one.
            mListAdapter = new PoiAdapter(BaiduMapActivity.this, list);
            mListView.setAdapter(mListAdapter);
        }
    }

    public class NotifyLister extends BDNotifyListener {
        @Override
        public void onNotify(BDLocation mlocation, float distance) {
        }
    }
}
