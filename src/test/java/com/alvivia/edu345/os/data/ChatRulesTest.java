package com.alvivia.edu345.os.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alvivia.edu345.os.App;
import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.entity.BaseEntity;
import com.alvivia.edu345.os.entity.msg.ChatModel;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules the chat jobs rest on: send states and the server's stamp, group-owner rights. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** As the user: a new group with these members; its id. */
    private String group(String user, String password, String... members) {
        new UserBiz(context).login(user, password);
        return ChatCommonBiz.createGroup(context, members).split(":")[0];
    }

    /** The current user's stored messages of the group with this body. */
    private List<ChatModel> stored(String group, String body) {
        String user = PreferencesUtil.getUserEntity(context).userID;
        PreferencesUtil.setArrays(context, user, new String[] {"", ""});
        List<ChatModel> found = new ArrayList<>();
        Cursor cursor = new MsgBiz(context).queryCacheGroupMsg(group, user);
        while (cursor.moveToNext()) {
            if (body.equals(cursor.getString(cursor.getColumnIndex("message_body")))) {
                found.add(new MsgBiz(context).queryMessageById(cursor.getString(cursor.getColumnIndex("message_id"))));
            }
        }
        cursor.close();
        return found;
    }

    @Test
    public void aSentMessageTakesTheServersStampSoFetchingItAgainAddsNoCopy() throws Exception {
        String group = group("10001", "parent123", "10002", "10003");
        String text = "stamped " + StringHelper.getUUID();
        ChatCommonBiz.sendTextMsg(context, text, group);
        // the row's id changes when the server answers, so a read in between may find no row by id
        App.idleUntil(() -> {
            List<ChatModel> rows = stored(group, text);
            return rows.size() == 1 && rows.get(0) != null && rows.get(0).msg_send_sta == 1;
        });
        ChatModel sent = stored(group, text).get(0);
        assertTrue(sent.message_stamp.endsWith("_" + sent.message_id));

        PreferencesUtil.setArrays(context, "10001", new String[] {"", ""});
        new MsgBiz(context).queryServMsg(group, "10001");
        assertEquals(1, stored(group, text).size());
    }

    @Test
    public void aMessageToAGroupWithoutTheSenderFails() throws Exception {
        String group = group("10002", "parent123", "10003", "10004");
        new UserBiz(context).login("10001", "parent123");
        String text = "refused " + StringHelper.getUUID();
        ChatCommonBiz.sendTextMsg(context, text, group);
        App.idleUntil(() -> stored(group, text).size() == 1 && stored(group, text).get(0).msg_send_sta == 2);
    }

    /** The member id of the user in the group, as the group's member list gives it. */
    private String memberId(String group, String user) {
        BaseEntity reply = JsonUtil.fromJson(new GroupBiz(context).queryGroupMember(group), BaseEntity.class);
        for (ContentValues member : JsonUtil.getList(reply.getResultText())) {
            if (user.equals(member.getAsString("members_user"))) {
                return member.getAsString("members_id");
            }
        }
        return null;
    }

    @Test
    public void onlyTheOwnerRemovesOthersButAMemberMayLeave() {
        String group = group("10001", "parent123", "10002", "10003", "10005");
        new UserBiz(context).login("10002", "parent123");
        assertTrue(StringHelper.isError(new GroupBiz(context).deleteGroupMembers(group, new String[] {memberId(group, "10003")})));
        assertEquals("", new GroupBiz(context).leaveGroup(group, memberId(group, "10002")));

        new UserBiz(context).login("10001", "parent123");
        assertEquals("", new GroupBiz(context).deleteGroupMembers(group, new String[] {memberId(group, "10003")}));
        assertEquals(null, memberId(group, "10003"));
    }
}
