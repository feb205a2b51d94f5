package com.alvivia.edu345.os.ui;

import static com.alvivia.edu345.os.ui.EvaluationJobsTest.answer;
import static com.alvivia.edu345.os.ui.EvaluationJobsTest.blankPaper;
import static com.alvivia.edu345.os.ui.EvaluationJobsTest.menu;
import static com.alvivia.edu345.os.ui.EvaluationJobsTest.row;
import static com.alvivia.edu345.os.ui.EvaluationJobsTest.submitAll;
import static com.alvivia.edu345.os.ui.RecordAndScoreJobsTest.addRecord;
import static com.alvivia.edu345.os.ui.RecordAndScoreJobsTest.click;
import static com.alvivia.edu345.os.ui.RecordAndScoreJobsTest.month;
import static com.alvivia.edu345.os.ui.RecordAndScoreJobsTest.pickFromGallery;
import static com.alvivia.edu345.os.ui.RecordAndScoreJobsTest.record;
import static com.alvivia.edu345.os.ui.RecordAndScoreJobsTest.rowWhere;
import static com.alvivia.edu345.os.ui.RecordAndScoreJobsTest.showHalfYear;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivia.edu345.os.App;
import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.entity.TestSubPaper;
import com.alvivia.edu345.os.ui.adapter.RecordListAdapter;
import com.alvivia.edu345.os.ui.adapter.RecordSumListAdapter;
import com.alvivia.edu345.os.util.JsonUtil;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The rules the evaluation, growth record and score jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class EvaluationRecordScoreRulesTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    private static void next(Activity screen) {
        screen.findViewById(R.id.btn_next_question).performClick();
    }

    @Test
    public void subPaperProgressResumeAndStepBack() throws Exception {
        List<Activity> chain = new ArrayList<>();
        EvaluateModeActivity mode = blankPaper("10001", chain);
        Activity sleep = row(mode, R.id.listview, 0);
        answer(sleep, 0);
        next(sleep);
        Activity worries = App.follow(sleep);

        // previous opens the sub-paper before; back from it leaves this screen where it was
        worries.findViewById(R.id.btn_previous_question).performClick();
        Activity before = App.follow(worries);
        assertArrayEquals(new int[] { 0, 0, 0 }, before.getIntent().getIntArrayExtra("_data"));
        before.finish();
        shadowOf(worries).receiveResult(before.getIntent(), shadowOf(before).getResultCode(), null);
        assertArrayEquals(new int[] { 0, 0, 1 }, worries.getIntent().getIntArrayExtra("_data"));
        answer(worries, 0);
        next(worries);
        assertTrue(App.follow(worries) instanceof EvaluateResultNewActivity);

        // with every sub-paper done, subject 0 resumes at the overall result
        assertTrue(row(menu("10001", "parent123", "0"), R.id.listview, 0) instanceof EvaluateResultNewActivity);

        // other subjects start at their first sub-paper, which has no previous one
        Activity homework = row(mode, R.id.listview, 1);
        homework.findViewById(R.id.btn_previous_question).performClick();
        App.idleUntil(() -> homework.getString(R.string.no_previous_question).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void evaluationIsKeptPerUser() throws Exception {
        blankPaper("10001", new ArrayList<>());
        List<Activity> chain = new ArrayList<>();
        submitAll(row(blankPaper("10002", chain), R.id.listview, 0), chain);

        Activity first = row(menu("10001", "parent123", "0"), R.id.listview, 0);
        assertArrayEquals(new int[] { 0, 0, 0 }, first.getIntent().getIntArrayExtra("_data"));
        assertEquals(0, EvaluateModeActivity.mList.get(0).papers[0].testBody[0].finishFlag);
    }

    @Test
    public void resultScoreAndLevel() {
        String levels = ",'results':[{'resultLevel':80,'resultLevelName':'A'},{'resultLevel':50,'resultLevelName':'B'},"
                + "{'resultLevel':30,'resultLevelName':'C'},{'resultLevel':0,'resultLevelName':'D'}]}";
        // single choice: the first checked item counts
        TestSubPaper single = JsonUtil.fromJson(("{'evalway':0,'answers':[{'testQuestionType':0,'choiceItems':["
                + "{'testItemScore':20,'testItemCheck':true},{'testItemScore':60,'testItemCheck':true}]}]" + levels)
                .replace('\'', '"'), TestSubPaper.class);
        assertEquals(20, single.getSumScore());
        assertEquals("D", single.getTestResult().resultLevelName);
        // multiple choice: checked items add up; evalway counts down from 100, never below 0
        TestSubPaper multiple = JsonUtil.fromJson(("{'evalway':1,'answers':[{'testQuestionType':1,'choiceItems':["
                + "{'testItemScore':30,'testItemCheck':true},{'testItemScore':20,'testItemCheck':true}]}]" + levels)
                .replace('\'', '"'), TestSubPaper.class);
        assertEquals(50, multiple.getSumScore());
        assertEquals("B", multiple.getTestResult().resultLevelName);
        multiple.answers[0].choiceItems[0].testItemScore = 90;
        assertEquals(0, multiple.getSumScore());
        multiple.evalway = 0;
        assertEquals("A", multiple.getTestResult().resultLevelName);
        assertFalse(JsonUtil.fromJson("{\"answers\":[{\"choiceItems\":[{}]},{\"choiceItems\":[{\"testItemCheck\":true}]}]}",
                TestSubPaper.class).isSunPaperChecked());
    }

    @Test
    public void visibilityChoiceByRole() throws Exception {
        GrownRecordListActivity mine = menu("10001", "parent123", "1");
        String secret = "Private " + UUID.randomUUID(), forTeacher = "For the teacher " + UUID.randomUUID();
        addRecord(mine, secret, R.id.btn_private);
        addRecord(mine, forTeacher, R.id.btn_teacher);

        GrownRecordActivity overview = menu("10003", "teacher123", "1");
        ListView rows = overview.findViewById(R.id.lv_score);
        GrownRecordListActivity his = click(rows,
                rowWhere(rows, tag -> "10001".equals(((RecordSumListAdapter.SumViewHolder) tag).userId)));
        record(his, forTeacher);
        ListView records = his.findViewById(R.id.listview);
        for (int i = 0; i < records.getChildCount(); i++) {
            Object tag = records.getChildAt(i).getTag();
            assertFalse(tag instanceof RecordListAdapter.RecordViewHolder
                    && ((RecordListAdapter.RecordViewHolder) tag).tvContent.getText().toString().endsWith(secret));
        }

        // a teacher has no private choice, and his "look" choice is for the parents
        his.findViewById(R.id.frame_bottom).performClick();
        AddRecordActivity add = App.follow(his);
        assertEquals(View.GONE, add.findViewById(R.id.btn_private).getVisibility());
        assertEquals(add.getString(R.string.parent_look), ((TextView) add.findViewById(R.id.btn_teacher)).getText().toString());
        assertEquals("10001", add.getIntent().getStringExtra("_data"));
    }

    @Test
    public void recordChecksSensitiveTextAndNinePictures() throws Exception {
        GrownRecordListActivity records = menu("10002", "parent123", "1");
        records.findViewById(R.id.frame_bottom).performClick();
        AddRecordActivity add = App.follow(records);
        ((EditText) add.findViewById(R.id.edit_body)).setText("We talked about gamble games");
        add.findViewById(R.id.tv_save).performClick();
        App.idleUntil(() -> add.getString(R.string.tip_sensitive).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(add.isFinishing());

        pickFromGallery(add, 9);
        GridView pictures = add.findViewById(R.id.gv_record_imgs);
        App.idleUntil(() -> pictures.getChildCount() == 10);
        pictures.performItemClick(pictures.getChildAt(9), 9, 9);
        App.idleUntil(() -> add.getString(R.string.sum_nine).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void addScoreOnlyWithoutAScoreOfOnesTypeAndNotInTheFuture() throws Exception {
        ScoreResultActivity charts = menu("10001", "parent123", "2");
        View add = charts.findViewById(R.id.frame_bottom);
        TextView addText = charts.findViewById(R.id.tv_add_score);
        int gray = charts.getResources().getColor(R.color.gray), main = charts.getResources().getColor(R.color.main_color);

        App.idleUntil(() -> addText.getCurrentTextColor() == main);
        // this month may be scored, and the sheet shows the parent's scores of the month before
        add.performClick();
        ListView kpis = App.<AddScoreActivity>follow(charts).findViewById(R.id.lv_kpi);
        App.idleUntil(() -> kpis.getChildCount() == 5);
        assertEquals(charts.getString(R.string.prev_month_score, 7),
                ((TextView) kpis.getChildAt(0).findViewById(R.id.prev_month)).getText().toString());

        month(charts, RecordAndScoreJobsTest.LAST_MONTH);
        App.idleUntil(() -> addText.getCurrentTextColor() == gray);
        assertFalse(add.isEnabled());
        assertEquals(charts.getString(R.string.month_evaluate), ((TextView) charts.findViewById(R.id.tv_title)).getText().toString());

        month(charts, YearMonth.now().minusMonths(2) + "-01");
        App.idleUntil(() -> addText.getCurrentTextColor() == main);
        assertTrue(add.isEnabled());
        // a fling to the next half year selects its first month, still to come
        String next = YearMonth.now().plusMonths(6 - (YearMonth.now().getMonthValue() - 1) % 6) + "-01";
        showHalfYear(charts, next);
        App.idleUntil(() -> addText.getCurrentTextColor() == gray);
        assertEquals(next, charts.getIntent().getStringArrayExtra("_data")[2]);
        assertFalse(add.isEnabled());
    }
}
