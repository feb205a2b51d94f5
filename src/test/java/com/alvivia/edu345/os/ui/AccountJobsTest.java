package com.alvivia.edu345.os.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;

import com.alvivia.edu345.os.App;
import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.data.UserBiz;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.file.FileUtils;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Account jobs A2–A5 (A1 is in StartTest): upgrade check, log in, log out, log in again after a lost session. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    private final Application context = RuntimeEnvironment.getApplication();

    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** A stored user and the installed version; the splash then asks the server for a newer one. */
    private ShapeScreenActivity splash(String installedVersion) {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .versionName = installedVersion;
        new UserBiz(context).login("10001", "parent123");
        return Robolectric.buildActivity(ShapeScreenActivity.class).setup().get();
    }

    private static AlertDialog prompt(Dialog earlier) throws InterruptedException {
        App.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != earlier
                && ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void a2NewerServerVersionPromptsAndUpdateDownloadsThenGoesOn() throws Exception {
        ShapeScreenActivity splash = splash("0.9");
        AlertDialog prompt = prompt(null);
        assertEquals(context.getString(R.string.is_update), shadowOf(prompt).getMessage());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Robolectric reads no package info from the download: it is deleted and the start goes on
        assertEquals(MainActivity.class.getName(), started(App.waitForStart(splash)));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.getMax() > 0);
        assertEquals(progress.getMax(), progress.getProgress());
        assertFalse(new File(FileUtils.getFullName(".attachment", "upgrade.apk")).exists());
    }

    @Test
    public void a2CancelOrBackOnThePromptGoesOn() throws Exception {
        ShapeScreenActivity splash = splash("0.9");
        AlertDialog prompt = prompt(null);
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(MainActivity.class.getName(), started(App.waitForStart(splash)));

        splash = Robolectric.buildActivity(ShapeScreenActivity.class).setup().get();
        prompt(prompt).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), started(App.waitForStart(splash)));
    }

    @Test
    public void a2NoPromptWhenTheInstalledVersionIsHigher() throws Exception {
        ShapeScreenActivity splash = splash("2.0");
        assertEquals(MainActivity.class.getName(), started(App.waitForStart(splash)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static LoginActivity type(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.edittext_password)).setText(password);
        ((EditText) login.findViewById(R.id.edit_auto_name)).setText(account);
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    private static LoginActivity loginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    @Test
    public void a3LogInFromTheSplash() throws Exception {
        Activity splash = Robolectric.buildActivity(ShapeScreenActivity.class).setup().get();
        LoginActivity login = App.follow(splash);
        type(login, "10003", "teacher123").findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), started(App.waitForStart(login)));
        assertEquals("10003", PreferencesUtil.getUserEntity(context).userID);
    }

    @Test
    public void a3ChecksRefuseEmptyAccountEmptyPasswordAndWrongPassword() throws Exception {
        LoginActivity login = loginScreen();
        String[][] tries = { { "", "teacher123", context.getString(R.string.id_is_not_null) },
                { "10003", "", context.getString(R.string.pwd_is_not_null) },
                { "10003", "wrong", "Wrong user ID or password" } };
        for (String[] t : tries) {
            type(login, t[0], t[1]).findViewById(R.id.btn_login).performClick();
            App.idleUntil(() -> t[2].equals(ShadowToast.getTextOfLatestToast()));
        }
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(PreferencesUtil.getUserEntity(context));
    }

    @Test
    public void a3PhoneWithOneAccountLogsThatAccountIn() throws Exception {
        LoginActivity login = type(loginScreen(), "13800000001", "parent123");
        java.lang.reflect.Field found = LoginActivity.class.getDeclaredField("mEntity");
        found.setAccessible(true);
        App.idleUntil(() -> {
            try {
                return found.get(login) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        login.findViewById(R.id.btn_login).performClick();
        App.waitForStart(login);
        assertEquals("10001", PreferencesUtil.getUserEntity(context).userID);
    }

    @Test
    public void a3PhoneWithSeveralAccountsOffersThemInTheDropDown() throws Exception {
        LoginActivity login = type(loginScreen(), "13800000003", "admin123");
        AutoCompleteTextView account = login.findViewById(R.id.edit_auto_name);
        App.idleUntil(() -> account.getAdapter() != null && account.getAdapter().getCount() == 2);
        ListAdapter offered = account.getAdapter();
        assertEquals("10003", ((UserEntity) offered.getItem(0)).userID);
        assertEquals("10006", ((UserEntity) offered.getItem(1)).userID);

        // choosing the second row puts its account into the box, as the drop-down does
        account.setText(((Filterable) offered).getFilter().convertResultToString(offered.getItem(1)));
        assertEquals("10006", account.getText().toString());
        login.findViewById(R.id.btn_login).performClick();
        App.waitForStart(login);
        assertEquals("10006", PreferencesUtil.getUserEntity(context).userID);
    }

    @Test
    public void a4LogOutFromTheUserCentre() throws Exception {
        new UserBiz(context).login("10002", "parent123");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        UserEntity before = PreferencesUtil.getUserEntity(context);
        Activity chats = App.tab(main, "chats");
        UserCenterActivity centre = App.tab(main, "centers");
        App.idleUntil(() -> centre.findViewById(R.id.tv_exit).isShown());
        centre.findViewById(R.id.tv_exit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        LoginActivity login = App.follow(centre);
        assertNull(PreferencesUtil.getUserEntity(context));
        assertTrue(main.isFinishing());
        // the tab screens go with the main screen
        screen.pause().stop().destroy();
        assertTrue(chats.isDestroyed());
        // the login offers the account again; the server has ended the old session
        assertEquals("10002", ((EditText) login.findViewById(R.id.edit_auto_name)).getText().toString());
        assertEquals("parent123", ((EditText) login.findViewById(R.id.edittext_password)).getText().toString());
        PreferencesUtil.setUserEntity(context, before);
        assertNull(new UserBiz(context).getPerson("10002"));
    }

    /** Makes the stored session unknown to the server, then shows the own profile, which loads it. */
    private LogoutDialogActivity loseSession(MainActivity main) throws Exception {
        UserEntity user = PreferencesUtil.getUserEntity(context);
        user.sessionID = "lost0session";
        PreferencesUtil.setUserEntity(context, user);
        App.tab(main, "managers");
        App.tab(main, "centers");
        Intent dialog = App.waitForStart(main);
        assertEquals(LogoutDialogActivity.class.getName(), started(dialog));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        return Robolectric.buildActivity(LogoutDialogActivity.class, dialog).setup().get();
    }

    @Test
    public void a5LostSessionShowsOneDialogWhoseOkLogsInAgainAndCancelLogsOut() throws Exception {
        MainActivity main = App.main("10001", "parent123");
        LogoutDialogActivity dialog = loseSession(main);
        dialog.findViewById(R.id.btn_commit).performClick();
        App.idleUntil(() -> context.getString(R.string.login_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isFinishing());
        String session = PreferencesUtil.getSession(context).sessionID;
        assertFalse("lost0session".equals(session));

        dialog = loseSession(main);
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals(LoginActivity.class.getName(), started(App.waitForStart(dialog)));
        assertNull(PreferencesUtil.getUserEntity(context));
    }
}
