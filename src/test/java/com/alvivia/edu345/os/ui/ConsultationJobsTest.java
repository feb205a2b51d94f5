package com.alvivia.edu345.os.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivia.edu345.os.App;
import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.data.ChatCommonBiz;
import com.alvivia.edu345.os.data.GroupBiz;
import com.alvivia.edu345.os.data.UserBiz;
import com.alvivia.edu345.os.entity.msg.EMMsgType;
import com.alvivia.edu345.os.entity.msg.FriendModel;
import com.alvivia.edu345.os.ui.viewholder.ExpertDetailViewHolder;
import com.alvivia.edu345.os.ui.viewholder.Manager345ViewHolder;
import com.alvivia.edu345.os.util.StringHelper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Predicate;

/** Consultations: "consult" on an expert's profile (D4) and the online-consultation sub-list (G3). */
@RunWith(RobolectricTestRunner.class)
public class ConsultationJobsTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Waits for a row whose tag passes the test, clicks it as a user does and returns the screen it opens. */
    static <T extends Activity> T click(Activity screen, AdapterView<?> list, Predicate<Object> tag) throws Exception {
        View[] row = new View[1];
        App.idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (tag.test(list.getChildAt(i).getTag())) {
                    return (row[0] = list.getChildAt(i)) != null;
                }
            }
            return false;
        });
        list.performItemClick(row[0], list.getPositionForView(row[0]), 0);
        return App.follow(screen);
    }

    @Test
    public void d4ConsultOnAnExpertsProfileOpensTheConsultationChatAndTheChatTabShowsIt() throws Exception {
        MainActivity main = App.main("10001", "parent123");
        Activity managers = App.tab(main, "managers");
        HelpToReassureActivity help = click(managers, managers.findViewById(R.id.listview),
                tag -> tag instanceof Manager345ViewHolder && "3".equals(((Manager345ViewHolder) tag).type));
        ExpertDetailActivity expert = click(help, help.findViewById(R.id.horizontall_listview),
                tag -> tag instanceof ExpertDetailViewHolder && "10004".equals(((ExpertDetailViewHolder) tag).expertId));
        App.idleUntil(() -> expert.findViewById(R.id.btn_private_chat).isShown());
        expert.findViewById(R.id.btn_private_chat).performClick();
        Intent chat = App.waitForStart(expert);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        String groupId = chat.getStringArrayExtra("_data")[0];
        assertEquals(EMMsgType.GroupType.CONSULTATION, new GroupBiz(context).queryGroupModel(groupId).group_type);

        ChatSessionActivity chats = App.tab(main, "chats");
        View entry = SessionJobsTest.row(chats.findViewById(R.id.list_session), ChatCommonBiz.CONSULTATION_ENTRY_ID);
        assertEquals("Online consultation", SessionJobsTest.text(entry, R.id.name));
    }

    @Test
    public void g3TheExpertFindsTheConsultationUnderTheOnlineConsultationRowWhichClearsItsCount() throws Exception {
        String text = "G3 " + StringHelper.getUUID();
        new UserBiz(context).login("10002", "parent123");
        FriendModel expert = new FriendModel();
        expert.friendId = "10005";
        expert.friendName = "Prof. Sun Li";
        String groupId = ChatCommonBiz.createConsultationGroup(context, expert).split(":")[0];
        SessionJobsTest.send(context, groupId, text);

        ChatSessionActivity chats = App.tab(App.main("10005", "expert123"), "chats");
        ListView list = chats.findViewById(R.id.list_session);
        View entry = SessionJobsTest.row(list, ChatCommonBiz.CONSULTATION_ENTRY_ID);
        assertEquals(text, SessionJobsTest.text(entry, R.id.message));
        assertEquals("1", SessionJobsTest.text(entry, R.id.unread_msg_number));

        list.performItemClick(entry, list.getPositionForView(entry), 0);
        SubChatSessionActivity consultations = App.follow(chats);
        assertEquals("Online consultation", ((TextView) consultations.findViewById(R.id.tv_title)).getText().toString());
        ListView subList = consultations.findViewById(R.id.list_subsession);
        View row = SessionJobsTest.row(subList, groupId);
        assertEquals(text, SessionJobsTest.text(row, R.id.message));
        App.idleUntil(() -> "".equals(SessionJobsTest.text(SessionJobsTest.find(list, ChatCommonBiz.CONSULTATION_ENTRY_ID),
                R.id.unread_msg_number)));

        subList.performItemClick(row, subList.getPositionForView(row), 0);
        assertEquals(groupId, App.waitForStart(consultations).getStringArrayExtra("_data")[0]);
    }
}
