package com.alvivia.edu345.os.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivia.edu345.os.App;
import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.data.SensitiveBiz;
import com.alvivia.edu345.os.data.VideoCommentBiz;
import com.alvivia.edu345.os.entity.Video;
import com.alvivia.edu345.os.entity.VideoComment;
import com.alvivia.edu345.os.util.StringHelper;
import com.letv.skin.v4.V4PlaySkin;

import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The school tab and its video courses (H1-H5), reached from the main screen's "schools" tab, against
 * the replacement server's seeded courses ("Growing up, step by step" holds 23 episodes, more than a
 * page of 20).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SchoolVideoJobsTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    private static final String[] LONG_COURSE = { "v-1004", "Growing up, step by step",
            "A talk for each week of the school term." };

    private SchoolActivity school() throws Exception {
        SchoolActivity school = App.tab(App.main("10001", "parent123"), "schools");
        View cover = school.findViewById(R.id.img_video);
        App.idleUntil(() -> !StringHelper.isEmpty((String) cover.getTag()));
        return school;
    }

    /** The school tab's cover opens the newest required course. */
    private VideoActivity course() throws Exception {
        SchoolActivity school = school();
        school.findViewById(R.id.img_video).performClick();
        return App.follow(school);
    }

    /** The row of the list that shows the text (waiting for it). */
    static View row(ListView list, String text) throws InterruptedException {
        View[] found = new View[1];
        App.idleUntil(() -> (found[0] = find(list, text)) != null);
        return found[0];
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return view instanceof ListView ? ((ViewGroup) view).getChildAt(i) : found;
                }
            }
        }
        return null;
    }

    /** The list of the screen's page (fragment) at index. */
    private static ListView list(FragmentActivity screen, int index, int id) {
        return screen.getSupportFragmentManager().getFragments().get(index).getView().findViewById(id);
    }

    private static void tap(ListView list, View row) {
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static void playing(Activity video, String source) throws InterruptedException {
        V4PlaySkin skin = video.findViewById(R.id.videobody);
        App.idleUntil(() -> source.equals(skin.getSource()) && skin.isPlaying());
    }

    /** The rows of the list, without its header and footer rows. */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Scrolls the list to its end, as a user does, so that the next page is loaded. */
    private static void loadMore(ListView list, int count) throws InterruptedException {
        list.scrollListBy(list.getHeight());
        App.idleUntil(() -> rows(list) == count);
    }

    @Test
    public void h1SchoolTabShowsTheCoverMoreVideoAndTheExpertColumn() throws Exception {
        SchoolActivity school = school();
        assertTrue(((String) school.findViewById(R.id.img_video).getTag()).endsWith("/cover4.png"));
        school.findViewById(R.id.img_video).performClick();
        assertArrayEquals(LONG_COURSE, App.waitForStart(school).getStringArrayExtra("_data"));

        school.findViewById(R.id.tv_video_more).performClick();
        assertEquals(VideoListActivity.class.getName(), App.waitForStart(school).getComponent().getClassName());

        ListView experts = school.findViewById(R.id.elv_knowledge);
        App.idleUntil(() -> experts.getChildCount() > 0);
        assertTrue(experts.getAdapter().getCount() <= 3);
        tap(experts, experts.getChildAt(0));
        Intent detail = App.waitForStart(school);
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertFalse(StringHelper.isEmpty(detail.getStringExtra("_item_id")));
        school.findViewById(R.id.tv_knowledge_more).performClick();
        assertEquals(KnowledgeActivity.class.getName(), App.waitForStart(school).getComponent().getClassName());
    }

    @Test
    public void h2CoursesByTypeOpenTheirCourse() throws Exception {
        SchoolActivity school = school();
        school.findViewById(R.id.tv_video_more).performClick();
        VideoListActivity courses = App.follow(school);
        row(list(courses, 0, R.id.video_listview), "Positive parenting basics");
        courses.findViewById(R.id.rbtn_elective_course).performClick();
        ListView elective = list(courses, 1, R.id.video_listview);
        tap(elective, row(elective, "Reading games"));
        assertEquals("v-1002", App.waitForStart(courses).getStringArrayExtra("_data")[0]);
        courses.findViewById(R.id.rbtn_required_course).performClick();
        row(list(courses, 2, R.id.video_listview), "Safety at school");
    }

    /** Where the tab cursor stands at the time (ms) of its slide. */
    private static float cursorAt(Animation slide, long time) {
        Transformation where = new Transformation();
        slide.initialize(0, 0, 0, 0);
        slide.setStartTime(0);
        slide.getTransformation(time, where);
        float[] matrix = new float[9];
        where.getMatrix().getValues(matrix);
        return matrix[Matrix.MTRANS_X];
    }

    @Test
    public void h2TheTabCursorSlidesFromTheCurrentTab() throws Exception {
        SchoolActivity school = school();
        school.findViewById(R.id.tv_video_more).performClick();
        VideoListActivity courses = App.follow(school);
        View cursor = courses.findViewById(R.id.iv_cursor);
        courses.findViewById(R.id.rbtn_elective_course).performClick();
        float elective = cursorAt(cursor.getAnimation(), 300);
        courses.findViewById(R.id.rbtn_required_course).performClick();
        assertTrue(elective > 0);
        assertEquals(elective, cursorAt(cursor.getAnimation(), 0), 0.01);
        assertEquals(2 * elective, cursorAt(cursor.getAnimation(), 300), 0.01);
    }

    private VideoSearchActivity search() throws Exception {
        SchoolActivity school = school();
        school.findViewById(R.id.tv_video_more).performClick();
        VideoListActivity courses = App.follow(school);
        courses.findViewById(R.id.rl_search_view).performClick();
        return App.follow(courses);
    }

    private static void typeAndWait(EditText box, String text) {
        box.setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void h3SearchVideosAsYouTypeByKeyAndIconAndEmptyingClears() throws Exception {
        VideoSearchActivity search = search();
        EditText box = search.findViewById(R.id.edit_search);
        typeAndWait(box, "reading");
        ListView results = list(search, 0, R.id.video_listview);
        row(results, "Reading games");

        box.setText("safety");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        row(results, "Safety at school");
        assertNull(find(results, "Reading games"));

        box.setText("parenting");
        search.findViewById(R.id.img_search).performClick();
        tap(results, row(results, "Positive parenting basics"));
        assertEquals("v-1001", App.waitForStart(search).getStringArrayExtra("_data")[0]);

        typeAndWait(box, "");
        assertEquals(0, rows(results));
    }

    @Test
    public void h3EmptyingTheBoxBeforeTheFirstAnswerIsHarmless() throws Exception {
        VideoSearchActivity search = search();
        EditText box = search.findViewById(R.id.edit_search);
        box.setText("games");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        box.setText("");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        row(list(search, 0, R.id.video_listview), "Reading games");
    }

    @Test
    public void h4WatchACourseAndSwitchEpisodes() throws Exception {
        VideoActivity video = course();
        playing(video, "u10a1/vd2001");
        video.findViewById(R.id.rbtn_mine_questions).performClick();
        ListView catalog = list(video, 1, R.id.question_listview);
        tap(catalog, row(catalog, "[\u7b2c2\u96c6]Week 2"));

        VideoActivity next = App.follow(video);
        assertTrue(video.isFinishing());
        playing(next, "u10a1/vd2002");
        ListView nextCatalog = list(next, 1, R.id.question_listview);
        row(nextCatalog, "[\u7b2c2\u96c6]Week 2");
        assertTrue(((Video) nextCatalog.getItemAtPosition(nextCatalog.getHeaderViewsCount() + 1)).isPlayer);
    }

    @Test
    public void h4AnEpisodeAfterTheFirstPagePlaysAndStaysTheCurrentOne() throws Exception {
        VideoActivity video = course();
        ListView catalog = list(video, 1, R.id.question_listview);
        row(catalog, "[\u7b2c1\u96c6]Week 1");
        loadMore(catalog, 23);
        int week22 = catalog.getHeaderViewsCount() + 21;
        catalog.performItemClick(catalog.getAdapter().getView(week22, null, catalog), week22, week22);

        VideoActivity next = App.follow(video);
        playing(next, "u10a1/vd2022");
        ListView nextCatalog = list(next, 1, R.id.question_listview);
        row(nextCatalog, "[\u7b2c1\u96c6]Week 1");
        assertFalse(((Video) nextCatalog.getItemAtPosition(week22 - 20)).isPlayer);
        loadMore(nextCatalog, 23);
        assertTrue(((Video) nextCatalog.getItemAtPosition(week22)).isPlayer);
        assertFalse(((Video) nextCatalog.getItemAtPosition(week22 - 20)).isPlayer);
    }

    /** Posts the text from the comment tab of the course and returns the comment list. */
    private static ListView comment(VideoActivity video, String text) {
        video.findViewById(R.id.rbtn_mine_reponses).performClick();
        ((EditText) video.findViewById(R.id.edittext_response)).setText(text);
        video.findViewById(R.id.tv_response).performClick();
        return list(video, 2, R.id.video_listview);
    }

    @Test
    public void h5PostACommentAndOpenItsAuthor() throws Exception {
        VideoActivity video = course();
        String text = "Week one helped us " + StringHelper.getUUID();
        ListView comments = comment(video, text);
        View mine = row(comments, text);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.comment_success),
                ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) video.findViewById(R.id.edittext_response)).getText().toString());

        mine.findViewById(R.id.tv_author_name).performClick();
        Intent author = App.waitForStart(video);
        assertEquals(UserCenterActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("10001", author.getStringExtra("_item_id"));
        mine.findViewById(R.id.img_header).performClick();
        assertEquals("10001", App.waitForStart(video).getStringExtra("_item_id"));
    }

    @Test
    public void h5EmptyCommentIsNotSentAndASensitiveOneIsRefusedWithItsTip() throws Exception {
        VideoActivity video = course();
        App.idleUntil(() -> new SensitiveBiz(video).isConstains("gamble"));
        int toasts = ShadowToast.shownToastCount();
        comment(video, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());

        comment(video, "Shall we gamble on it?");
        App.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(video.getString(R.string.tip_sensitive), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void h5AnEmptyNextPageOfCommentsKeepsTheirTip() throws Exception {
        SchoolActivity school = school();
        // With the seeded one, 20 comments: a full first page and an empty second.
        for (int i = 0; i < 19; i++) {
            VideoComment comment = new VideoComment();
            comment.itemBlogID = StringHelper.getUUID();
            comment.itemBlogName = "Thank you " + i;
            comment.itemBlogDate = "2026-11-13 20:00:00";
            new VideoCommentBiz(school).saveVideoComment("v-1001", comment);
        }
        school.findViewById(R.id.tv_video_more).performClick();
        VideoListActivity courses = App.follow(school);
        ListView required = list(courses, 0, R.id.video_listview);
        tap(required, row(required, "Positive parenting basics"));
        VideoActivity video = App.follow(courses);
        video.findViewById(R.id.rbtn_mine_reponses).performClick();
        ListView comments = list(video, 2, R.id.video_listview);
        row(comments, "Thank you 0");
        ViewGroup footer = (ViewGroup) comments.getAdapter().getView(comments.getAdapter().getCount() - 1, null, comments);
        comments.scrollListBy(comments.getHeight());
        App.idleUntil(() -> footer.getChildAt(0).getVisibility() == View.GONE);
        assertEquals(20, rows(comments));
        assertEquals(View.VISIBLE, comments.findViewById(R.id.tv_comment_tip).getVisibility());
    }
}
