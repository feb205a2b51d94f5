package com.alvivia.edu345.os.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.entity.msg.SessionModel;
import com.alvivia.edu345.os.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local store (MyProvider over SQLHelper) as SessionBiz uses it: chat sessions cached for
 * the signed-in user, kept apart from another user's rows on the same device.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void signIn(String userId) {
        UserEntity user = new UserEntity();
        user.userID = userId;
        PreferencesUtil.setUserEntity(context, user);
    }

    private void receive(String groupId, String name, String text) {
        ContentValues values = new ContentValues();
        values.put("_group_id", groupId);
        values.put("_sname", name);
        values.put("msg_txt", text);
        values.put("_group_type", 1);
        values.put("_stype", 2);
        values.put("un_read_msg", 1);
        new SessionBiz(context).createSession(values, 0);
    }

    private int countSessions() {
        Cursor cursor = new SessionBiz(context).querySession(null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void sessionsOfEachUserStayApart() {
        signIn("1001");
        receive("g1", "Class one", "hello");
        receive("g1", "Class one", "second");
        SessionBiz biz = new SessionBiz(context);
        SessionModel session = biz.queryDeptSelf("g1");
        assertEquals("second", session.msgTxt);
        assertEquals(2, session.group_unreadcount);

        signIn("1002");
        assertEquals(0, countSessions());
        assertNull(new SessionBiz(context).queryDeptSelf("g1"));
        receive("g1", "Class one", "for the other user");
        assertEquals("for the other user", new SessionBiz(context).queryDeptSelf("g1").msgTxt);

        signIn("1001");
        biz.markAllMessagesAsRead("g1");
        session = biz.queryDeptSelf("g1");
        assertEquals("second", session.msgTxt);
        assertEquals(0, session.group_unreadcount);
        assertEquals(1, countSessions());

        signIn("1002");
        assertEquals(1, new SessionBiz(context).queryDeptSelf("g1").group_unreadcount);
    }
}
