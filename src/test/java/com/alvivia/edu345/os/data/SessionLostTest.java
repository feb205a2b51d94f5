package com.alvivia.edu345.os.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.util.PreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A session the server no longer knows answers -100, and BasicBiz broadcasts the app's logout action. */
@RunWith(RobolectricTestRunner.class)
public class SessionLostTest {

    @Rule
    public final ServerRule server = new ServerRule();

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void unknownSessionBroadcastsLogout() {
        UserEntity user = new UserEntity();
        user.userID = "10001";
        user.sessionID = "expired0session";
        PreferencesUtil.setUserEntity(context, user);

        assertNull(new UserBiz(context).getPerson("10001"));

        String tip = null;
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            if ("android.edu345.sys_loginout".equals(intent.getAction())) {
                tip = intent.getStringExtra("_data");
            }
        }
        assertEquals(context.getString(R.string.tip_disconnect), tip);
    }
}
