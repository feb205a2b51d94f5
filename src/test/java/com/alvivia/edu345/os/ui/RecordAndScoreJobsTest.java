package com.alvivia.edu345.os.ui;

import static com.alvivia.edu345.os.ui.EvaluationJobsTest.menu;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvivia.edu345.os.App;
import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.ui.adapter.MonthGridAdapter;
import com.alvivia.edu345.os.ui.adapter.MonthScoreListAdapter;
import com.alvivia.edu345.os.ui.adapter.RecordListAdapter;
import com.alvivia.edu345.os.ui.adapter.RecordSumListAdapter;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.YearMonth;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Growth records and monthly scores (F1-F8) from the managers tab: rows "1" and "2". Seed (its
 * November and December 2026, which the server moves to last month and this month): last month the
 * teacher wrote one open record for 10002, and 10001 was scored by the teacher (8+7+9+7+6) and by his
 * parent (7+8+8+6+7).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class RecordAndScoreJobsTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    /** The first days of this month and the month before, as the month picker names them. */
    static final String THIS_MONTH = YearMonth.now() + "-01", LAST_MONTH = YearMonth.now().minusMonths(1) + "-01";

    /** A 1x1 PNG, as the camera or the gallery would leave on the phone. */
    static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);

    /** Taps the month cell of the screen's month picker, swiping first to the month's half year. */
    static void month(Activity screen, String firstDay) throws Exception {
        GridView grid = screen.findViewById(R.id.gv_month);
        View[] cell = new View[1];
        showHalfYear(screen, firstDay);
        App.idleUntil(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (firstDay.equals(((MonthGridAdapter.ViewHolder) grid.getChildAt(i).getTag()).monthStr)) {
                    cell[0] = grid.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        int position = grid.getPositionForView(cell[0]);
        grid.performItemClick(cell[0], position, position);
    }

    /**
     * Swipes the screen's month picker, as a user would, until it shows the half year of the month
     * (leftwards to later ones); each swipe selects a month, which loads before the next step.
     */
    static void showHalfYear(Activity screen, String firstDay) throws Exception {
        GridView grid = screen.findViewById(R.id.gv_month);
        App.idleUntil(() -> grid.getAdapter() != null);
        for (int swipes = 0; !shows(grid, firstDay); swipes++) {
            if (swipes == 4) {
                throw new AssertionError("no month " + firstDay);
            }
            int from = firstDay.compareTo((String) grid.getAdapter().getItem(0)) > 0 ? 300 : 100;
            long t = SystemClock.uptimeMillis();
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 20, 0));
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 20, 0));
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400 - from, 20, 0));
            for (int i = 0; i < 5; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
        }
    }

    private static boolean shows(GridView grid, String firstDay) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (firstDay.equals(grid.getAdapter().getItem(i))) {
                return true;
            }
        }
        return false;
    }

    /** Waits for the list row whose tag matches, and returns it. */
    static View rowWhere(ListView list, Predicate<Object> tag) throws Exception {
        View[] row = new View[1];
        App.idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).getTag() != null && tag.test(list.getChildAt(i).getTag())) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    /**
     * On a teacher's month overview (records or scores): once this month is shown, taps the month and
     * returns the student's row when it shows the text (record count, or the parent's mark).
     */
    static View student(Activity overview, String month, String id, String text) throws Exception {
        ListView rows = overview.findViewById(R.id.lv_score);
        rowWhere(rows, tag -> true);
        month(overview, month);
        return rowWhere(rows, tag -> tag instanceof RecordSumListAdapter.SumViewHolder
                ? id.equals(((RecordSumListAdapter.SumViewHolder) tag).userId)
                        && text.equals(((RecordSumListAdapter.SumViewHolder) tag).tvCount.getText().toString())
                : id.equals(((MonthScoreListAdapter.ViewHolder) tag).userId)
                        && text.equals(((MonthScoreListAdapter.ViewHolder) tag).tvParent.getText().toString()));
    }

    static <T extends Activity> T click(ListView list, View row) throws Exception {
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        return App.follow((Activity) list.getContext());
    }

    /** The growth record row that shows the text. */
    static RecordListAdapter.RecordViewHolder record(Activity list, String text) throws Exception {
        ListView rows = list.findViewById(R.id.listview);
        return (RecordListAdapter.RecordViewHolder) rowWhere(rows, tag -> tag instanceof RecordListAdapter.RecordViewHolder
                && ((RecordListAdapter.RecordViewHolder) tag).tvContent.getText().toString().endsWith(text)).getTag();
    }

    /** From the records screen: opens "add", writes the text, taps the visibility (0: none), saves, hands the result back. */
    static void addRecord(Activity records, String text, int visibility) throws Exception {
        records.findViewById(R.id.frame_bottom).performClick();
        AddRecordActivity add = App.follow(records);
        ((EditText) add.findViewById(R.id.edit_body)).setText(text);
        if (visibility != 0) {
            add.findViewById(visibility).performClick();
        }
        add.findViewById(R.id.tv_save).performClick();
        App.idleUntil(add::isFinishing);
        shadowOf(records).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
    }

    /** Taps the add tile of the picture grid and the choice of the dialog (0 camera, 1 gallery). */
    static void addPicture(AddRecordActivity add, int choice) throws Exception {
        GridView pictures = add.findViewById(R.id.gv_record_imgs);
        App.idleUntil(() -> pictures.getChildCount() > 0);
        int last = pictures.getChildCount() - 1;
        pictures.performItemClick(pictures.getChildAt(last), last, last);
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.listview_my_dialog);
        App.idleUntil(() -> items.getChildCount() > choice);
        items.performItemClick(items.getChildAt(choice), choice, choice);
    }

    /** With that many pictures in the media store, picks them all in the gallery and hands them back. */
    static void pickFromGallery(AddRecordActivity add, int count) throws Exception {
        MediaJobsTest.MediaStoreRows.PICTURES.clear();
        for (int i = 0; i < count; i++) {
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "garden" + i + ".png");
            Files.write(picture.toPath(), PNG);
            MediaJobsTest.MediaStoreRows.PICTURES.add(picture.getPath());
        }
        Robolectric.buildContentProvider(MediaJobsTest.MediaStoreRows.class).create(MediaStore.AUTHORITY);
        addPicture(add, 1);
        ImageGridActivity gallery = App.follow(add);
        GridView cells = gallery.findViewById(R.id.gridview);
        App.idleUntil(() -> cells.getChildCount() == count);
        for (int i = 0; i < count; i++) {
            cells.getChildAt(i).performClick();
        }
        gallery.findViewById(R.id.tv_operbtn).performClick();
        shadowOf(add).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    @Test
    public void f1TeacherSeesTheRecordCountsOfAMonth() throws Exception {
        GrownRecordActivity overview = menu("10003", "teacher123", "1");
        View zhao = student(overview, LAST_MONTH, "10002", overview.getString(R.string.record_count, 1));
        assertEquals("Zhao Min", ((RecordSumListAdapter.SumViewHolder) zhao.getTag()).tvUserName.getText().toString());

        GrownRecordListActivity records = click(overview.findViewById(R.id.lv_score), zhao);
        assertArrayEquals(new String[] { "10002", "Zhao Min", LAST_MONTH }, records.getIntent().getStringArrayExtra("_data"));
    }

    @Test
    public void f2RecordsOfAMonthForTheParentAndTheTeacher() throws Exception {
        GrownRecordListActivity mine = menu("10001", "parent123", "1");
        month(mine, THIS_MONTH);
        assertEquals("Sunny Hill Primary School",
                record(mine, "Wang Lei read his story aloud to the class today.").tvAddress.getText().toString());
        assertEquals(View.VISIBLE, record(mine, "Built a bird house with grandpa at the weekend.").tvDel.getVisibility());

        GrownRecordActivity overview = menu("10003", "teacher123", "1");
        GrownRecordListActivity his = click(overview.findViewById(R.id.lv_score),
                student(overview, LAST_MONTH, "10002", overview.getString(R.string.record_count, 1)));
        assertEquals(View.GONE, his.findViewById(R.id.frame_month).getVisibility());
        assertEquals(View.VISIBLE, record(his, "Zhao Yu helped tidy the classroom library.").tvDel.getVisibility());
    }

    @Test
    public void f2TheTeacherStillSeesTheOpenedMonthAfterAddingARecord() throws Exception {
        GrownRecordActivity overview = menu("10003", "teacher123", "1");
        GrownRecordListActivity his = click(overview.findViewById(R.id.lv_score),
                student(overview, LAST_MONTH, "10002", overview.getString(R.string.record_count, 1)));
        record(his, "Zhao Yu helped tidy the classroom library.");
        addRecord(his, "Watered the class plants " + UUID.randomUUID(), 0);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        record(his, "Zhao Yu helped tidy the classroom library.");
    }

    @Test
    public void f3AddARecordWithPicturesPlaceAndVisibility() throws Exception {
        GrownRecordListActivity records = menu("10002", "parent123", "1");
        records.findViewById(R.id.frame_bottom).performClick();
        AddRecordActivity add = App.follow(records);

        add.findViewById(R.id.tv_save).performClick();
        App.idleUntil(() -> add.getString(R.string.record_isnot_null).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        pickFromGallery(add, 1);

        // the camera writes its picture where it was asked to
        addPicture(add, 0);
        Intent camera = App.waitForStart(add);
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), PNG);
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);

        BaiduMapActivity.lastLocation = null; // the fix of a map that an earlier test left open
        add.findViewById(R.id.tv_address).performClick();
        BaiduMapActivity map = App.follow(add);
        ListView places = map.findViewById(R.id.list_location);
        App.idleUntil(() -> places.getChildCount() > 0);
        places.performItemClick(places.getChildAt(0), 0, 0);
        shadowOf(add).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        String place = ((TextView) add.findViewById(R.id.tv_address)).getText().toString();

        add.findViewById(R.id.btn_private).performClick();
        String text = "Planted beans " + UUID.randomUUID();
        ((EditText) add.findViewById(R.id.edit_body)).setText(text);
        add.findViewById(R.id.tv_save).performClick();
        App.idleUntil(add::isFinishing);
        shadowOf(records).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);

        RecordListAdapter.RecordViewHolder row = record(records, text);
        assertEquals(View.VISIBLE, row.tvSecret.getVisibility());
        assertEquals(place, row.tvAddress.getText().toString());
        assertEquals(2, row.gvRecord.getAdapter().getCount());
    }

    @Test
    public void f4DeleteOwnRecord() throws Exception {
        GrownRecordListActivity records = menu("10001", "parent123", "1");
        String text = "To delete " + UUID.randomUUID();
        addRecord(records, text, 0);

        record(records, text).tvDel.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idleUntil(() -> records.getString(R.string.delete_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        GrownRecordListActivity again = menu("10001", "parent123", "1");
        record(again, "Built a bird house with grandpa at the weekend.");
        ListView rows = again.findViewById(R.id.listview);
        for (int i = 0; i < rows.getChildCount(); i++) {
            Object tag = rows.getChildAt(i).getTag();
            assertFalse(tag instanceof RecordListAdapter.RecordViewHolder
                    && ((RecordListAdapter.RecordViewHolder) tag).tvContent.getText().toString().equals(text));
        }
    }

    @Test
    public void f5TeacherScoreListOfAMonth() throws Exception {
        MonthScoreActivity scores = menu("10003", "teacher123", "2");
        assertEquals(scores.getString(R.string.month_evaluate), ((TextView) scores.findViewById(R.id.tv_title)).getText().toString());
        View wang = student(scores, LAST_MONTH, "10001", " (" + scores.getString(R.string.has_comment) + ")");
        MonthScoreListAdapter.ViewHolder holder = (MonthScoreListAdapter.ViewHolder) wang.getTag();
        assertEquals("Wang Fang", holder.tvUserName.getText().toString());
        assertEquals(scores.getString(R.string.has_comment), holder.tvTeacher.getText().toString());

        ScoreResultActivity charts = click(scores.findViewById(R.id.lv_score), wang);
        assertArrayEquals(new String[] { "10001", "Wang Fang", LAST_MONTH }, charts.getIntent().getStringArrayExtra("_data"));
    }

    @Test
    public void f6ScoreChartsOfAStudentsMonth() throws Exception {
        MonthScoreActivity scores = menu("10003", "teacher123", "2");
        ScoreResultActivity charts = click(scores.findViewById(R.id.lv_score),
                student(scores, LAST_MONTH, "10001", " (" + scores.getString(R.string.has_comment) + ")"));

        App.idleUntil(() -> charts.frameParent.getChildCount() == 1 && charts.frameTeacher.getChildCount() == 1);
        assertEquals(charts.getString(R.string.sum_score, 36), charts.tvParentScore.getText().toString());
        assertEquals(charts.getString(R.string.sum_score, 37), charts.tvTeacherScore.getText().toString());
        assertEquals(charts.getString(R.string.user_comment_score, "Wang Fang"),
                ((TextView) charts.findViewById(R.id.tv_title)).getText().toString());
        assertFalse(charts.findViewById(R.id.frame_bottom).isEnabled());
    }

    @Test
    public void f7GiveAMonthlyScore() throws Exception {
        ScoreResultActivity charts = menu("10002", "parent123", "2");
        View add = charts.findViewById(R.id.frame_bottom);
        TextView addText = charts.findViewById(R.id.tv_add_score);
        App.idleUntil(() -> addText.getCurrentTextColor() == charts.getResources().getColor(R.color.main_color));
        add.performClick();
        AddScoreActivity score = App.follow(charts);

        ListView kpis = score.findViewById(R.id.lv_kpi);
        App.idleUntil(() -> kpis.getChildCount() == 5);
        assertEquals(score.getString(R.string.prev_month_score, 0),
                ((TextView) kpis.getChildAt(0).findViewById(R.id.prev_month)).getText().toString());
        for (int i = 0; i < kpis.getChildCount(); i++) {
            ((SeekBar) kpis.getChildAt(i).findViewById(R.id.seek_score)).setProgress(i + 4);
        }
        score.findViewById(R.id.tv_submit).performClick();
        App.idleUntil(score::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(score).getResultCode());
        shadowOf(charts).receiveResult(score.getIntent(), Activity.RESULT_OK, null);

        App.idleUntil(() -> charts.frameParent.getChildCount() == 1);
        assertEquals(charts.getString(R.string.sum_score, 4 + 5 + 6 + 7 + 8), charts.tvParentScore.getText().toString());
        assertFalse(add.isEnabled());
    }

    @Test
    public void f8APhotoTakenWhileTheScreenIsRotatedIsKept() throws Exception {
        GrownRecordListActivity records = menu("10002", "parent123", "1");
        records.findViewById(R.id.frame_bottom).performClick();
        ActivityController<AddRecordActivity> screen =
                Robolectric.buildActivity(AddRecordActivity.class, App.waitForStart(records)).setup();
        addPicture(screen.get(), 0);
        Intent camera = App.waitForStart(screen.get());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), PNG);

        // the phone is turned while the camera is open
        AddRecordActivity add = screen.recreate().get();
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        GridView pictures = add.findViewById(R.id.gv_record_imgs);
        assertEquals(2, pictures.getAdapter().getCount());
        assertEquals(photo.getPath(), pictures.getAdapter().getItem(0));
    }
}
