package com.alvivia.edu345.os.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivia.edu345.os.App;
import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.data.ChatCommonBiz;
import com.alvivia.edu345.os.data.MsgBiz;
import com.alvivia.edu345.os.data.SessionBiz;
import com.alvivia.edu345.os.data.UserBiz;
import com.alvivia.edu345.os.entity.msg.ChatModel;
import com.alvivia.edu345.os.entity.msg.EMMsgType;
import com.alvivia.edu345.os.ui.adapter.ChatSessionAdapter;
import com.alvivia.edu345.os.util.StringHelper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The chat tab's session list (G1, G2), message and session sync (L4), and the unread and pinning rules. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** As parent 10002: a new group with parent 10001 and an expert, with the texts sent in it; its id. */
    private String groupWithMessages(String... texts) {
        new UserBiz(context).login("10002", "parent123");
        String groupId = ChatCommonBiz.createGroup(context, new String[] {"10001", "10005"}).split(":")[0];
        for (String text : texts) {
            send(context, groupId, text);
        }
        return groupId;
    }

    /** Sends the text to the group as the logged-in user, as the chat screen does. */
    static void send(Context context, String groupId, String text) {
        ChatModel model = new ChatModel();
        model.message_groupid = groupId;
        model.message_to = groupId;
        model.message_body = text;
        model.message_type = EMMsgType.TXT;
        model.message_important = "0";
        new MsgBiz(context).saveMsgToServ(model);
    }

    /** The list row of the group, or null; a row that the list holds off screen is scrolled to. */
    public static View find(ListView list, String groupId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof ChatSessionAdapter.ViewHolder
                    && groupId.equals(((ChatSessionAdapter.ViewHolder) tag).itemId)) {
                return list.getChildAt(i);
            }
        }
        for (int position = list.getHeaderViewsCount(); position < list.getCount(); position++) {
            Cursor cursor = (Cursor) list.getItemAtPosition(position);
            if (groupId.equals(cursor.getString(cursor.getColumnIndex("_group_id")))) {
                list.setSelection(position);
            }
        }
        return null;
    }

    /** The list row of the group, once the list shows it. */
    public static View row(ListView list, String groupId) throws InterruptedException {
        App.idleUntil(() -> find(list, groupId) != null);
        return find(list, groupId);
    }

    /** The first item of the row's swipe menu. */
    static String menuLabel(View row) {
        return ((TextView) ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0)).getText().toString();
    }

    /** Swipes the group's row to the left, as a user does, and returns its menu strip. */
    static ViewGroup swipe(ListView list, String groupId) throws InterruptedException {
        View row = row(list, groupId);
        float y = row.getTop() + row.getHeight() / 2f;
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 100},
                {MotionEvent.ACTION_UP, 100}}) {
            MotionEvent event = MotionEvent.obtain(0, 0, step[0], step[1], y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        ViewGroup strip = (ViewGroup) ((ViewGroup) row).getChildAt(1);
        assertEquals(View.VISIBLE, strip.getVisibility());
        return strip;
    }

    /** The text of the row's view, "" when hidden, null without a row. */
    public static String text(View row, int id) {
        if (row == null) {
            return null;
        }
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void g1ListShowsClassOnTopThenNewMessagesWithBadgeAndOpensTheChat() throws Exception {
        String text = "G1 " + StringHelper.getUUID();
        String groupId = groupWithMessages(text);
        ChatSessionActivity chats = App.tab(App.main("10001", "parent123"), "chats");
        ListView list = chats.findViewById(R.id.list_session);

        App.idleUntil(() -> list.getHeaderViewsCount() > 0 && list.getChildCount() > 0);
        assertEquals("Class 3 (1)", text(list.getChildAt(0), R.id.name));
        View row = row(list, groupId);
        assertEquals(text, text(row, R.id.message));
        assertEquals("1", text(row, R.id.unread_msg_number));

        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent chat = App.waitForStart(chats);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertArrayEquals(new String[] {groupId, text(row, R.id.name)}, chat.getStringArrayExtra("_data"));
    }

    @Test
    public void g2SwipeMenuPinsUnpinsAndDeletesASession() throws Exception {
        String groupId = groupWithMessages("G2 " + StringHelper.getUUID());
        ChatSessionActivity chats = App.tab(App.main("10001", "parent123"), "chats");
        ListView list = chats.findViewById(R.id.list_session);

        TextView pin = (TextView) swipe(list, groupId).getChildAt(0);
        assertEquals("Pin to top", pin.getText().toString());
        pin.performClick();
        App.idleUntil(() -> find(list, groupId) != null && menuLabel(find(list, groupId)).equals("Unpin"));
        swipe(list, groupId).getChildAt(0).performClick();
        App.idleUntil(() -> find(list, groupId) != null && menuLabel(find(list, groupId)).equals("Pin to top"));

        assertTrue(new MsgBiz(context).queryCount(groupId) > 0);
        swipe(list, groupId).getChildAt(1).performClick();
        App.idleUntil(() -> !new SessionBiz(context).isExist(groupId) && find(list, groupId) == null);
        assertEquals(0, new MsgBiz(context).queryCount(groupId));
    }

    @Test
    public void l4ASentMessageIsConfirmedWithTheServersStampAndTheOtherSideSyncsItOnce() throws Exception {
        String text = "L4 " + StringHelper.getUUID();
        String groupId = groupWithMessages();
        ChatCommonBiz.sendTextMsg(context, text, groupId);
        MsgBiz msgBiz = new MsgBiz(context);
        App.idleUntil(() -> msgBiz.queryLastMsgModel(groupId, "") != null
                && msgBiz.queryLastMsgModel(groupId, "").msg_send_sta == EMMsgType.Status.SUCCESS);
        ChatModel sent = msgBiz.queryLastMsgModel(groupId, "");
        assertEquals(sent.message_id, sent.message_stamp.split("_")[1]);

        new UserBiz(context).login("10001", "parent123");
        assertTrue(Integer.parseInt(ChatCommonBiz.getLastMessage(context, null)) > 0);
        ChatCommonBiz.getLastMessage(context, null);
        assertEquals(1, msgBiz.queryCount(groupId));
        Cursor session = new SessionBiz(context).querySessionByGroup(groupId);
        assertTrue(session.moveToFirst());
        assertEquals(text, session.getString(session.getColumnIndex("msg_txt")));
        assertEquals(1, session.getInt(session.getColumnIndex("un_read_msg")));
        session.close();
    }

    @Test
    public void aMessageThatFailedToSendHidesNoMessageSentToTheUserBeforeIt() throws Exception {
        String groupId = groupWithMessages("before " + StringHelper.getUUID());
        String notMine = ChatCommonBiz.createGroup(context, new String[] {"10003", "10004"}).split(":")[0];
        new UserBiz(context).login("10001", "parent123");
        ChatCommonBiz.sendTextMsg(context, "refused " + StringHelper.getUUID(), notMine);
        MsgBiz msgBiz = new MsgBiz(context);
        App.idleUntil(() -> msgBiz.queryLastMsgModel(notMine, "") != null
                && msgBiz.queryLastMsgModel(notMine, "").msg_send_sta == EMMsgType.Status.FAIL);

        ChatCommonBiz.getLastMessage(context, null);
        assertEquals(1, msgBiz.queryCount(groupId));
    }

    @Test
    public void unreadCountsOnlyReceivedMessagesNotWhileTheirChatIsOpenAndClearsWhenItOpens() throws Exception {
        String groupId = groupWithMessages("one " + StringHelper.getUUID(), "two " + StringHelper.getUUID());
        ChatSessionActivity chats = App.tab(App.main("10001", "parent123"), "chats");
        ListView list = chats.findViewById(R.id.list_session);
        assertEquals("2", text(row(list, groupId), R.id.unread_msg_number));

        String mine = "mine " + StringHelper.getUUID();
        ChatCommonBiz.sendTextMsg(chats, mine, groupId);
        App.idleUntil(() -> mine.equals(text(find(list, groupId), R.id.message)));
        assertEquals("2", text(row(list, groupId), R.id.unread_msg_number));

        View row = row(list, groupId);
        ChatActivity.chatGroupId = ""; // a chat an earlier test left open in this JVM (one process on a device)
        list.performItemClick(row, list.getPositionForView(row), 0);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, App.waitForStart(chats)).setup();
        App.idleUntil(() -> "".equals(text(find(list, groupId), R.id.unread_msg_number)));
        ChatCommonBiz.updateMsgSession(chats, groupId, "10002", EMMsgType.TXT, "while open");
        App.idleUntil(() -> "while open".equals(text(find(list, groupId), R.id.message)));
        assertEquals("", text(row(list, groupId), R.id.unread_msg_number));

        chat.pause().stop().destroy();
        ChatCommonBiz.updateMsgSession(chats, groupId, "10002", EMMsgType.TXT, "after close");
        App.idleUntil(() -> "after close".equals(text(find(list, groupId), R.id.message)));
        assertEquals("1", text(row(list, groupId), R.id.unread_msg_number));
    }

    @Test
    public void pinnedSessionsComeFirstThenTheNewestWithoutTheClassAndTheConsultations() {
        new UserBiz(context).login("10001", "parent123");
        SessionBiz sessions = new SessionBiz(context);
        String id = StringHelper.getUUID();
        String[][] rows = {{"old", "1", "2020-01-01 08:00:00"}, {"new", "1", "2020-01-03 08:00:00"},
                {"middle", "2", "2020-01-02 08:00:00"}, {"class", "7", "2020-01-04 08:00:00"},
                {"consultation", "10", "2020-01-05 08:00:00"}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("_group_id", row[0] + id);
            values.put("_group_type", Integer.parseInt(row[1]));
            values.put("update_time", row[2]);
            sessions.createSession(values, EMMsgType.Direct.SENT);
        }
        sessions.updateGrade("old" + id, 1);

        List<String> order = new ArrayList<>();
        Cursor cursor = sessions.querySession("class" + id);
        while (cursor.moveToNext()) {
            String groupId = cursor.getString(cursor.getColumnIndex("_group_id"));
            if (groupId.endsWith(id)) {
                order.add(groupId.replace(id, ""));
            }
        }
        cursor.close();
        assertEquals(Arrays.asList("old", "new", "middle"), order);
    }
}
