package com.alvivia.edu345.os.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.entity.BaseEntity;
import com.alvivia.edu345.os.entity.msg.ChatModel;
import com.alvivia.edu345.os.entity.msg.EMMsgType;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The message server: a message the teacher sends to the class group is fetched by a parent (MsgBiz). */
@RunWith(RobolectricTestRunner.class)
public class ChatRoundTripTest {

    @Rule
    public final ServerRule server = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void groupMessageReachesAnotherMember() {
        String text = "Bring a raincoat tomorrow " + StringHelper.getUUID();
        assertEquals("", new UserBiz(context).login("10003", "teacher123"));
        ChatModel model = new ChatModel();
        model.message_groupid = "3001";
        model.message_to = "3001";
        model.message_body = text;
        model.message_type = EMMsgType.TXT;
        model.message_important = "0";
        BaseEntity sent = JsonUtil.fromJson(new MsgBiz(context).saveMsgToServ(model), BaseEntity.class);
        assertEquals(1, sent.resultCode);

        assertEquals("", new UserBiz(context).login("10001", "parent123"));
        PreferencesUtil.setArrays(context, "10001", new String[] {"", ""});
        MsgBiz msgBiz = new MsgBiz(context);
        assertTrue(Integer.parseInt(msgBiz.queryServMsg("3001", "10001")) > 0);
        Cursor cursor = msgBiz.queryCacheGroupMsg("3001", "10001");
        boolean found = false;
        while (cursor.moveToNext()) {
            if (text.equals(cursor.getString(cursor.getColumnIndex("message_body")))) {
                found = "10003".equals(cursor.getString(cursor.getColumnIndex("message_from")));
            }
        }
        cursor.close();
        assertTrue(found);
    }
}
