package com.alvivia.edu345.os.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.util.PreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login (UserBiz.login) against the replacement server: a session and the server addresses are stored. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final ServerRule server = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void rightPasswordSignsIn() {
        assertEquals("", new UserBiz(context).login("10001", "parent123"));
        UserEntity user = PreferencesUtil.getUserEntity(context);
        assertEquals("Wang Fang", user.userName);
        assertEquals("parent", user.userType);
        assertFalse(user.sessionID.isEmpty());
        assertTrue(user.msgServiceUrl.startsWith("http://app.edu-service.example:345"));
        assertEquals("parent123", user.userPwd);
    }

    @Test
    public void wrongPasswordIsRefused() {
        String result = new UserBiz(context).login("10001", "wrong");
        assertEquals("##Wrong user ID or password", result);
        assertNull(PreferencesUtil.getUserEntity(context));
    }
}
