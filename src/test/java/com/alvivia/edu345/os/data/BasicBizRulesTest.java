package com.alvivia.edu345.os.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.entity.Person;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Rules the account and user-centre jobs rest on: BasicBiz.handle's codes, the follows/fans page counter. */
@RunWith(RobolectricTestRunner.class)
public class BasicBizRulesTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    private final Application context = RuntimeEnvironment.getApplication();

    /** What BasicBiz.handle makes of a reply (already decoded, as HttpRest hands it on). */
    private String handle(String reply) throws Exception {
        Method handle = BasicBiz.class.getDeclaredMethod("handle", String.class);
        handle.setAccessible(true);
        return (String) handle.invoke(new BasicBiz(context), reply);
    }

    private List<String> logoutTips() {
        List<String> tips = new ArrayList<>();
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            if ("android.edu345.sys_loginout".equals(intent.getAction())) {
                tips.add(intent.getStringExtra("_data"));
            }
        }
        return tips;
    }

    @Test
    public void handleGivesTheNoteOnOneAndTheTextOnOtherCodes() throws Exception {
        assertEquals("[\"a\"]", handle("{\"resultCode\":1,\"resultText\":\"\",\"resultNote\":\"[\\\"a\\\"]\"}"));
        assertEquals("##No such item", handle("{\"resultCode\":-1,\"resultText\":\"##No such item\"}"));
        assertEquals("##null", handle(null));
        assertTrue(logoutTips().isEmpty());
    }

    @Test
    public void handleBroadcastsTheLogoutOnMinus100AndMinus200() throws Exception {
        assertEquals("##", handle("{\"resultCode\":-100,\"resultText\":\"##Session ended\"}"));
        assertEquals("##", handle("{\"resultCode\":-200,\"resultText\":\"##Logged in elsewhere\"}"));
        assertEquals(List.of(context.getString(R.string.tip_disconnect), context.getString(R.string.connect_invalid)),
                logoutTips());
    }

    private static List<String> ids(List<Person> people) {
        List<String> ids = new ArrayList<>();
        for (Person person : people) {
            ids.add(person.itemID);
        }
        return ids;
    }

    @Test
    public void followsAndFansLoadMoreGoesOnAndRefreshStartsAgain() {
        new UserBiz(context).login("10001", "parent123");
        AttentionBiz biz = new AttentionBiz(context);
        biz.saveAttention("10004");

        List<String> follows = ids(biz.getPersonList("10001", true));
        assertTrue(follows.contains("10004"));
        assertTrue(Collections.disjoint(follows, ids(biz.getPersonList("10001", false))));
        assertEquals(follows, ids(biz.getPersonList("10001", true)));

        List<String> fans = ids(biz.getFansList("10004", true));
        assertTrue(fans.contains("10001"));
        assertTrue(Collections.disjoint(fans, ids(biz.getFansList("10004", false))));
        assertEquals(fans, ids(biz.getFansList("10004", true)));
    }
}
