package com.alvivia.edu345.os.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alvivia.edu345.os.App;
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

/**
 * The start: the splash (launcher activity) logs in again with the stored user and opens the main
 * screen with its four tabs (job A1), or opens the login when nobody is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    private Intent startSplash() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(ShapeScreenActivity.class).setup().get();
        return App.waitForStart(splash);
    }

    @Test
    public void a1WithoutStoredUserTheLoginOpens() throws Exception {
        assertEquals(LoginActivity.class.getName(), startSplash().getComponent().getClassName());
    }

    @Test
    public void a1StoredUserLogsInAgainAndTheMainScreenOpensWithItsTabs() throws Exception {
        // an earlier login left the user (and its session) stored
        new UserBiz(RuntimeEnvironment.getApplication()).login("10001", "parent123");

        Intent started = startSplash();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertNotNull(PreferencesUtil.getSession(RuntimeEnvironment.getApplication()));

        // the four tab screens run inside the main screen, through its own LocalActivityManager
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        String[] tags = { "managers", "schools", "chats", "centers" };
        Class<?>[] screens = { Manager345Activity.class, SchoolActivity.class, ChatSessionActivity.class,
                UserCenterActivity.class };
        for (int i = 0; i < tags.length; i++) {
            Activity screen = App.tab(main, tags[i]);
            assertEquals(screens[i], screen.getClass());
            assertTrue(screen.getWindow().getDecorView().isAttachedToWindow());
        }
        // a change back to a shown tab reaches its onChildResume: the own profile loads again
        UserCenterActivity centre = App.tab(main, "centers");
        TextView name = centre.findViewById(R.id.tv_name);
        App.idleUntil(() -> "Wang Fang".equals(name.getText().toString()));
        name.setText("");
        App.tab(main, "managers");
        App.tab(main, "centers");
        App.idleUntil(() -> "Wang Fang".equals(name.getText().toString()));
    }
}
