package com.alvivia.edu345.os.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivia.edu345.os.App;
import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.data.ChatCommonBiz;
import com.alvivia.edu345.os.data.GroupBiz;
import com.alvivia.edu345.os.data.MsgBiz;
import com.alvivia.edu345.os.data.UserBiz;
import com.alvivia.edu345.os.entity.BaseEntity;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

import com.alvivia.edu345.os.ui.service.CustomMediaPlayer;
import com.alvivia.edu345.os.ui.service.MediaRecordFunc;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat jobs (G4-G11, L5): parent 10001 in a new group that parent 10002 opens with him and the
 * teacher 10003; the others act through the message-server calls the app makes.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** As 10002: a new group with 10001 and 10003 holding these texts; its id. */
    private String groupWith(String... texts) {
        new UserBiz(context).login("10002", "parent123");
        String group = ChatCommonBiz.createGroup(context, new String[] {"10001", "10003"}).split(":")[0];
        for (String text : texts) {
            SessionJobsTest.send(context, group, text);
        }
        return group;
    }

    /** 10001 opens the chats tab and taps the group's row. */
    private ChatActivity open(String group) throws Exception {
        return open("10001", "parent123", group);
    }

    private ChatActivity open(String user, String password, String group) throws Exception {
        ChatSessionActivity chats = App.tab(App.main(user, password), "chats");
        ListView list = chats.findViewById(R.id.list_session);
        int[] at = {-1};
        App.idleUntil(() -> (at[0] = rowOf(list, group)) >= 0);
        list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], 0);
        return App.follow(chats);
    }

    private static int rowOf(ListView list, String group) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof Cursor && group.equals(((Cursor) row).getString(((Cursor) row).getColumnIndex("_group_id")))) {
                return i;
            }
        }
        return -1;
    }

    /** The texts the chat's rows show. */
    static List<String> shown(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.list_chat);
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() || view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first row of the chat that shows the text. */
    static View row(ChatActivity chat, String text) {
        ListView list = chat.findViewById(R.id.list_chat);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            List<String> texts = new ArrayList<>();
            collect(row, texts);
            if (texts.contains(text)) {
                return row;
            }
        }
        return null;
    }

    /** Holds the press-to-speak button for a while; the microphone gives the sound, if any. */
    private static void speak(View button, byte[] sound, long ms) throws Exception {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        if (sound != null) {
            File file = new File(MediaRecordFunc.getInstance().getVoiceFile());
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), sound);
        }
        Thread.sleep(ms);
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static void idleUntilTip(int text) throws InterruptedException {
        String tip = RuntimeEnvironment.getApplication().getString(text);
        for (int i = 0; i < 300 && !tip.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
    }

    /** Logged in as the user, the bodies of the group's messages as the app fetches them. */
    private List<String> bodiesFor(String user, String password, String group) {
        new UserBiz(context).login(user, password);
        MsgBiz msgBiz = new MsgBiz(context);
        PreferencesUtil.setArrays(context, user, new String[] {"", ""});
        msgBiz.queryServMsg(group, user);
        PreferencesUtil.setArrays(context, user, new String[] {"", ""});
        List<String> bodies = new ArrayList<>();
        Cursor cursor = msgBiz.queryCacheGroupMsg(group, user);
        while (cursor.moveToNext()) {
            bodies.add(cursor.getString(cursor.getColumnIndex("message_body")));
        }
        cursor.close();
        return bodies;
    }

    /** Scrolls the list to its top and pulls it down. */
    private static void pullDown(ListView list) throws InterruptedException {
        App.idleUntil(() -> {
            list.scrollListBy(-1000);
            return list.getFirstVisiblePosition() == 0;
        });
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 20; y <= 400; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    @Test
    public void g4OpenAChatAndPageBackThroughItsHistory() throws Exception {
        String tag = StringHelper.getUUID();
        String[] texts = new String[12];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = "history " + i + " " + tag;
        }
        ChatActivity chat = open(groupWith(texts));
        App.idleUntil(() -> shown(chat).contains(texts[11]));
        assertFalse(shown(chat).contains(texts[0]));

        pullDown(chat.findViewById(R.id.list_chat));
        App.idleUntil(() -> shown(chat).contains(texts[0]));
    }

    @Test
    public void g5SendTextAndEmojiButNotAnEmptyBox() throws Exception {
        String group = groupWith("hello " + StringHelper.getUUID());
        ChatActivity chat = open(group);
        EditText box = chat.findViewById(R.id.et_sendmessage);
        String text = "text " + StringHelper.getUUID();
        box.setText(text);
        chat.findViewById(R.id.iv_emoticons_normal).performClick();
        ViewGroup pager = chat.findViewById(R.id.vPager);
        App.idleUntil(() -> pager.getChildCount() > 0);
        ViewGroup page = (ViewGroup) pager.getChildAt(0);
        android.widget.GridView emoji = page.findViewById(R.id.gridview);
        emoji.performItemClick(emoji.getAdapter().getView(0, null, emoji), 0, 0);
        String sent = StringHelper.convertEmojiToStr(box.getText().toString());
        assertTrue(sent.startsWith(text) && sent.length() > text.length());
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals("", box.getText().toString());
        App.idleUntil(() -> shown(chat).stream().anyMatch(s -> s.startsWith(text)));

        int rows = chat.<ListView>findViewById(R.id.list_chat).getAdapter().getCount();
        chat.findViewById(R.id.btn_send).performClick();
        App.idleUntil(() -> true);
        assertEquals(rows, chat.<ListView>findViewById(R.id.list_chat).getAdapter().getCount());

        // the teacher gets it
        assertTrue(bodiesFor("10003", "teacher123", group).contains(sent));
    }

    @Test
    public void g5ASmileyKeyWithTooLongANumberIsSentAndShownAsTyped() throws Exception {
        ChatActivity chat = open(groupWith("hello " + StringHelper.getUUID()));
        String text = "[ee_12345678901] " + StringHelper.getUUID();
        chat.<EditText>findViewById(R.id.et_sendmessage).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        App.idleUntil(() -> shown(chat).contains(text));
    }

    @Test
    public void g6VoiceTooShortOrUnrecordedIsNotSentAndTheOtherUserPlaysIt() throws Exception {
        String group = groupWith("voice " + StringHelper.getUUID());
        ChatActivity chat = open(group);
        chat.findViewById(R.id.btn_set_mode_voice).performClick();
        View speak = chat.findViewById(R.id.btn_press_to_speak);
        byte[] sound = "#!AMR\n voice".getBytes();
        speak(speak, null, 500);
        idleUntilTip(R.string.Recording_without_permission);
        speak(speak, sound, 0);
        idleUntilTip(R.string.The_recording_time_is_too_short);
        speak(speak, sound, 900);
        App.idleUntil(() -> row(chat, "1\"") != null);
        assertEquals(1, rowsWithText(chat, "1\""));

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ChatActivity other = open("10003", "teacher123", group);
        App.idleUntil(() -> row(other, "1\"") != null);
        row(other, "1\"").findViewById(R.id.frame_recv_voice).performClick();
        App.idleUntil(() -> CustomMediaPlayer.mPlayStatus == 1);
        row(other, "1\"").findViewById(R.id.frame_recv_voice).performClick();
        assertEquals(0, CustomMediaPlayer.mPlayStatus);
    }

    /** Opens the "more" grid, taps its item and returns what the chat started. */
    private static Intent more(ChatActivity chat, int item) throws InterruptedException {
        chat.findViewById(R.id.btn_more).performClick();
        GridView grid = chat.findViewById(R.id.gv_container);
        grid.performItemClick(grid.getAdapter().getView(item, null, grid), item, item);
        return App.waitForStart(chat);
    }

    private static void writePicture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The chat's rows that show a picture. */
    private static List<View> pictures(ChatActivity chat, int frame) {
        ListView list = chat.findViewById(R.id.list_chat);
        List<View> found = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (visibleIn(row, frame)) {
                found.add(row);
            }
        }
        return found;
    }

    @Test
    public void g7PicturesFromTheCameraAndTheGalleryAreOpenedByTheOtherUser() throws Exception {
        String group = groupWith("pictures " + StringHelper.getUUID());
        ChatActivity chat = open(group);
        Intent camera = more(chat, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        writePicture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);

        Intent gallery = more(chat, 1);
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/424242")));
        idleUntilTip(R.string.file_not_found);
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri picked = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        Cursor stored = context.getContentResolver().query(picked, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        stored.moveToFirst();
        writePicture(new File(stored.getString(0)));
        shadowOf(chat).receiveResult(more(chat, 1), Activity.RESULT_OK, new Intent().setData(picked));
        App.idleUntil(() -> pictures(chat, R.id.iv_sent).size() == 2);

        ChatActivity other = open("10003", "teacher123", group);
        App.idleUntil(() -> pictures(other, R.id.iv_recv).size() == 2);
        pictures(other, R.id.iv_recv).get(1).findViewById(R.id.iv_recv).performClick();
        Intent view = App.waitForStart(other);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(new File(view.getData().getPath()).length() > 0);
    }

    @Test
    public void g8ALocationIsSentAndViewedOnTheMap() throws Exception {
        String group = groupWith("location " + StringHelper.getUUID());
        ChatActivity chat = open(group);
        Intent pick = more(chat, 2);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent());
        idleUntilTip(R.string.unable_to_get_loaction);

        BaiduMapActivity.lastLocation = null; // the fix of a map that an earlier test left open
        BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, pick).setup().get();
        ListView places = map.findViewById(R.id.list_location);
        App.idleUntil(() -> places.getAdapter() != null && places.getAdapter().getCount() > 0);
        View place = places.getAdapter().getView(0, null, places);
        String address = ((TextView) place.findViewById(R.id.tv_name)).getText().toString();
        places.performItemClick(place, 0, 0);
        shadowOf(chat).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        App.idleUntil(() -> row(chat, address) != null);

        ChatActivity other = open("10003", "teacher123", group);
        App.idleUntil(() -> row(other, address) != null);
        row(other, address).findViewById(R.id.tv_recv_location).performClick();
        BaiduMapActivity shown = App.follow(other);
        assertFalse(shown.findViewById(R.id.list_location).isShown());
        assertTrue(shown.getIntent().getStringExtra("_data").contains(address));
    }

    @Test
    public void g9FilesAreCheckedSentAndOpenedByTheOtherUser() throws Exception {
        String group = groupWith("files " + StringHelper.getUUID());
        ChatActivity chat = open(group);
        File dir = context.getExternalFilesDir(null);
        shadowOf(chat).receiveResult(more(chat, 3), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(dir, "missing.txt"))));
        idleUntilTip(R.string.file_not_found);
        File big = new File(dir, "big.bin");
        try (RandomAccessFile out = new RandomAccessFile(big, "rw")) {
            out.setLength(10 * 1024 * 1024 + 1);
        }
        shadowOf(chat).receiveResult(more(chat, 3), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        idleUntilTip(R.string.file_max);
        String name = "notes-" + StringHelper.getUUID() + ".txt";
        File notes = new File(dir, name);
        Files.write(notes.toPath(), "the class trip starts at nine".getBytes());
        shadowOf(chat).receiveResult(more(chat, 3), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        App.idleUntil(() -> row(chat, name) != null);
        File picture = new File(dir, "map.png");
        writePicture(picture);
        shadowOf(chat).receiveResult(more(chat, 3), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        App.idleUntil(() -> pictures(chat, R.id.iv_sent).size() == 1);

        ChatActivity other = open("10003", "teacher123", group);
        App.idleUntil(() -> row(other, name) != null);
        View file = row(other, name);
        assertTrue(shown(other).contains(context.getString(R.string.did_not_download)));
        file.findViewById(R.id.ll_recv_file).performClick();
        Intent view = App.waitForStart(other);
        assertEquals("the class trip starts at nine", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath())));
    }

    /** Long-presses the text's bubble and chooses the menu's entry; the chat gets the choice. */
    private static void menu(ChatActivity chat, String text, int bubble, String entry) throws Exception {
        row(chat, text).findViewById(bubble).performLongClick();
        ContextMenu menu = App.follow(chat);
        viewWithText(menu.getWindow().getDecorView(), entry).performClick();
        shadowOf(chat).receiveResult(menu.getIntent(), shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
    }

    private static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the list's row at the position with the finger. */
    static void tap(ListView list, int position) {
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The local send state of the current user's message with this body, -1 when there is none. */
    private int sendState(String group, String body) {
        String user = PreferencesUtil.getUserEntity(context).userID;
        PreferencesUtil.setArrays(context, user, new String[] {"", ""});
        Cursor cursor = new MsgBiz(context).queryCacheGroupMsg(group, user);
        int state = -1;
        while (cursor.moveToNext()) {
            if (body.equals(cursor.getString(cursor.getColumnIndex("message_body")))) {
                state = cursor.getInt(cursor.getColumnIndex("msg_send_sta"));
            }
        }
        cursor.close();
        return state;
    }

    @Test
    public void g10CopyAndForwardAMessage() throws Exception {
        String text = "forward me " + StringHelper.getUUID();
        String target = groupWith("target " + StringHelper.getUUID());
        ChatActivity chat = open(groupWith(text));
        App.idleUntil(() -> row(chat, text) != null);
        menu(chat, text, R.id.tv_recv_content, "Copy");
        assertEquals(text, ((android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        menu(chat, text, R.id.tv_recv_content, "Forward");
        ForwardListActivity forward = App.follow(chat);
        ListView sessions = forward.findViewById(R.id.lv_select_session);
        App.idleUntil(() -> rowOf(sessions, target) >= 0);
        tap(sessions, 2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tap(sessions, rowOf(sessions, target));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idleUntil(() -> sendState(target, text) == 1);
        assertTrue(bodiesFor("10003", "teacher123", target).contains(text));
    }

    @Test
    public void g10TheMenuOpensDownloadsAndDeletesAFile() throws Exception {
        ChatActivity chat = open(groupWith("menu " + StringHelper.getUUID()));
        String name = "plan-" + StringHelper.getUUID() + ".txt";
        File plan = new File(context.getExternalFilesDir(null), name);
        Files.write(plan.toPath(), "week plan".getBytes());
        shadowOf(chat).receiveResult(more(chat, 3), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(plan)));
        App.idleUntil(() -> row(chat, name) != null && !visibleIn(row(chat, name), R.id.pb_sending));

        menu(chat, name, R.id.ll_sent_file, "Download");
        idleUntilTip(R.string.have_downloaded);
        menu(chat, name, R.id.ll_sent_file, "Open");
        Intent view = App.waitForStart(chat);
        assertEquals("week plan", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath())));
        menu(chat, name, R.id.ll_sent_file, context.getString(R.string.delete));
        App.idleUntil(() -> row(chat, name) == null);
    }

    @Test
    public void g11AFailedMessageIsResent() throws Exception {
        String group = groupWith("resend " + StringHelper.getUUID());
        ChatActivity chat = open(group);
        setMember(group, false);
        String text = "again " + StringHelper.getUUID();
        chat.<EditText>findViewById(R.id.et_sendmessage).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        App.idleUntil(() -> sendState(group, text) == 2 && visibleIn(row(chat, text), R.id.msg_status));

        setMember(group, true);
        row(chat, text).findViewById(R.id.msg_status).performClick();
        App.idleUntil(() -> sendState(group, text) == 1);
        assertTrue(bodiesFor("10003", "teacher123", group).contains(text));
    }

    /** The owner 10002 takes 10001 out of the group or back in; 10001 is then logged in again. */
    private void setMember(String group, boolean in) {
        new UserBiz(context).login("10002", "parent123");
        if (in) {
            ChatCommonBiz.addGroupMembers(context, group, new String[] {"10001"});
        } else {
            BaseEntity reply = JsonUtil.fromJson(new GroupBiz(context).queryGroupMember(group), BaseEntity.class);
            for (ContentValues member : JsonUtil.getList(reply.getResultText())) {
                if ("10001".equals(member.getAsString("members_user"))) {
                    new GroupBiz(context).leaveGroup(group, member.getAsString("members_id"));
                }
            }
        }
        new UserBiz(context).login("10001", "parent123");
    }

    @Test
    public void l5TheRecorderGivesLevelsAndLengthAndThePlayerReportsPlayback() throws Exception {
        List<Integer> levels = new ArrayList<>();
        MediaRecordFunc recorder = MediaRecordFunc.getInstance();
        recorder.setHandler(new android.os.Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                levels.add(msg.what);
            }
        });
        recorder.startRecord();
        File voice = new File(recorder.getVoiceFile());
        voice.getParentFile().mkdirs();
        Files.write(voice.toPath(), "#!AMR\n".getBytes());
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(recorder.stopRecord() >= 400);
        assertFalse(recorder.isRecording());
        assertTrue(!levels.isEmpty() && levels.stream().allMatch(level -> level >= 0 && level <= 13));

        ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(voice.getPath()),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
        List<String> heard = new ArrayList<>();
        CustomMediaPlayer.getInstance().play(context, new CustomMediaPlayer.PlayerListener() {
            public void stop() {
                heard.add("stop");
            }

            public void duration(int duration) {
                heard.add("duration " + duration);
            }

            public void current(int position) {
                heard.add("current");
            }
        }, voice.getPath());
        assertEquals(1, CustomMediaPlayer.mPlayStatus);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, CustomMediaPlayer.mPlayStatus);
        assertTrue(heard.get(0).equals("duration 1500") && heard.contains("current") && heard.get(heard.size() - 1).equals("stop"));
    }

    /** Whether the row shows its view of this id. */
    static boolean visibleIn(View row, int id) {
        for (View view = row.findViewById(id); view != null; view = view == row ? null : (View) view.getParent()) {
            if (view.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return row.findViewById(id) != null;
    }

    private static int rowsWithText(ChatActivity chat, String text) {
        int n = 0;
        for (String shown : shown(chat)) {
            n += shown.equals(text) ? 1 : 0;
        }
        return n;
    }
}
