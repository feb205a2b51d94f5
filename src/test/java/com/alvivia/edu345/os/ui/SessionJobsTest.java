package com.alvivia.edu345.os.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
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
import com.alvivia.edu345.os.data.UserBiz;
import com.alvivia.edu345.os.entity.msg.ChatModel;
import com.alvivia.edu345.os.entity.msg.EMMsgType;
import com.alvivia.edu345.os.ui.adapter.ChatSessionAdapter;
import com.alvivia.edu345.os.util.StringHelper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat tab's session list (G1, G2) and the unread and pinning rules it rests on. */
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
            ChatModel model = new ChatModel();
            model.message_groupid = groupId;
            model.message_to = groupId;
            model.message_body = text;
            model.message_type = EMMsgType.TXT;
            model.message_important = "0";
            new MsgBiz(context).saveMsgToServ(model);
        }
        return groupId;
    }

    /** The list row of the group, or null. */
    public static View find(ListView list, String groupId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof ChatSessionAdapter.ViewHolder
                    && groupId.equals(((ChatSessionAdapter.ViewHolder) tag).itemId)) {
                return list.getChildAt(i);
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

    public static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void g1ListShowsClassOnTopThenNewMessagesWithBadgeAndOpensTheChat() throws Exception {
        String text = "G1 " + StringHelper.getUUID();
        String groupId = groupWithMessages(text);
        ChatSessionActivity chats = App.tab(App.main("10001", "parent123"), "chats");
        ListView list = chats.findViewById(R.id.list_session);

        View row = row(list, groupId);
        assertEquals(text, text(row, R.id.message));
        assertEquals("1", text(row, R.id.unread_msg_number));
        assertEquals("Class 3 (1)", text(list.getChildAt(0), R.id.name));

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
        App.idleUntil(() -> list.getChildAt(1) == find(list, groupId) && menuLabel(find(list, groupId)).equals("Unpin"));
        swipe(list, groupId).getChildAt(0).performClick();
        App.idleUntil(() -> menuLabel(find(list, groupId)).equals("Pin to top"));

        assertTrue(new MsgBiz(context).queryCount(groupId) > 0);
        swipe(list, groupId).getChildAt(1).performClick();
        App.idleUntil(() -> find(list, groupId) == null);
        assertEquals(0, new MsgBiz(context).queryCount(groupId));
    }
}
