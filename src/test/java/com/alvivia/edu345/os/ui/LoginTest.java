package com.alvivia.edu345.os.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.util.PreferencesUtil;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in on LoginActivity: a seeded user's account and password open the main screen; an
 * empty account is refused with its tip.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    private LoginActivity typeAndLogin(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.edit_auto_name)).setText(account);
        ((EditText) login.findViewById(R.id.edittext_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void seededUserLogsInAndTheMainScreenOpens() throws Exception {
        LoginActivity login = typeAndLogin("10003", "teacher123");
        assertEquals(MainActivity.class.getName(),
                StartTest.waitForStart(login).getComponent().getClassName());
        assertEquals("10003", PreferencesUtil.getUserEntity(context).userID);
    }

    @Test
    public void emptyAccountIsRefused() {
        LoginActivity login = typeAndLogin("", "teacher123");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.id_is_not_null), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(PreferencesUtil.getUserEntity(context));
    }
}
