package com.alvivia.edu345.os.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivia.edu345.os.App;
import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.data.QuestionBiz;
import com.alvivia.edu345.os.entity.Question;
import com.alvivia.edu345.os.entity.Response;
import com.alvivia.edu345.os.ui.adapter.ResponseListListViewAdapter;
import com.alvivia.edu345.os.ui.control.HorizontialListView;
import com.alvivia.edu345.os.ui.viewholder.ExpertDetailViewHolder;
import com.alvivia.edu345.os.ui.viewholder.Manager345ViewHolder;
import com.alvivia.edu345.os.ui.viewholder.QuestionViewHolder;
import com.alvivia.edu345.os.util.StringHelper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Jobs C1-C8: questions and answers, driven from the managers tab's "help to reassure" row. */
@RunWith(RobolectricTestRunner.class)
public class QuestionJobsTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    /** Logs in, shows the managers tab and taps its "help to reassure" row (type "3"). */
    static HelpToReassureActivity openHelp(String user, String password) throws Exception {
        return openHelp(App.tab(App.main(user, password), "managers"));
    }

    static HelpToReassureActivity openHelp(Manager345Activity managers) throws Exception {
        ListView menu = managers.findViewById(R.id.listview);
        tap(menu, row(menu, tag -> tag instanceof Manager345ViewHolder && "3".equals(((Manager345ViewHolder) tag).type)));
        return App.follow(managers);
    }

    /** The list of a page of the help screen: 0 everyone's questions, 1 mine, 2 my answers. */
    static ListView page(HelpToReassureActivity help, int index) {
        return help.getSupportFragmentManager().getFragments().get(index).getView().findViewById(R.id.listview);
    }

    /** Waits for a shown row of the list whose tag matches. */
    static View row(AdapterView<?> list, Predicate<Object> tag) throws InterruptedException {
        View[] found = new View[1];
        App.idleUntil(() -> {
            for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                if (list.getChildAt(i).getTag() != null && tag.test(list.getChildAt(i).getTag())) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the row of a question (question lists and answer lists alike). */
    static View questionRow(AdapterView<?> list, String questionId) throws InterruptedException {
        return row(list, tag -> tag instanceof QuestionViewHolder && questionId.equals(((QuestionViewHolder) tag).questionId)
                || tag instanceof ResponseListListViewAdapter.ResponseViewHolder
                && questionId.equals(((ResponseListListViewAdapter.ResponseViewHolder) tag).questionId));
    }

    static void tap(AdapterView<?> list, View row) {
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The items of the type that the list's adapter holds now. */
    static <T> List<T> items(AdapterView<?> list, Class<T> type) {
        List<T> out = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) {
                out.add(type.cast(adapter.getItem(i)));
            }
        }
        return out;
    }

    /** Taps the list's "load more" footer. */
    static void loadMore(ListView list) {
        View footer = ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
    }

    /** Waits until the latest toast shows the string. */
    static void toast(int text) throws InterruptedException {
        String expected = RuntimeEnvironment.getApplication().getString(text);
        App.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the item at the position of a list once it shows. */
    static void tapItem(AdapterView<?> list, int position) throws InterruptedException {
        App.idleUntil(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        tap(list, list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    /** Saves a question of the logged-in user, as the ask screen does, and returns its id. */
    static String ask(String body, String date) {
        Question question = new Question();
        question.itemID = StringHelper.getUUID();
        question.itemBody = body;
        question.itemFirstDate = date;
        question.itemLastDate = date;
        assertFalse(StringHelper.isError(new QuestionBiz(RuntimeEnvironment.getApplication()).saveQuestion(question)));
        return question.itemID;
    }

    @Test
    public void c1HelpToReassureListsQuestionsMyAnswersAndExpertsAndLoadsMore() throws Exception {
        Manager345Activity managers = App.tab(App.main("10004", "expert123"), "managers");
        // an archive of old questions of mine, more than a page, sorted after all others
        for (int i = 0; i < 21; i++) {
            ask("Archived question " + i, "2020-01-01 00:00:00");
        }
        HelpToReassureActivity help = openHelp(managers);

        // the experts strip: the other expert, not the logged-in one
        HorizontialListView strip = help.findViewById(R.id.horizontall_listview);
        row(strip, tag -> "10005".equals(((ExpertDetailViewHolder) tag).expertId));
        for (int i = 0; i < strip.getChildCount(); i++) {
            assertFalse("10004".equals(((ExpertDetailViewHolder) strip.getChildAt(i).getTag()).expertId));
        }

        ListView everyone = page(help, 0), mine = page(help, 1), answers = page(help, 2);
        questionRow(everyone, "q-1002");
        assertTrue(items(mine, Question.class).stream().allMatch(q -> "10004".equals(q.itemOwn)));
        assertFalse(items(mine, Question.class).isEmpty());

        // after a full page, "load more" loads the next one
        int firstPage = items(everyone, Question.class).size();
        loadMore(everyone);
        App.idleUntil(() -> items(everyone, Question.class).size() > firstPage);

        // my answers: a row opens its question
        tap(answers, questionRow(answers, "q-1001"));
        QuestionDetailActivity detail = App.follow(help);
        assertEquals("q-1001", detail.getIntent().getStringExtra("_item_id"));
    }

    @Test
    public void c2AskQuestionRefusesEmptySensitiveAndTenthPictureThenListsIt() throws Exception {
        HelpToReassureActivity help = openHelp("10002", "parent123");
        help.findViewById(R.id.tv_next_question).performClick();
        AddRecordActivity add = App.follow(help);
        assertEquals(add.getString(R.string.i_want_questioning), ((TextView) add.findViewById(R.id.tv_title)).getText().toString());
        EditText body = add.findViewById(R.id.edit_body);
        View submit = add.findViewById(R.id.tv_save);
        submit.performClick();
        toast(R.string.record_isnot_null);
        body.setText("Where can my son gamble safely?");
        submit.performClick();
        toast(R.string.tip_sensitive);

        // nine pictures from the gallery; the "add" tile then refuses a tenth
        GridView grid = add.findViewById(R.id.gv_record_imgs);
        tapItem(grid, 0);
        tapItem(ShadowDialog.getLatestDialog().findViewById(R.id.listview_my_dialog), 1);
        String[] pictures = new String[9];
        for (int i = 0; i < pictures.length; i++) {
            File picture = File.createTempFile("picture", ".png");
            Files.write(picture.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
            pictures[i] = picture.getPath();
        }
        shadowOf(add).receiveResult(App.waitForStart(add), Activity.RESULT_OK, new Intent().putExtra("_data", pictures));
        tapItem(grid, 9);
        toast(R.string.sum_nine);

        String text = "Which books suit a shy reader? " + StringHelper.getUUID();
        body.setText(text);
        submit.performClick();
        App.idleUntil(add::isFinishing);
        shadowOf(help).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
        ListView everyone = page(help, 0);
        App.idleUntil(() -> items(everyone, Question.class).stream().anyMatch(q -> text.equals(q.itemBody)
                && q.fileBeanList != null && q.fileBeanList.size() == 9));
    }
}
