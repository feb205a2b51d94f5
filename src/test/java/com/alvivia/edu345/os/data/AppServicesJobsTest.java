package com.alvivia.edu345.os.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;

import com.alvivia.edu345.os.App;
import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.database.BaseColumns;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.ui.LoginActivity;
import com.alvivia.edu345.os.ui.LogoutDialogActivity;
import com.alvivia.edu345.os.ui.MainActivity;
import com.alvivia.edu345.os.util.PreferencesUtil;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App-wide services: L2 session-lost handling, L7 sensitive-word sync and check. */
@RunWith(RobolectricTestRunner.class)
public class AppServicesJobsTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void l2LostSessionOnTheMessageServerOpensTheLogoutDialog() throws Exception {
        MainActivity main = App.main("10002", "parent123");
        App.tab(main, "centers");
        UserEntity user = PreferencesUtil.getUserEntity(context);
        user.sessionID = "lost0session";
        PreferencesUtil.setUserEntity(context, user);

        // a message-server call answers -100: every hosted screen hears it, one dialog opens
        new MsgBiz(main).logout();
        Intent dialog = App.waitForStart(main);
        assertEquals(LogoutDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(context.getString(R.string.tip_disconnect), dialog.getStringExtra("_data"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        // back on the dialog logs out
        LogoutDialogActivity logout = Robolectric.buildActivity(LogoutDialogActivity.class, dialog).setup().get();
        logout.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(LoginActivity.class.getName(), App.waitForStart(logout).getComponent().getClassName());
        assertNull(PreferencesUtil.getUserEntity(context));
    }

    @Test
    public void l7SensitiveWordsAreSyncedAndChecked() throws Exception {
        App.main("10001", "parent123");
        SensitiveBiz words = new SensitiveBiz(context);
        App.idleUntil(() -> words.isConstains("no gambles here"));
        assertFalse(words.isConstains("a calm evening"));
        assertEquals(new UserBiz(context).getSensitiveMd5(), PreferencesUtil.getString(context, "_md5"));

        Cursor indexes = context.getContentResolver().query(BaseColumns.SENSITIVE_URI, null,
                "SELECT name FROM sqlite_master WHERE type = 'index' AND tbl_name = 'tb_sensitive'", null, null);
        assertEquals(2, indexes.getCount());
        indexes.close();
    }
}
