package com.alvivia.edu345.os.ui.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivia.edu345.os.App;
import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.data.ChatCommonBiz;
import com.alvivia.edu345.os.data.MsgBiz;
import com.alvivia.edu345.os.data.SessionBiz;
import com.alvivia.edu345.os.data.UserBiz;
import com.alvivia.edu345.os.entity.BaseEntity;
import com.alvivia.edu345.os.entity.msg.ChatModel;
import com.alvivia.edu345.os.entity.msg.EMMsgType;
import com.alvivia.edu345.os.entity.msg.GroupModel;
import com.alvivia.edu345.os.entity.msg.InitMessage;
import com.alvivia.edu345.os.entity.msg.NoticeBody;
import com.alvivia.edu345.os.ui.ChatActivity;
import com.alvivia.edu345.os.ui.ChatSessionActivity;
import com.alvivia.edu345.os.ui.MainActivity;
import com.alvivia.edu345.os.ui.NoticeDialogActivity;
import com.alvivia.edu345.os.ui.SessionJobsTest;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.igexin.sdk.PushConsts;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;

/** Push (L1) through the app's push receiver, and the chat screens' refresh broadcasts (L3). */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Sends the payload to the app as the push service does for this install. */
    private void push(InitMessage payload) {
        context.sendBroadcast(new Intent(PushConsts.ACTION_PREFIX + context.getPackageName())
                .setPackage(context.getPackageName()).putExtra(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA)
                .putExtra("payload", JsonUtil.toJson(payload).getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void l1PushGivesTheClientIdAndAPushedMessageUpdatesItsSession() throws Exception {
        String text = "L1 " + StringHelper.getUUID();
        new UserBiz(context).login("10002", "parent123");
        GroupModel group = new GroupModel();
        group.group_id = ChatCommonBiz.createGroup(context, new String[] {"10001", "10005"}).split(":")[0];
        ChatModel chat = new ChatModel();
        chat.message_groupid = group.group_id;
        chat.message_to = group.group_id;
        chat.message_body = text;
        chat.message_type = EMMsgType.TXT;
        chat.message_important = "0";
        chat.message_stamp = JsonUtil.fromJson(new MsgBiz(context).saveMsgToServ(chat), BaseEntity.class).resultText;
        chat.message_id = chat.message_stamp.split("_")[1];
        chat.message_from = "10002";

        PermanentReceiver.MSG_CLIENT_ID = null;
        MainActivity main = App.main("10001", "parent123");
        assertFalse(StringHelper.isEmpty(PermanentReceiver.MSG_CLIENT_ID));

        // the push service hands the app the message and its new group, as it does for this install
        InitMessage pushed = new InitMessage();
        pushed.aog_group = new GroupModel[] {group};
        pushed.aog_message = new ChatModel[] {chat};
        push(pushed);
        App.idleUntil(() -> new MsgBiz(context).queryCount(group.group_id) == 1
                && new SessionBiz(context).isExist(group.group_id));

        ChatSessionActivity chats = App.tab(main, "chats");
        View row = SessionJobsTest.row(chats.findViewById(R.id.list_session), group.group_id);
        assertEquals(text, SessionJobsTest.text(row, R.id.message));
        assertEquals("1", SessionJobsTest.text(row, R.id.unread_msg_number));
    }

    @Test
    public void l3BroadcastsRefreshTheClassRowAndCloseALeftChat() throws Exception {
        ChatSessionActivity chats = App.tab(App.main("10001", "parent123"), "chats");
        ListView list = chats.findViewById(R.id.list_session);
        App.idleUntil(() -> list.getHeaderViewsCount() > 0 && list.getChildCount() > 0);
        View header = list.getChildAt(0);

        String text = "L3 " + StringHelper.getUUID();
        ChatCommonBiz.sendTextMsg(chats, text, "3001");
        App.idleUntil(() -> text.equals(SessionJobsTest.text(header, R.id.message)));

        header.performClick();
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, App.waitForStart(chats)).setup();
        context.sendBroadcast(new Intent("android.edu345.close.chat"));
        App.idleUntil(() -> chat.get().isFinishing());
        chat.pause().stop().destroy();
        assertTrue(chat.get().isDestroyed());
    }

    @Test
    public void aPushedNoticeOpensTheNoticeDialog() throws Exception {
        new UserBiz(context).login("10001", "parent123");
        NoticeBody notice = new NoticeBody();
        notice.title = "Sports day " + StringHelper.getUUID();
        ChatModel chat = new ChatModel();
        chat.message_id = StringHelper.getUUID();
        chat.message_from = "10003";
        chat.message_groupid = "3001";
        chat.message_type = EMMsgType.NOTICE;
        chat.message_body = JsonUtil.toJson(notice);
        InitMessage pushed = new InitMessage();
        pushed.aog_message = new ChatModel[] {chat};
        push(pushed);

        Intent[] started = new Intent[1];
        App.idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        NoticeDialogActivity dialog = Robolectric.buildActivity(NoticeDialogActivity.class, started[0]).setup().get();
        assertEquals(notice.title, ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
    }
}
