package com.alvivia.edu345.os.ui;

import static com.alvivia.edu345.os.ui.QuestionJobsTest.items;
import static com.alvivia.edu345.os.ui.QuestionJobsTest.openHelp;
import static com.alvivia.edu345.os.ui.QuestionJobsTest.row;
import static com.alvivia.edu345.os.ui.QuestionJobsTest.tap;
import static com.alvivia.edu345.os.ui.QuestionJobsTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.alvivia.edu345.os.App;
import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.data.ExpertBiz;
import com.alvivia.edu345.os.entity.Person;
import com.alvivia.edu345.os.entity.Response;
import com.alvivia.edu345.os.entity.UserEvaluation;
import com.alvivia.edu345.os.ui.viewholder.ExpertDetailViewHolder;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

/** Jobs D1-D3: experts, reached from the help screen's experts strip and its "more" link. */
@RunWith(RobolectricTestRunner.class)
public class ExpertJobsTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    /** Opens the help screen and its "more" link: the experts list. */
    static ExpertListActivity openExperts(String user, String password) throws Exception {
        HelpToReassureActivity help = openHelp(user, password);
        help.findViewById(R.id.tv_more).performClick();
        return App.follow(help);
    }

    static List<String> ids(ListView list) {
        return items(list, Person.class).stream().map(p -> p.itemID).collect(Collectors.toList());
    }

    static View expertRow(AdapterView<?> list, String id) throws InterruptedException {
        return row(list, tag -> tag instanceof ExpertDetailViewHolder && id.equals(((ExpertDetailViewHolder) tag).expertId));
    }

    /** Searches as the user does: taps the search bar, types, presses the keyboard's search key. */
    static void search(ExpertListActivity experts, String text) {
        experts.findViewById(R.id.ll_serach_view).performClick();
        EditText box = experts.findViewById(R.id.edit_search);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void d1BrowseAndSearchExperts() throws Exception {
        ExpertListActivity experts = openExperts("10001", "parent123");
        ListView list = experts.findViewById(R.id.expert_list_listview);
        ExpertDetailViewHolder online = (ExpertDetailViewHolder) expertRow(list, "10004").getTag();
        ExpertDetailViewHolder offline = (ExpertDetailViewHolder) expertRow(list, "10005").getTag();
        assertEquals("Dr. Liu Yang", online.tvName.getText().toString());
        assertEquals("Child psychology", online.tvSpeciality.getText().toString());
        assertEquals(experts.getColor(R.color.response_blue), online.tvName.getCurrentTextColor());
        assertEquals(experts.getColor(R.color.other), offline.tvName.getCurrentTextColor());

        search(experts, "family");
        assertEquals(View.GONE, experts.findViewById(R.id.tv_search).getVisibility());
        App.idleUntil(() -> ids(list).contains("10005") && !ids(list).contains("10004"));

        tap(list, expertRow(list, "10005"));
        Intent started = App.waitForStart(experts);
        assertEquals(ExpertDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("10005", started.getStringExtra("_item_id"));
    }

    @Test
    public void d2ExpertProfileWithEvaluationsAndLinks() throws Exception {
        HelpToReassureActivity help = openHelp("10002", "parent123");
        tap(help.findViewById(R.id.horizontall_listview), expertRow(help.findViewById(R.id.horizontall_listview), "10004"));
        ExpertDetailActivity expert = App.follow(help);
        App.idleUntil(() -> expert.findViewById(R.id.ll_expert_detail_activity).getVisibility() == View.VISIBLE);
        assertEquals("Dr. Liu Yang", text(expert, R.id.tv_name));
        assertEquals("Child psychology", text(expert, R.id.tv_message_one));
        assertEquals(View.VISIBLE, expert.findViewById(R.id.btn_focus).getVisibility());
        App.idleUntil(() -> expert.findViewById(R.id.tv_expert_detail) != null && text(expert, R.id.tv_expert_detail).startsWith("Twenty years"));
        ListView evaluations = expert.findViewById(R.id.expert_detail_listview);
        App.idleUntil(() -> items(evaluations, UserEvaluation.class).stream().anyMatch(e -> "c-1001".equals(e.itemBlogID)));

        expert.findViewById(R.id.ll_fans).performClick();
        Intent fans = App.waitForStart(expert);
        assertEquals(ConcernsListActivity.class.getName(), fans.getComponent().getClassName());
        assertEquals(204, fans.getIntExtra("_type", 0));
        assertEquals("10004", fans.getStringExtra("_item_id"));
        expert.findViewById(R.id.ll_article).performClick();
        Intent articles = App.waitForStart(expert);
        assertEquals(MineArticleListActivity.class.getName(), articles.getComponent().getClassName());
        assertEquals("10004", articles.getStringExtra("_item_id"));

        expert.findViewById(R.id.ll_experience).performClick();
        HisResponseListviewActivity answers = App.follow(expert);
        assertEquals("Dr. Liu Yang" + expert.getString(R.string.who_response), text(answers, R.id.tv_title_name));
        ListView list = answers.findViewById(R.id.listview);
        App.idleUntil(() -> items(list, Response.class).stream().anyMatch(a -> "r-1001".equals(a.itemID)));
    }

    @Test
    public void d3FollowAndUnfollowFromTheListAndTheProfile() throws Exception {
        ExpertListActivity experts = openExperts("10003", "teacher123");
        ListView list = experts.findViewById(R.id.expert_list_listview);
        expertRow(list, "10004");
        Person person = items(list, Person.class).stream().filter(p -> "10004".equals(p.itemID)).findFirst().get();
        int focus = person.itemIsFocus, fans = person.itemFansCount;
        ((ExpertDetailViewHolder) expertRow(list, "10004").getTag()).btnFocus.performClick();
        App.idleUntil(() -> person.itemIsFocus == 1 - focus);
        assertEquals(fans + (focus == 0 ? 1 : -1), person.itemFansCount);
        String label = experts.getString(focus == 0 ? R.string.focus_already : R.string.focus);
        assertEquals(label, ((ExpertDetailViewHolder) expertRow(list, "10004").getTag()).btnFocus.getText().toString());
        assertEquals(1 - focus, new ExpertBiz(experts).getExpertDetail("10004").itemIsFocus);

        // the profile's button turns it back
        tap(list, expertRow(list, "10004"));
        ExpertDetailActivity expert = App.follow(experts);
        App.idleUntil(() -> label.equals(text(expert, R.id.btn_focus)));
        expert.findViewById(R.id.btn_focus).performClick();
        String back = experts.getString(focus == 0 ? R.string.focus : R.string.focus_already);
        App.idleUntil(() -> back.equals(text(expert, R.id.btn_focus)));
        assertEquals(String.valueOf(fans), text(expert, R.id.tv_fans_num));
        assertEquals(focus, new ExpertBiz(experts).getExpertDetail("10004").itemIsFocus);
    }
}
