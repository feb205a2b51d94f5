package com.alvivia.edu345.os.ui;

import static com.alvivia.edu345.os.ui.ExpertJobsTest.ids;
import static com.alvivia.edu345.os.ui.ExpertJobsTest.openExperts;
import static com.alvivia.edu345.os.ui.ExpertJobsTest.search;
import static com.alvivia.edu345.os.ui.QuestionJobsTest.answer;
import static com.alvivia.edu345.os.ui.QuestionJobsTest.answerRow;
import static com.alvivia.edu345.os.ui.QuestionJobsTest.ask;
import static com.alvivia.edu345.os.ui.QuestionJobsTest.login;
import static com.alvivia.edu345.os.ui.QuestionJobsTest.openHelp;
import static com.alvivia.edu345.os.ui.QuestionJobsTest.page;
import static com.alvivia.edu345.os.ui.QuestionJobsTest.questionRow;
import static com.alvivia.edu345.os.ui.QuestionJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alvivia.edu345.os.App;
import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.data.AnswerBiz;
import com.alvivia.edu345.os.data.QuestionBiz;
import com.alvivia.edu345.os.ui.viewholder.CommentViewHolder;
import com.alvivia.edu345.os.ui.viewholder.QuestionViewHolder;
import com.alvivia.edu345.os.util.StringHelper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The rules the question and expert jobs rest on: who may accept or delete (asker, author, admin),
 * the list's quick-answer bar, the expert search.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionExpertRulesTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    /** Logs the user in and shows the question's detail, as a list row opens it. */
    static QuestionDetailActivity detail(String user, String password, String question) throws Exception {
        login(user, password);
        QuestionDetailActivity detail = Robolectric.buildActivity(QuestionDetailActivity.class,
                new Intent().putExtra("_item_id", question)).setup().get();
        App.idleUntil(() -> detail.findViewById(R.id.image_setting).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** The number of entries of the detail's menu (favorite, and delete when offered). */
    static int menuSize(QuestionDetailActivity detail) {
        detail.findViewById(R.id.image_setting).performClick();
        return ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lvWin)).getAdapter().getCount();
    }

    /** Whether the answer row shows its accept and delete buttons. */
    static String buttons(CommentViewHolder row) {
        return (row.btnAccept.getVisibility() == View.VISIBLE ? "accept" : "") + (row.tvDelete.getVisibility() == View.VISIBLE ? "delete" : "");
    }

    @Test
    public void askerMayAcceptAuthorMayDeleteAdminMayDeleteOthersNothing() throws Exception {
        login("10001", "parent123");
        String question = ask("Is a tablet fine at bedtime?");
        login("10002", "parent123");
        String answer = answer(question, "Better a book.");

        QuestionDetailActivity asker = detail("10001", "parent123", question);
        assertEquals("accept", buttons(answerRow(asker)));
        assertEquals(2, menuSize(asker));
        QuestionDetailActivity author = detail("10002", "parent123", question);
        assertEquals("delete", buttons(answerRow(author)));
        assertEquals(1, menuSize(author));
        QuestionDetailActivity admin = detail("10006", "admin123", question);
        assertEquals("delete", buttons(answerRow(admin)));
        assertEquals(2, menuSize(admin));
        QuestionDetailActivity other = detail("10003", "teacher123", question);
        assertEquals("", buttons(answerRow(other)));
        assertEquals(1, menuSize(other));

        // the server refuses the others too
        assertTrue(StringHelper.isError(new AnswerBiz(other).allowAdopt(question, answer)));
        assertTrue(StringHelper.isError(new AnswerBiz(other).deleteAnswer(answer)));
        assertTrue(StringHelper.isError(new QuestionBiz(other).deleteQuestion(question)));
    }

    @Test
    public void onceAcceptedOnlyAdminsMayDelete() throws Exception {
        login("10001", "parent123");
        String question = ask("Should we reward good marks?");
        login("10002", "parent123");
        String answer = answer(question, "Reward effort instead.");
        login("10001", "parent123");
        assertFalse(StringHelper.isError(new AnswerBiz(RuntimeEnvironment.getApplication()).allowAdopt(question, answer)));

        QuestionDetailActivity asker = detail("10001", "parent123", question);
        CommentViewHolder accepted = answerRow(asker);
        assertEquals("", buttons(accepted));
        assertEquals(View.VISIBLE, accepted.imgWasAcceptted.getVisibility());
        assertEquals(View.GONE, asker.findViewById(R.id.rl_response).getVisibility());
        assertEquals(1, menuSize(asker));
        assertTrue(StringHelper.isError(new QuestionBiz(asker).deleteQuestion(question)));
        assertEquals("", buttons(answerRow(detail("10002", "parent123", question))));

        QuestionDetailActivity admin = detail("10006", "admin123", question);
        assertEquals("delete", buttons(answerRow(admin)));
        assertEquals(2, menuSize(admin));
        assertFalse(StringHelper.isError(new QuestionBiz(admin).deleteQuestion(question)));
    }

    @Test
    public void quickAnswerBarClosesOnBackAndPageChangeAndRefusesAcceptedQuestions() throws Exception {
        login("10001", "parent123");
        String open = ask("How much pocket money at eight?");
        String closed = ask("When to start piano?");
        login("10002", "parent123");
        String answer = answer(closed, "At six.");
        login("10001", "parent123");
        new AnswerBiz(RuntimeEnvironment.getApplication()).allowAdopt(closed, answer);
        HelpToReassureActivity help = openHelp("10003", "teacher123");
        ListView everyone = page(help, 0);
        View bar = ((ViewGroup) help.getSupportFragmentManager().getFragments().get(0).getView()).getChildAt(1);

        ((QuestionViewHolder) questionRow(everyone, closed).getTag()).llToAnswer.performClick();
        toast(R.string.was_adopted);
        assertEquals(View.GONE, bar.getVisibility());

        View toAnswer = ((QuestionViewHolder) questionRow(everyone, open).getTag()).llToAnswer;
        toAnswer.performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        ((ViewGroup) bar).getChildAt(1).performClick();
        toast(R.string.can_not_null);
        // back first closes the bar, and the screen stays
        help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(help.isFinishing());
        // coming back to the page closes it too
        toAnswer.performClick();
        help.findViewById(R.id.rbtn_mine_questions).performClick();
        help.findViewById(R.id.rbtn_everyone_questions).performClick();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void expertSearchWithoutMatchEmptiesTheListAndEmptyTextListsAllAgain() throws Exception {
        ExpertListActivity experts = openExperts("10001", "parent123");
        ListView list = experts.findViewById(R.id.expert_list_listview);
        App.idleUntil(() -> ids(list).containsAll(List.of("10004", "10005")));
        search(experts, "no such expert");
        App.idleUntil(() -> ids(list).isEmpty());
        search(experts, "");
        App.idleUntil(() -> ids(list).containsAll(List.of("10004", "10005")));
    }
}
