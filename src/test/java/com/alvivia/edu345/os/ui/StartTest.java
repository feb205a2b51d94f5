package com.alvivia.edu345.os.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.util.PreferencesUtil;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        UserEntity stored = new UserEntity();
        stored.userID = "10001";
        stored.userPwd = "parent123";
        PreferencesUtil.setUserEntity(RuntimeEnvironment.getApplication(), stored);

        Intent started = startSplash();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertNotNull(PreferencesUtil.getSession(RuntimeEnvironment.getApplication()));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        TabHost tabHost = (TabHost) main.findViewById(R.id.tabhost);
        assertEquals(4, tabHost.getTabWidget().getTabCount());
        // a view of each tab's screen: Manager345Activity, SchoolActivity, ChatSessionActivity,
        // UserCenterActivity
        int[] views = { R.id.ll_dot, R.id.egv_video, R.id.list_session, R.id.ll_user_activity };
        for (int i = 0; i < views.length; i++) {
            tabHost.setCurrentTab(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(tabHost.getCurrentView().findViewById(views[i]));
        }
    }
}
