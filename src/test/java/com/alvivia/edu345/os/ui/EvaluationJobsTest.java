package com.alvivia.edu345.os.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivia.edu345.os.App;
import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.entity.TestPaper;
import com.alvivia.edu345.os.entity.TestSubPaper;
import com.alvivia.edu345.os.entity.TestSubject;
import com.alvivia.edu345.os.ui.viewholder.Manager345ViewHolder;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import me.xiaopan.swsv.SpiderWebScoreView;

/**
 * Evaluation (E1-E3) as a parent takes it: managers tab, row "0", the subjects, one screen per
 * sub-paper. The seed paper: subject 0 holds Sleep (two single-choice questions) and Worries (one
 * multiple-choice question, scored 100 less the checks); subject 1 holds Homework.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class EvaluationJobsTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    /** Logs in, shows the managers tab and clicks its menu row of the type; returns the screen it opens. */
    static <T extends Activity> T menu(String user, String password, String type) throws Exception {
        Activity managers = App.tab(App.main(user, password), "managers");
        ListView list = managers.findViewById(R.id.listview);
        App.idleUntil(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (type.equals(((Manager345ViewHolder) list.getChildAt(i).getTag()).type)) {
                list.performItemClick(list.getChildAt(i), i, i);
                return App.follow(managers);
            }
        }
        throw new AssertionError("no menu row " + type);
    }

    /** Clicks the list row at the position (once the list shows it) and returns the screen it opens. */
    static <T extends Activity> T row(Activity screen, int listId, int position) throws Exception {
        ListView list = screen.findViewById(listId);
        App.idleUntil(() -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, position);
        return App.follow(screen);
    }

    /** Taps the choice of every question the screen shows (radio button or check box). */
    static void answer(Activity screen, int choice) {
        ListView list = screen.findViewById(R.id.listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<CompoundButton> buttons = buttons(list.getChildAt(i), new ArrayList<>());
            if (!buttons.isEmpty()) {
                buttons.get(choice).performClick();
            }
        }
    }

    private static List<CompoundButton> buttons(View view, List<CompoundButton> out) {
        if (view instanceof CompoundButton) {
            out.add((CompoundButton) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                buttons(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Answers (choice 0) and submits each sub-paper from this screen on; returns the screen after the last. */
    static Activity submitAll(Activity screen, List<Activity> chain) throws Exception {
        while (screen instanceof EvaluatingActivity) {
            answer(screen, 0);
            screen.findViewById(R.id.btn_next_question).performClick();
            chain.add(screen = App.follow(screen));
        }
        return screen;
    }

    /** Hands each closed screen's result to the screen beneath it, top down, as Android does. */
    static void close(List<Activity> chain) throws Exception {
        for (int i = chain.size() - 1; i > 0; i--) {
            Activity child = chain.get(i);
            if (child.isFinishing()) {
                shadowOf(chain.get(i - 1)).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                        shadowOf(child).getResultIntent());
            }
        }
        App.idleUntil(() -> true);
    }

    /**
     * Opens the parent's evaluation with a blank paper: whatever an earlier test left, subject 0 is
     * finished and evaluated again (E3). The chain starts with the subject screen.
     */
    static EvaluateModeActivity blankPaper(String user, List<Activity> chain) throws Exception {
        EvaluateModeActivity mode = menu(user, "parent123", "0");
        chain.add(mode);
        Activity result = submitAll(row(mode, R.id.listview, 0), chain);
        chain.add(result);
        result.findViewById(R.id.btn_eveluate_again).performClick();
        close(chain);
        App.idleUntil(() -> !EvaluateModeActivity.mList.isEmpty());
        chain.subList(1, chain.size()).clear();
        return mode;
    }

    @Test
    public void e1TakeTheEvaluationEachSubPaperSavedAndKept() throws Exception {
        List<Activity> chain = new ArrayList<>();
        EvaluateModeActivity mode = blankPaper("10001", chain);
        Activity sleep = row(mode, R.id.listview, 0);

        sleep.findViewById(R.id.btn_next_question).performClick();
        App.idleUntil(() -> sleep.getString(R.string.evalute_error_tip2).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        answer(sleep, 0);
        sleep.findViewById(R.id.btn_next_question).performClick();
        Activity worries = App.follow(sleep);
        assertArrayEquals(new int[] { 0, 0, 1 }, worries.getIntent().getIntArrayExtra("_data"));
        assertEquals("Worries", ((TextView) worries.findViewById(R.id.tv_sub_title)).getText().toString());

        // saved on the server: a phone without the stored evaluation resumes at the next sub-paper
        PreferencesUtil.setUserEvaluateEntity(RuntimeEnvironment.getApplication(), null);
        Activity resumed = row(menu("10001", "parent123", "0"), R.id.listview, 0);
        assertArrayEquals(new int[] { 0, 0, 1 }, resumed.getIntent().getIntArrayExtra("_data"));
        assertEquals(1, EvaluateModeActivity.mList.get(0).papers[0].testBody[0].finishFlag);
    }

    @Test
    public void e2TheOverallResultWithItsChartAndDetailsAndTheGradeScreen() throws Exception {
        List<Activity> chain = new ArrayList<>();
        EvaluateModeActivity mode = blankPaper("10002", chain);
        Activity result = submitAll(row(mode, R.id.listview, 0), chain);

        // Sleep: 50 + 50 = 100; Worries: 100 - 30 = 70; overall (100 + 70) / 12
        assertTrue(result instanceof EvaluateResultNewActivity);
        assertEquals("14", ((TextView) result.findViewById(R.id.test_result)).getText().toString());
        assertEquals(DateUtils.getCurDate("yyyy-MM-dd") + result.getString(R.string.grade_total),
                ((TextView) result.findViewById(R.id.tv_result_leval)).getText().toString());
        SpiderWebScoreView chart = result.findViewById(R.id.spiderWeb_mainActivity_4);
        assertArrayEquals(new float[] { 100f, 70f }, chart.getScores(), 0f);
        LinearLayout buttons = result.findViewById(R.id.ll_three);
        assertEquals(2, buttons.getChildCount());
        buttons.getChildAt(1).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("worry" + result.getString(R.string.test_result),
                ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Some worries", ((TextView) detail.findViewById(R.id.tv_level)).getText().toString());

        // subject 1 shows its grade screen after its sub-paper
        Activity homework = row(mode, R.id.listview, 1);
        answer(homework, 1);
        homework.findViewById(R.id.tv_submit).performClick();
        Activity grade = App.follow(homework);
        assertEquals(grade.getString(R.string.test_result_grade, 50),
                ((TextView) grade.findViewById(R.id.test_result)).getText().toString());
        assertEquals("Fair", ((TextView) grade.findViewById(R.id.tv_result_leval)).getText().toString());

        // recreated after the process was killed, the grade screen closes
        List<TestSubject> kept = EvaluateModeActivity.mList;
        EvaluateModeActivity.mList = null;
        try {
            assertTrue(Robolectric.buildActivity(EvaluateResultActivity.class, grade.getIntent()).setup().get().isFinishing());
        } finally {
            EvaluateModeActivity.mList = kept;
        }
    }

    @Test
    public void e3EvaluateAgainGivesABlankPaper() throws Exception {
        List<Activity> chain = new ArrayList<>();
        EvaluateModeActivity mode = blankPaper("10002", chain);

        for (TestPaper paper : EvaluateModeActivity.mList.get(0).papers) {
            for (TestSubPaper sub : paper.testBody) {
                assertEquals(0, sub.finishFlag);
                assertFalse(sub.isChecked());
            }
        }
        Activity first = row(mode, R.id.listview, 0);
        assertArrayEquals(new int[] { 0, 0, 0 }, first.getIntent().getIntArrayExtra("_data"));
    }
}
