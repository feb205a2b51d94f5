package com.alvivia.edu345.os.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvivia.edu345.os.App;
import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.data.AnswerBiz;
import com.alvivia.edu345.os.data.QuestionBiz;
import com.alvivia.edu345.os.data.UserBiz;
import com.alvivia.edu345.os.entity.Question;
import com.alvivia.edu345.os.entity.Response;
import com.alvivia.edu345.os.ui.adapter.ResponseListListViewAdapter;
import com.alvivia.edu345.os.ui.control.HorizontialListView;
import com.alvivia.edu345.os.ui.viewholder.CommentViewHolder;
import com.alvivia.edu345.os.ui.viewholder.ExpertDetailViewHolder;
import com.alvivia.edu345.os.ui.viewholder.Manager345ViewHolder;
import com.alvivia.edu345.os.ui.viewholder.QuestionViewHolder;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.StringHelper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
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

    /** Waits for a shown row of the list whose tag matches, scrolling down a row at a time to find it. */
    static View row(AdapterView<?> list, Predicate<Object> tag) throws InterruptedException {
        View[] found = new View[1];
        App.idleUntil(() -> {
            for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                if (list.getChildAt(i).getTag() != null && tag.test(list.getChildAt(i).getTag())) {
                    found[0] = list.getChildAt(i);
                }
            }
            if (found[0] == null && list.getLastVisiblePosition() < list.getCount() - 1) {
                list.setSelection(list.getFirstVisiblePosition() + 1);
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

    static void login(String user, String password) {
        assertEquals("", new UserBiz(RuntimeEnvironment.getApplication()).login(user, password));
    }

    /** Saves an answer of the logged-in user to the question, as the detail screen does; returns its id. */
    static String answer(String questionId, String body) {
        Response answer = new Response();
        answer.itemID = StringHelper.getUUID();
        answer.itemQuestion = questionId;
        answer.itemBody = body;
        answer.itemFirstDate = DateUtils.getCurrentTime();
        answer.itemLastDate = answer.itemFirstDate;
        answer.itemIsAccept = "0";
        assertFalse(StringHelper.isError(new AnswerBiz(RuntimeEnvironment.getApplication()).saveAnswer(answer)));
        return answer.itemID;
    }

    /** Taps the question's row in the list of the screen and shows its detail. */
    static QuestionDetailActivity open(Activity screen, ListView list, String questionId) throws Exception {
        tap(list, questionRow(list, questionId));
        return App.follow(screen);
    }

    /** Waits for the detail's answer row and returns its holder. */
    static CommentViewHolder answerRow(QuestionDetailActivity detail) throws InterruptedException {
        return (CommentViewHolder) row(detail.findViewById(R.id.answer_listview), tag -> tag instanceof CommentViewHolder).getTag();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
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

    static String ask(String body) {
        return ask(body + " " + StringHelper.getUUID(), DateUtils.getCurrentTime());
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
        App.idleUntil(() -> !items(mine, Question.class).isEmpty() && !items(everyone, Question.class).isEmpty()
                && items(answers, Response.class).stream().anyMatch(a -> "q-1001".equals(a.itemQuestion)));
        assertTrue(items(mine, Question.class).stream().allMatch(q -> "10004".equals(q.itemOwn)));

        // after a full page, "load more" loads the next one; everyone's list holds others' questions
        int firstPage = items(everyone, Question.class).size();
        loadMore(everyone);
        App.idleUntil(() -> items(everyone, Question.class).size() > firstPage
                && items(everyone, Question.class).stream().anyMatch(q -> "q-1002".equals(q.itemID)));

        // my answers: a row opens its question
        tapItem(answers, 1);
        assertEquals(items(answers, Response.class).get(0).itemQuestion, App.waitForStart(help).getStringExtra("_item_id"));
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
            picture.deleteOnExit();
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

        // in its detail, a picture opens the photo browser on all nine
        String question = items(everyone, Question.class).stream().filter(q -> text.equals(q.itemBody)).findFirst().get().itemID;
        QuestionDetailActivity detail = open(help, everyone, question);
        tapItem(detail.findViewById(R.id.gv_imgs), 2);
        Intent photos = App.waitForStart(detail);
        assertEquals(PhotoBrowser.class.getName(), photos.getComponent().getClassName());
        assertEquals(2, photos.getIntExtra("image_index", -1));
        assertEquals(9, photos.getBundleExtra("_data").size());
    }

    @Test
    public void c3ReadQuestionWithItsAnswers() throws Exception {
        login("10001", "parent123");
        String question = ask("How early should bedtime be?");
        login("10004", "expert123");
        answer(question, "Half past eight, with a story.");
        HelpToReassureActivity help = openHelp("10002", "parent123");
        QuestionDetailActivity detail = open(help, page(help, 0), question);

        CommentViewHolder answer = answerRow(detail);
        assertEquals("Wang Fang" + detail.getString(R.string.who_questions), text(detail, R.id.tv_title_name));
        assertTrue(text(detail, R.id.tv_article_title).startsWith(detail.getString(R.string.answer_tip) + "How early"));
        assertEquals("1", text(detail, R.id.tv_response_number));
        assertEquals("Half past eight, with a story.", answer.tvReview.getText().toString());
        assertEquals(detail.getString(R.string.expert), answer.tvIdentity.getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_response).getVisibility());

        answer.tvOwnerName.performClick();
        Intent centre = App.waitForStart(detail);
        assertEquals(UserCenterActivity.class.getName(), centre.getComponent().getClassName());
        assertEquals("10004", centre.getStringExtra("_item_id"));
    }

    @Test
    public void c4AnswerFromTheListsBarAndInTheDetail() throws Exception {
        login("10001", "parent123");
        String question = ask("Should homework come before play?");
        HelpToReassureActivity help = openHelp("10002", "parent123");
        ListView everyone = page(help, 0);

        // the quick-answer bar under the list
        ((QuestionViewHolder) questionRow(everyone, question).getTag()).llToAnswer.performClick();
        ViewGroup bar = (ViewGroup) ((ViewGroup) help.getSupportFragmentManager().getFragments().get(0).getView()).getChildAt(1);
        assertEquals(View.VISIBLE, bar.getVisibility());
        ((EditText) bar.getChildAt(0)).setText("Play first, a short one.");
        bar.getChildAt(1).performClick();
        toast(R.string.response_success);
        assertEquals(View.GONE, bar.getVisibility());
        App.idleUntil(() -> items(everyone, Question.class).stream().anyMatch(q -> question.equals(q.itemID) && q.itemTotalAnswer_r == 1));

        // in the detail: empty and sensitive answers are refused, a good one is added on top
        QuestionDetailActivity detail = open(help, everyone, question);
        answerRow(detail);
        EditText box = detail.findViewById(R.id.edittext_response);
        View send = detail.findViewById(R.id.tv_response);
        send.performClick();
        toast(R.string.can_not_null);
        box.setText("No violence over homework");
        send.performClick();
        toast(R.string.tip_sensitive);
        box.setText("Homework first, then play outside.");
        send.performClick();
        toast(R.string.response_success);
        ListView answers = detail.findViewById(R.id.answer_listview);
        assertEquals("Homework first, then play outside.", items(answers, Response.class).get(0).itemBody);
        assertEquals("2", text(detail, R.id.tv_response_number));
        assertEquals("", box.getText().toString());
        assertEquals(2, new AnswerBiz(detail).getResponserList(question, true).size());
    }

    @Test
    public void c5AskerAcceptsAnAnswer() throws Exception {
        login("10004", "expert123");
        String question = ask("Is a nap still useful at six?");
        login("10005", "expert123");
        answer(question, "Yes, a short one after lunch.");
        HelpToReassureActivity help = openHelp("10004", "expert123");
        QuestionDetailActivity detail = open(help, page(help, 1), question);

        CommentViewHolder answer = answerRow(detail);
        assertEquals(View.VISIBLE, answer.btnAccept.getVisibility());
        answer.btnAccept.performClick();
        toast(R.string.adopt_success);
        answer = answerRow(detail);
        assertEquals(View.GONE, answer.btnAccept.getVisibility());
        assertEquals(View.VISIBLE, answer.imgWasAcceptted.getVisibility());
        assertEquals("1", new QuestionBiz(detail).getQuestionDetail(question).itemIsAccept_r);
    }

    @Test
    public void c6AuthorDeletesHisAnswer() throws Exception {
        login("10001", "parent123");
        String question = ask("How do we stop biting nails?");
        login("10002", "parent123");
        String mine = answer(question, "Keep them short.");
        HelpToReassureActivity help = openHelp("10002", "parent123");
        QuestionDetailActivity detail = open(help, page(help, 0), question);

        CommentViewHolder answer = answerRow(detail);
        answer.tvDelete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView answers = detail.findViewById(R.id.answer_listview);
        App.idleUntil(() -> items(answers, Response.class).isEmpty());
        assertTrue(new AnswerBiz(detail).getResponserList(question, true).stream().noneMatch(a -> mine.equals(a.itemID)));
    }

    @Test
    public void c7FavoriteUnfavoriteAndDeleteMyQuestion() throws Exception {
        Manager345Activity managers = App.tab(App.main("10002", "parent123"), "managers");
        String question = ask("Which sport suits a shy child?");
        HelpToReassureActivity help = openHelp(managers);
        help.findViewById(R.id.rbtn_mine_questions).performClick();
        QuestionDetailActivity detail = open(help, page(help, 1), question);
        App.idleUntil(() -> detail.findViewById(R.id.image_setting).getVisibility() == View.VISIBLE);

        menu(detail, 0);
        toast(R.string.is_favorite);
        assertEquals("1", new QuestionBiz(detail).getQuestionDetail(question).itemIsfavorite_r);
        menu(detail, 0);
        toast(R.string.un_favorite);
        assertEquals("0", new QuestionBiz(detail).getQuestionDetail(question).itemIsfavorite_r);

        menu(detail, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toast(R.string.delete_success);
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(new QuestionBiz(detail).getQuestionList("10002", "1", true).stream().noneMatch(q -> question.equals(q.itemID)));
    }

    /** Taps the detail's menu button, then the menu's item. */
    static void menu(QuestionDetailActivity detail, int item) throws InterruptedException {
        detail.findViewById(R.id.image_setting).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tapItem(popup.getContentView().findViewById(R.id.lvWin), item);
    }

    @Test
    public void c8SomeonesQuestionsAndAnswersFromHisCentre() throws Exception {
        login("10003", "teacher123");
        String his = ask("How do I praise effort, not talent?");
        login("10001", "parent123");
        String question = ask("Are spelling games worth it?");
        login("10003", "teacher123");
        answer(question, "Yes, ten minutes a day.");
        HelpToReassureActivity help = openHelp("10002", "parent123");
        QuestionDetailActivity detail = open(help, page(help, 0), question);
        answerRow(detail).tvOwnerName.performClick();
        UserCenterActivity centre = App.follow(detail);

        App.idleUntil(() -> centre.findViewById(R.id.tv_his_questions).getVisibility() == View.VISIBLE);
        centre.findViewById(R.id.tv_his_questions).performClick();
        HisQuestionListviewActivity questions = App.follow(centre);
        assertEquals("Chen Jing" + centre.getString(R.string.who_questions), text(questions, R.id.tv_title_name));
        ListView list = questions.findViewById(R.id.listview);
        questionRow(list, his);
        assertTrue(items(list, Question.class).stream().allMatch(q -> "10003".equals(q.itemOwn)));

        centre.findViewById(R.id.tv_his_answers).performClick();
        HisResponseListviewActivity answers = App.follow(centre);
        assertEquals("Chen Jing" + centre.getString(R.string.who_response), text(answers, R.id.tv_title_name));
        tap(answers.findViewById(R.id.listview), questionRow(answers.findViewById(R.id.listview), question));
        assertEquals(question, App.waitForStart(answers).getStringExtra("_item_id"));
    }
}
