package com.alvivia.edu345.os.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivia.edu345.os.App;
import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.entity.msg.LocationBody;
import com.alvivia.edu345.os.util.JsonUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The map (J1, J2): picking the current place for a growth record from the location stand-in's fix
 * (set per test; its default places "School Gate;City Library;Central Park"), and viewing a shared
 * location.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MapJobsTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    /** A fix of its own for each test, so that no fix left by another screen hides it. */
    private final double latitude = 39.9 + Math.random() / 100;

    @Before
    public void locateTheDevice() {
        System.setProperty("edu345.location", latitude + ",116.3975,1 Example Road");
    }

    @After
    public void forgetTheFix() {
        System.clearProperty("edu345.location");
    }

    /** The intent with which the record's address opens the map. */
    private static Intent placeFor(AddRecordActivity add) throws Exception {
        add.findViewById(R.id.tv_address).performClick();
        return App.waitForStart(add);
    }

    /** The places the map lists, in order. */
    private static String[] places(Activity map) {
        ListView list = map.findViewById(R.id.list_location);
        String[] names = new String[list.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
        }
        return names;
    }

    private static void tap(Activity map, int row) {
        ListView list = map.findViewById(R.id.list_location);
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void j1ThePickedPlaceBecomesTheRecordsAddress() throws Exception {
        AddRecordActivity add = MediaJobsTest.addRecord();
        Intent open = placeFor(add);
        ActivityController<BaiduMapActivity> screen = Robolectric.buildActivity(BaiduMapActivity.class, open).setup();
        Activity map = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(map, 1);
        screen.pause().stop().destroy();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        LocationBody place = JsonUtil.fromJson(shadowOf(map).getResultIntent().getStringExtra("_data"), LocationBody.class);
        assertEquals("School Gate", place.getAddress());
        assertEquals(latitude, place.getLatitude(), 1e-9);
        assertEquals(116.3975, place.getLongitude(), 1e-9);
        shadowOf(add).receiveResult(open, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        assertEquals("School Gate", ((TextView) add.findViewById(R.id.tv_address)).getText().toString());
    }

    @Test
    public void j1TheStreetComesFirstAndAPickWaitsForAFix() throws Exception {
        Intent open = placeFor(MediaJobsTest.addRecord());
        ActivityController<BaiduMapActivity> screen = Robolectric.buildActivity(BaiduMapActivity.class, open).create();
        ProgressDialog locating = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(locating.isShowing());
        screen.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(locating.isShowing());
        BaiduMapActivity map = screen.get();
        assertEquals("1 Example Road", places(map)[0]);
        assertEquals("School Gate", places(map)[1]);

        screen.pause();
        tap(map, 0);
        assertEquals(map.getString(R.string.un_gps), ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());
        screen.resume();
        shadowOf(Looper.getMainLooper()).idle();
        tap(map, 0);
        assertTrue(map.isFinishing());
        screen.pause().stop().destroy();
        assertEquals("1 Example Road", JsonUtil.fromJson(shadowOf(map).getResultIntent().getStringExtra("_data"),
                LocationBody.class).getAddress());
    }

    @Test
    public void j1CancellingTheSearchForAFixClosesTheMap() throws Exception {
        Intent open = placeFor(MediaJobsTest.addRecord());
        BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, open).create().get();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.isFinishing());
    }

    @Test
    public void j2ASharedLocationShowsItsMarkerWithoutPlaces() throws Exception {
        LocationBody shared = new LocationBody();
        shared.setAddress("7 Harbour Street");
        shared.setLatitude(31.2304);
        shared.setLongitude(121.4737);
        Intent bubble = new Intent().putExtra("_data", JsonUtil.toJson(shared));
        Activity map = Robolectric.buildActivity(BaiduMapActivity.class, bubble).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BaiduMap shown = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        assertEquals(1, shown.getOverlays().size());
        assertEquals(31.2304, ((MarkerOptions) shown.getOverlays().get(0)).getPosition().latitude, 1e-9);
        assertEquals(121.4737, shown.getMapStatus().target.longitude, 1e-9);
        assertEquals(16f, shown.getMapStatus().zoom, 0.01);
        assertEquals(View.GONE, map.findViewById(R.id.list_location).getVisibility());
    }
}
