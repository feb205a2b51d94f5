package com.alvivia.edu345.os.ui;

import static com.alvivia.edu345.os.ui.ArticleJobsTest.items;
import static com.alvivia.edu345.os.ui.ArticleJobsTest.login;
import static com.alvivia.edu345.os.ui.ArticleJobsTest.post;
import static com.alvivia.edu345.os.ui.ArticleJobsTest.popupItems;
import static com.alvivia.edu345.os.ui.ArticleJobsTest.tap;
import static com.alvivia.edu345.os.ui.ArticleJobsTest.toast;
import static com.alvivia.edu345.os.ui.ArticleJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivia.edu345.os.App;
import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.data.ArticleBiz;
import com.alvivia.edu345.os.data.SensitiveBiz;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.Article;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules the article jobs rest on: the settings popup's items by role and article state, who
 * may undo a recommendation, the lists' page counters, and the checks before posting.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleRulesTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    private static final int OPEN = DataTypeEnum.ArticleOpenStatus.OPEN.getValue();
    private static final int UNSUBMISS = DataTypeEnum.SubmissionStatus.UNSUBMISS.getValue();
    private static final int SUBMISS = DataTypeEnum.SubmissionStatus.SUBMISS.getValue();
    private static final int PAST = DataTypeEnum.SubmissionStatus.PAST.getValue();

    private final Context context = RuntimeEnvironment.getApplication();

    private static ArticleDetailActivity detail(Article article) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class)
                .putExtra("_item_id", article.itemID);
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        App.idleUntil(() -> article.itemName.contentEquals(((TextView) detail.findViewById(R.id.tv_title_name)).getText()));
        return detail;
    }

    /** The labels of the popup the article screen shows to the logged-in user; null when hidden. */
    private static List<Object> popupOf(Article article) throws InterruptedException {
        View setting = detail(article).findViewById(R.id.frame_setting);
        if (setting.getVisibility() != View.VISIBLE) {
            return null;
        }
        setting.performClick();
        return popupItems();
    }

    @Test
    public void popupItemsFollowRoleOwnershipAndArticleState() throws Exception {
        login("10001", "parent123");
        Article own = post("Own", "Mine.", OPEN, UNSUBMISS);
        Article submitted = post("Submitted", "Mine, in review.", OPEN, SUBMISS);
        login("10006", "admin123");
        Article adminPassed = post("Admin passed", "Recommended.", OPEN, PAST);
        Article adminOwn = post("Admin own", "Not submitted.", OPEN, UNSUBMISS);

        login("10001", "parent123");
        assertEquals(Arrays.asList("Edit", "Delete"), popupOf(own));
        assertEquals(null, popupOf(submitted));
        assertEquals(Arrays.asList("Share", "Favourite"), popupOf(adminOwn));

        login("10006", "admin123");
        assertEquals(Arrays.asList("Approve", "Reject"), popupOf(submitted));
        assertEquals(Arrays.asList("Share", "Withdraw", "Delete"), popupOf(adminPassed));
        assertEquals(Arrays.asList("Share", "Edit", "Delete"), popupOf(adminOwn));
        assertEquals(Arrays.asList("Share", "Favourite", "Withdraw"), popupOf(own));
    }

    @Test
    public void onlyTheAuthorOrAnAdminMayUndoARecommendation() {
        login("10001", "parent123");
        Article article = post("Recommended", "By its author.", OPEN, SUBMISS);
        login("10002", "parent123");
        assertTrue(StringHelper.isError(new ArticleBiz(context).uodoArticle(article.itemID)));
        assertTrue(StringHelper.isError(new ArticleBiz(context).setPast(article.itemID)));
        login("10006", "admin123");
        assertFalse(StringHelper.isError(new ArticleBiz(context).uodoArticle(article.itemID)));
    }

    @Test
    public void pageCountersAdvanceOnePageAtATimeAndRestartOnRefresh() throws Exception {
        login("10001", "parent123");
        String token = StringHelper.getUUID().substring(0, 10);
        for (int i = 0; i < 21; i++) {
            post("Page " + token + " " + i, "One of many.", OPEN, UNSUBMISS);
        }
        String key = "articles0" + DataTypeEnum.ArticleSearchType.ALL.getName() + "1";
        Intent intent = new Intent(context, IndexSearchActivity.class)
                .putExtra("_data", new String[] { "", DataTypeEnum.ArticleSearchType.ALL.getName(), "" });
        IndexSearchActivity search = Robolectric.buildActivity(IndexSearchActivity.class, intent).setup().get();
        type(search, R.id.edit_search, token);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        ListView list = ArticleJobsTest.list(search, DataTypeEnum.ArticleSearchType.ALL.getName());
        App.idleUntil(() -> items(list).size() == 20);
        assertEquals(1, PreferencesUtil.getInt(context, key, 0));

        // a full page shows the footer, and the footer asks for the next page
        View footer = footer(list);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        App.idleUntil(() -> items(list).size() == 21);
        assertEquals(2, PreferencesUtil.getInt(context, key, 0));
        assertEquals(View.GONE, footer.getVisibility());

        // a refresh starts again from the first page
        ArticleJobsTest.pull(list);
        App.idleUntil(() -> items(list).size() == 20 && PreferencesUtil.getInt(context, key, 0) == 1);
    }

    private static View footer(ListView list) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        return ((android.view.ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0);
    }

    /** Main screen first, so that the sensitive words are fetched as at every start. */
    private void sensitiveWordsLoaded() throws Exception {
        App.main("10001", "parent123");
        SensitiveBiz words = new SensitiveBiz(context);
        App.idleUntil(() -> words.isConstains("no gamble here"));
    }

    @Test
    public void checksBeforePostingAnExperience() throws Exception {
        sensitiveWordsLoaded();
        Intent intent = new Intent(context, AddRecordActivity.class).putExtra("_type", 1).putExtra("_data", "a-1001");
        AddRecordActivity add = Robolectric.buildActivity(AddRecordActivity.class, intent).setup().get();
        add.findViewById(R.id.tv_save).performClick();
        toast(R.string.record_isnot_null);
        type(add, R.id.edit_body, "Do not gamble at bedtime.");
        add.findViewById(R.id.tv_save).performClick();
        toast(R.string.tip_sensitive);
        assertFalse(add.isFinishing());

        // nine pictures picked: the "add" tile refuses more
        GridView grid = add.findViewById(R.id.gv_record_imgs);
        tap(grid, o -> true);
        tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_my_dialog),
                context.getResources().getStringArray(R.array.cycle_media_selector)[1]::equals);
        Intent gallery = App.waitForStart(add);
        String[] nine = new String[9];
        for (int i = 0; i < 9; i++) {
            nine[i] = "/sdcard/p" + i + ".jpg";
        }
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("_data", nine));
        assertEquals(10, grid.getAdapter().getCount());
        tap(grid, o -> String.valueOf(R.drawable.add_image).equals(o));
        toast(R.string.sum_nine);
    }

    @Test
    public void checksBeforePublishingAnArticle() throws Exception {
        sensitiveWordsLoaded();
        PushArticleActivity push = Robolectric.buildActivity(PushArticleActivity.class).setup().get();
        View next = push.findViewById(R.id.tv_operbtn);
        type(push, R.id.edit_tail, "Body.");
        next.performClick();
        toast(R.string.title_isnot_null);
        type(push, R.id.edit_title, "Title");
        type(push, R.id.edit_tail, "");
        next.performClick();
        toast(R.string.content_isnot_null);
        type(push, R.id.edit_title, "A violence title");
        type(push, R.id.edit_tail, "A swindle body.");
        next.performClick();
        toast(R.string.title_tip_sensitive);
        type(push, R.id.edit_title, "Title");
        next.performClick();
        toast(R.string.content_tip_sensitive);
        assertEquals(null, shadowOf(push).getNextStartedActivity());
    }
}
