package com.alvivia.edu345.os.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.data.UserBiz;
import com.alvivia.edu345.os.util.PreferencesUtil;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The start: the splash (launcher activity) logs in again with the stored user and opens the main
 * screen with its four tabs, or opens the login when nobody is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    /** Idles the main looper until the activity starts another one (at most 20 s). */
    static Intent waitForStart(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no screen opened");
    }

    private Intent startSplash() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(ShapeScreenActivity.class).setup().get();
        return waitForStart(splash);
    }

    @Test
    public void withoutStoredUserTheLoginOpens() throws Exception {
        assertEquals(LoginActivity.class.getName(), startSplash().getComponent().getClassName());
    }

    @Test
    public void storedUserLogsInAgainAndTheMainScreenOpens() throws Exception {
        // an earlier login left the user (and its session) stored
        new UserBiz(RuntimeEnvironment.getApplication()).login("10001", "parent123");

        Intent started = startSplash();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertNotNull(PreferencesUtil.getSession(RuntimeEnvironment.getApplication()));

        // Robolectric's TabHost keeps the tabs without starting them (its LocalActivityManager
        // can host no activity), so the main screen is created and each tab's screen is started
        // from the tab's own intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).create().get();
        ShadowTabHost tabHost = Shadow.extract(main.findViewById(R.id.tabhost));
        String[] tags = { "managers", "schools", "chats", "centers" };
        Class<?>[] screens = { Manager345Activity.class, SchoolActivity.class, ChatSessionActivity.class,
                UserCenterActivity.class };
        for (int i = 0; i < tags.length; i++) {
            ShadowTabHost.ShadowTabSpec tab = Shadow.extract(tabHost.getSpecByTag(tags[i]));
            Intent intent = tab.getContentAsIntent();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
