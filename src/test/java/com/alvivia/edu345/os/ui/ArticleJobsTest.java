package com.alvivia.edu345.os.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvivia.edu345.os.App;
import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.data.ArticleBiz;
import com.alvivia.edu345.os.data.ExperienceBiz;
import com.alvivia.edu345.os.data.UserBiz;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.Article;
import com.alvivia.edu345.os.entity.ArticleExperience;
import com.alvivia.edu345.os.entity.ExperienceEntity;
import com.alvivia.edu345.os.entity.ManagerItem;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.file.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The article jobs B1-B14, each driven from the screen the app's navigation reaches, against the
 * replacement server. Each test makes its own articles, with unique titles.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    static final int OPEN = DataTypeEnum.ArticleOpenStatus.OPEN.getValue();
    static final int UNSUBMISS = DataTypeEnum.SubmissionStatus.UNSUBMISS.getValue();

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Saves an article of the logged-in user through ArticleBiz; returns it. */
    static Article post(String title, String body, int sta, int pub) {
        Article a = new Article();
        a.itemID = StringHelper.getUUID();
        a.itemName = title;
        a.itemBody = body;
        a.itemSta = sta;
        a.itemPublic = pub;
        a.itemFirstDate = a.itemLastDate = DateUtils.getCurrentTime();
        assertFalse(StringHelper.isError(new ArticleBiz(context()).saveArticle(a)));
        return a;
    }

    static String unique(String title) {
        return title + " " + StringHelper.getUUID().substring(0, 8);
    }

    static void login(String user, String pwd) {
        assertEquals("", new UserBiz(context()).login(user, pwd));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The items of a list, headers and footers left out. */
    static List<Object> items(AbsListView list) {
        List<Object> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) != null) {
                out.add(a.getItem(i));
            }
        }
        return out;
    }

    static boolean has(AbsListView list, String title) {
        return items(list).stream().anyMatch(o -> o instanceof Article && title.equals(((Article) o).itemName));
    }

    /** The position of the list's first item that matches. */
    static int position(AbsListView list, Predicate<Object> item) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) != null && item.test(a.getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no such row");
    }

    /** The row of the list's first item that matches, as the list shows it. */
    static View row(AbsListView list, Predicate<Object> item) {
        return list.getAdapter().getView(position(list, item), null, list);
    }

    /** Taps the row of the list's first item that matches. */
    static void tap(AbsListView list, Predicate<Object> item) {
        int pos = position(list, item);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
    }

    static Predicate<Object> titled(String title) {
        return o -> o instanceof Article && title.equals(((Article) o).itemName);
    }

    /** Pulls the list down from its top and lets go, as a finger does. */
    static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 5, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 1000, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
    }

    /** The labels of the popup window shown last. */
    static List<Object> popupItems() {
        PopupWindow win = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return items((ListView) win.getContentView().findViewById(R.id.lvWin));
    }

    /** Opens the article screen's settings popup and taps its item. */
    static void popup(ArticleDetailActivity detail, String label) {
        detail.findViewById(R.id.frame_setting).performClick();
        PopupWindow win = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(win.isShowing());
        tap((ListView) win.getContentView().findViewById(R.id.lvWin), label::equals);
    }

    /** Taps the confirm button of the alert dialog shown last. */
    static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void toast(int resId) throws InterruptedException {
        String text = context().getString(resId);
        App.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the screen is finished, and returns its result code. */
    static int result(Activity activity) throws InterruptedException {
        App.idleUntil(activity::isFinishing);
        return shadowOf(activity).getResultCode();
    }

    /** Hands the started screen's result back to the screen that started it. */
    static void giveBack(Activity caller, Intent started, Activity done) {
        shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    static File picture(String name) throws Exception {
        File f = new File(FileUtils.getFullName(".attachment", name));
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9 });
        }
        return f;
    }

    /** Main → tab "managers" → the articles row → the feed, its recent page loaded. */
    static IndexActivity feed(String user, String pwd) throws Exception {
        MainActivity main = App.main(user, pwd);
        Manager345Activity managers = App.tab(main, "managers");
        ListView menu = managers.findViewById(R.id.listview);
        App.idleUntil(() -> !items(menu).isEmpty());
        tap(menu, o -> "4".equals(((ManagerItem) o).getType()));
        IndexActivity index = App.follow(managers);
        App.idleUntil(() -> !items(list(index, DataTypeEnum.ArticleSearchType.ALL.getName())).isEmpty());
        return index;
    }

    /** The list of the feed's page of that type (recent or experts). */
    static ListView list(android.support.v4.app.FragmentActivity screen, String type) {
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && type.equals(f.getArguments().getStringArray("_data")[1])) {
                return f.getView().findViewById(R.id.index_listview);
            }
        }
        throw new AssertionError("no list of type " + type);
    }

    /** Taps the article's row → the article screen, with its experiences loaded. */
    static ArticleDetailActivity open(Activity screen, AbsListView list, String title) throws Exception {
        App.idleUntil(() -> has(list, title));
        tap(list, titled(title));
        ArticleDetailActivity detail = App.follow(screen);
        App.settle(); // the article's load starts a second load of its experiences
        App.idleUntil(() -> experiences(detail) != null);
        return detail;
    }

    /** The experiences the article screen shows, null before they are loaded. */
    static List<Object> experiences(ArticleDetailActivity detail) {
        ListView list = detail.findViewById(R.id.response_listview);
        ListAdapter a = list.getAdapter();
        boolean loaded = a instanceof android.widget.HeaderViewListAdapter
                && ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() != null;
        return loaded ? items(list) : null;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void b1FeedShowsRecentAndExpertArticlesAndRefreshes() throws Exception {
        login("10001", "parent123");
        String title = unique("Feed");
        post(title, "Our walk in the park.", OPEN, UNSUBMISS);
        IndexActivity index = feed("10001", "parent123");
        ListView recent = list(index, DataTypeEnum.ArticleSearchType.ALL.getName());
        assertTrue(has(recent, title));
        View row = row(recent, titled(title));
        assertEquals("Wang Fang", ((TextView) row.findViewById(R.id.tv_author_name)).getText().toString());
        assertEquals(context().getString(R.string.parents), ((TextView) row.findViewById(R.id.tv_identity)).getText().toString());

        // the avatar of a parent opens his user centre
        row.findViewById(R.id.img_header).performClick();
        Intent profile = App.waitForStart(index);
        assertEquals(UserCenterActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("10001", profile.getStringExtra("_item_id"));

        // the experts' page lists experts' articles only
        index.findViewById(R.id.rbtn_experts).performClick();
        ListView experts = list(index, DataTypeEnum.ArticleSearchType.EXPERT.getName());
        App.idleUntil(() -> !items(experts).isEmpty());
        assertFalse(has(experts, title));
        row(experts, o -> true).findViewById(R.id.img_header).performClick();
        assertEquals(ExpertDetailActivity.class.getName(), App.waitForStart(index).getComponent().getClassName());

        // pulling the recent page down shows an article written since
        String later = unique("Feed later");
        post(later, "Back home.", OPEN, UNSUBMISS);
        pull(recent);
        App.idleUntil(() -> has(recent, later));
    }

    @Test
    public void b2SearchByTypingTheKeyAndTheIcon() throws Exception {
        login("10001", "parent123");
        String token = StringHelper.getUUID().substring(0, 10);
        post("Kites " + token, "We flew kites.", OPEN, UNSUBMISS);
        post("Boats " + token + "x", "We sailed paper boats.", OPEN, UNSUBMISS);
        IndexActivity index = feed("10001", "parent123");
        index.findViewById(R.id.rl_search_view).performClick();
        IndexSearchActivity search = App.follow(index);
        EditText box = search.findViewById(R.id.edit_search);

        // typing alone searches, shortly after the last key
        box.setText(token + "x");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ListView found = list(search, DataTypeEnum.ArticleSearchType.ALL.getName());
        App.idleUntil(() -> has(found, "Boats " + token + "x") && items(found).size() == 1);

        // the keyboard's search key and the search icon search again in the same list
        box.setText(token);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        App.idleUntil(() -> items(found).size() == 2);
        box.setText("Kites " + token);
        search.findViewById(R.id.img_search).performClick();
        App.idleUntil(() -> items(found).size() == 1 && has(found, "Kites " + token));
    }

    @Test
    public void b3ReadAnArticleInHtmlOrPlainTextWithItsExperiences() throws Exception {
        login("10001", "parent123");
        String html = unique("Html"), plain = unique("Plain");
        Article a = post(html, "<p>Leaves <b>turn</b> red.</p>", OPEN, UNSUBMISS);
        post(plain, "Leaves turn red.", OPEN, UNSUBMISS);
        ExperienceEntity e = new ExperienceEntity();
        e.itemID = StringHelper.getUUID();
        e.itemArticle = a.itemID;
        e.itemBody = "We collected red leaves.";
        e.itemFirstDate = e.itemLastDate = DateUtils.getCurrentTime();
        assertFalse(StringHelper.isError(new ExperienceBiz(context()).saveExperience(e)));

        IndexActivity index = feed("10001", "parent123");
        ListView recent = list(index, DataTypeEnum.ArticleSearchType.ALL.getName());
        ArticleDetailActivity detail = open(index, recent, html);
        WebView web = detail.findViewById(R.id.webview_article_html);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<b>turn</b>"));
        assertEquals(context().getString(R.string.publish_author) + "Wang Fang", text(detail, R.id.tv_author_name));
        assertEquals(1, experiences(detail).size());
        assertEquals("We collected red leaves.", ((ArticleExperience) experiences(detail).get(0)).itemBody);
        // nothing picks an experience to reply to, so the reply bar stays hidden
        assertEquals(View.GONE, detail.findViewById(R.id.rl_response).getVisibility());

        detail = open(index, recent, plain);
        assertEquals(View.GONE, detail.findViewById(R.id.webview_article_html).getVisibility());
        assertEquals("Leaves turn red.", text(detail, R.id.tv_article_text));
        assertTrue(experiences(detail).isEmpty());
    }

    /** Writes an article of the user and opens it from the feed. */
    static ArticleDetailActivity ownArticle(String title) throws Exception {
        login("10001", "parent123");
        post(title, "A plain story.", OPEN, UNSUBMISS);
        IndexActivity index = feed("10001", "parent123");
        return open(index, list(index, DataTypeEnum.ArticleSearchType.ALL.getName()), title);
    }

    @Test
    public void b4LikeAndUnlikeAnArticle() throws Exception {
        ArticleDetailActivity detail = ownArticle(unique("Like"));
        assertEquals("0", text(detail, R.id.tv_like_num));
        detail.findViewById(R.id.ll_like).performClick();
        App.idleUntil(() -> "1".equals(text(detail, R.id.tv_like_num)));
        detail.findViewById(R.id.ll_like).performClick();
        App.idleUntil(() -> "0".equals(text(detail, R.id.tv_like_num)));
    }

    @Test
    public void b5FavoriteAndUnfavoriteFromThePopup() throws Exception {
        login("10001", "parent123");
        String title = unique("Favourite");
        Article a = post(title, "Worth keeping.", OPEN, UNSUBMISS);
        IndexActivity index = feed("10002", "parent123");
        ArticleDetailActivity detail = open(index, list(index, DataTypeEnum.ArticleSearchType.ALL.getName()), title);
        popup(detail, "Favourite");
        toast(R.string.is_favorite);
        assertEquals(1, new ArticleBiz(context()).getArticleDetail(a.itemID).itemIsfavorite_r);
        popup(detail, context().getString(R.string.un_favorite_r));
        toast(R.string.un_favorite);
        assertEquals(0, new ArticleBiz(context()).getArticleDetail(a.itemID).itemIsfavorite_r);
    }

    @Test
    public void b6PostAnExperienceWithAPictureAndAPlace() throws Exception {
        ArticleDetailActivity detail = ownArticle(unique("Experience"));
        detail.findViewById(R.id.ll_experience).performClick();
        Intent started = App.waitForStart(detail);
        AddRecordActivity add = Robolectric.buildActivity(AddRecordActivity.class, started).setup().get();
        ((EditText) add.findViewById(R.id.edit_body)).setText("We read it aloud at bedtime.");

        // the "add" tile → camera; the camera writes the photo where it was asked to
        android.widget.GridView grid = add.findViewById(R.id.gv_record_imgs);
        tap(grid, o -> true);
        Dialog choice = ShadowDialog.getLatestDialog();
        tap((ListView) choice.findViewById(R.id.listview_my_dialog), context().getResources()
                .getStringArray(R.array.cycle_media_selector)[0]::equals);
        Intent camera = App.waitForStart(add);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(output.getPath()).getName());
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(2, grid.getAdapter().getCount());

        // the place → the map's list of places nearby
        add.findViewById(R.id.tv_address).performClick();
        Intent mapIntent = App.waitForStart(add);
        BaiduMapActivity.lastLocation = null; // the fix of a map that an earlier test left open
        BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, mapIntent).setup().get();
        ListView places = map.findViewById(R.id.list_location);
        App.idleUntil(() -> !items(places).isEmpty());
        tap(places, o -> true);
        assertEquals(Activity.RESULT_OK, result(map));
        giveBack(add, mapIntent, map);
        String place = text(add, R.id.tv_address);

        add.findViewById(R.id.tv_save).performClick();
        assertEquals(Activity.RESULT_OK, result(add));
        giveBack(detail, started, add);
        App.idleUntil(() -> experiences(detail).size() == 1);
        ArticleExperience e = (ArticleExperience) experiences(detail).get(0);
        assertEquals("We read it aloud at bedtime.", e.itemBody);
        assertEquals(place, e.itemGpsName);
        assertEquals(1, e.getFileBeans().size());
    }

    /** Gives the article one experience and likes it on the article's detail screen. */
    private ArticleDetailActivity likedExperience(Article a) throws Exception {
        ExperienceEntity e = new ExperienceEntity();
        e.itemID = StringHelper.getUUID();
        e.itemArticle = a.itemID;
        e.itemBody = "A fixed bedtime worked.";
        e.itemFirstDate = e.itemLastDate = DateUtils.getCurrentTime();
        assertFalse(StringHelper.isError(new ExperienceBiz(context()).saveExperience(e)));
        IndexActivity index = feed("10001", "parent123");
        ArticleDetailActivity detail = open(index, list(index, DataTypeEnum.ArticleSearchType.ALL.getName()), a.itemName);
        TextView likes = row(detail.findViewById(R.id.response_listview), o -> true).findViewById(R.id.tv_likes_num);
        likes.performClick();
        App.idleUntil(() -> "1".equals(likes.getText().toString()));
        return detail;
    }

    @Test
    public void b7LikeAndDeleteAnExperience() throws Exception {
        login("10001", "parent123");
        Article a = post(unique("Experiences"), "Share what worked.", OPEN, UNSUBMISS);
        ArticleDetailActivity detail = likedExperience(a);

        row(detail.findViewById(R.id.response_listview), o -> true).findViewById(R.id.tv_delete).performClick();
        confirm();
        App.idleUntil(() -> experiences(detail).isEmpty());
        assertTrue(new ExperienceBiz(context()).getExperienceList(a.itemID, true).isEmpty());
    }

    @Test
    public void b7LikedExperienceStaysLikedWhenItsRowIsDrawnAgain() throws Exception {
        login("10001", "parent123");
        Article a = post(unique("Liked experience"), "Share what worked.", OPEN, UNSUBMISS);
        ArticleDetailActivity detail = likedExperience(a);

        // scrolled away and back, the row is drawn again: still liked, and a tap unlikes
        TextView again = row(detail.findViewById(R.id.response_listview), o -> true).findViewById(R.id.tv_likes_num);
        assertEquals("1", again.getText().toString());
        again.performClick();
        App.idleUntil(() -> "0".equals(again.getText().toString()));
        assertEquals(0, new ExperienceBiz(context()).getExperienceList(a.itemID, true).get(0).itemLikesCount_r);
    }

    /** Builds and shows the screen of a started intent, as Android would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T build(Intent started) throws Exception {
        Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        T next = (T) Robolectric.buildActivity(screen, started).setup().get();
        idle();
        return next;
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void b8PublishInTwoStepsUploadingEachPictureOnce() throws Exception {
        UserCenterActivity centre = App.tab(App.main("10001", "parent123"), "centers");
        centre.findViewById(R.id.tv_mine_article).performClick();
        Intent mineIntent = App.waitForStart(centre);
        MineArticleListActivity mine = build(mineIntent);
        mine.findViewById(R.id.tv_add).performClick();
        Intent pushIntent = App.waitForStart(mine);
        PushArticleActivity push = build(pushIntent);
        String title = unique("Published");
        type(push, R.id.edit_title, title);
        type(push, R.id.edit_tail, "Before the picture.");
        push.findViewById(R.id.img_photo).performClick();
        Intent pick = App.waitForStart(push);
        File photo = picture(StringHelper.getUUID() + ".jpg");
        shadowOf(push).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        type(push, R.id.edit_tail, "After it.");

        // next, back, and next again
        push.findViewById(R.id.tv_operbtn).performClick();
        App.waitForStart(push);
        push.findViewById(R.id.tv_operbtn).performClick();
        Intent nextIntent = App.waitForStart(push);
        ArticleNextActivity next = build(nextIntent);
        next.findViewById(R.id.btn_public).performClick();
        next.findViewById(R.id.cbox_push).performClick();
        next.findViewById(R.id.tv_operbtn).performClick();
        assertEquals(Activity.RESULT_OK, result(next));
        giveBack(push, nextIntent, next);
        assertEquals(Activity.RESULT_OK, result(push));
        giveBack(mine, pushIntent, push);

        ListView list = mine.findViewById(R.id.expert_list_listview);
        App.idleUntil(() -> has(list, title));
        String id = ((Article) items(list).stream().filter(titled(title)).findFirst().get()).itemID;
        Article saved = new ArticleBiz(context()).getArticleDetail(id);
        assertEquals(1, saved.fileList.size());
        assertEquals(DataTypeEnum.SubmissionStatus.SUBMISS.getValue(), saved.itemPublic);
        assertTrue(saved.itemBody.contains("<img src=") && saved.itemBody.contains("After it."));
    }

    @Test
    public void b8OneDeleteInTheEmptyTextKeepsThePictureAboveIt() throws Exception {
        UserCenterActivity centre = App.tab(App.main("10001", "parent123"), "centers");
        centre.findViewById(R.id.tv_mine_article).performClick();
        MineArticleListActivity mine = build(App.waitForStart(centre));
        mine.findViewById(R.id.tv_add).performClick();
        PushArticleActivity push = build(App.waitForStart(mine));
        push.findViewById(R.id.img_photo).performClick();
        File photo = picture(StringHelper.getUUID() + ".jpg");
        shadowOf(push).receiveResult(App.waitForStart(push), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ViewGroup content = push.findViewById(R.id.layout_content);
        assertEquals(2, content.getChildCount());

        // a delete in the title, then one press of delete in the empty text below the picture
        for (int id : new int[] { R.id.edit_title, R.id.edit_tail }) {
            View field = push.findViewById(id);
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
        assertEquals(2, content.getChildCount());
    }

    @Test
    public void b9EditOwnArticleKeepingItsPicturesOnTheServer() throws Exception {
        login("10001", "parent123");
        String title = unique("To edit");
        Article a = post(title, "<p>Our garden.</p>", OPEN, UNSUBMISS);
        java.util.Map<String, File> files = java.util.Map.of("g1", picture(StringHelper.getUUID() + ".jpg"));
        assertFalse(StringHelper.isError(new ArticleBiz(context()).doPostFile(a.itemID, files, java.util.Map.of("g1",
                org.apache.http.entity.ContentType.create("image/jpeg", "UTF-8")))));
        IndexActivity index = feed("10001", "parent123");
        ArticleDetailActivity detail = open(index, list(index, DataTypeEnum.ArticleSearchType.ALL.getName()), title);
        popup(detail, "Edit");
        EditArticleActivity edit = build(App.waitForStart(detail));
        App.idleUntil(() -> edit.findViewById(R.id.edit_title) != null && title.equals(text(edit, R.id.edit_title)));
        type(edit, R.id.edit_title, title + " in May");
        edit.findViewById(R.id.frame_save).performClick();
        WebView web = edit.findViewById(R.id.web_content);
        assertEquals("javascript:saveBody()", shadowOf(web).getLastLoadedUrl());

        // the page's script answers through its bridge
        Object bridge = shadowOf(web).getJavascriptInterface("report");
        Method saveText = bridge.getClass().getMethod("saveText", String.class, String.class);
        saveText.setAccessible(true);
        saveText.invoke(bridge, "<p>Our garden in May.</p>", "Our garden in May.");
        ArticleNextActivity next = build(App.waitForStart(edit));
        next.findViewById(R.id.tv_operbtn).performClick();
        assertEquals(Activity.RESULT_OK, result(next));
        Article saved = new ArticleBiz(context()).getArticleDetail(a.itemID);
        assertEquals(title + " in May", saved.itemName);
        assertEquals("<p>Our garden in May.</p>", saved.itemBody);
        assertEquals(1, saved.fileList.size());
    }

    @Test
    public void b10DeleteOwnArticle() throws Exception {
        login("10001", "parent123");
        String title = unique("To delete");
        Article a = post(title, "Soon gone.", OPEN, UNSUBMISS);
        IndexActivity index = feed("10001", "parent123");
        ListView recent = list(index, DataTypeEnum.ArticleSearchType.ALL.getName());
        ArticleDetailActivity detail = open(index, recent, title);
        popup(detail, "Delete");
        confirm();
        toast(R.string.delete_success);
        assertEquals(Activity.RESULT_OK, result(detail));
        assertNull(new ArticleBiz(context()).getArticleDetail(a.itemID));
        giveBack(index, detail.getIntent(), detail);
        App.idleUntil(() -> !has(recent, title));
    }

    @Test
    public void b11AdminApprovesThenUndoesTheRecommendation() throws Exception {
        login("10001", "parent123");
        String title = unique("For review");
        Article a = post(title, "Please recommend.", OPEN, DataTypeEnum.SubmissionStatus.SUBMISS.getValue());
        UserCenterActivity centre = App.tab(App.main("10006", "admin123"), "centers");
        App.idleUntil(() -> centre.findViewById(R.id.tv_examine).getVisibility() == View.VISIBLE);
        centre.findViewById(R.id.tv_examine).performClick();
        MineArticleListActivity queue = App.follow(centre);
        ArticleDetailActivity detail = open(queue, queue.findViewById(R.id.expert_list_listview), title);
        popup(detail, "Approve");
        toast(R.string.audit_yes);
        assertEquals(DataTypeEnum.SubmissionStatus.PAST.getValue(), new ArticleBiz(context()).getArticleDetail(a.itemID).itemPublic);
        popup(detail, "Withdraw");
        toast(R.string.cancel_success);
        assertEquals(DataTypeEnum.SubmissionStatus.UODO.getValue(), new ArticleBiz(context()).getArticleDetail(a.itemID).itemPublic);
    }

    @Test
    public void b12MyArticlesSearchAndDrafts() throws Exception {
        login("10001", "parent123");
        String token = StringHelper.getUUID().substring(0, 10);
        post("Mine " + token, "Open.", OPEN, UNSUBMISS);
        post("Mine too " + token, "Open too.", OPEN, UNSUBMISS);
        post("Draft " + token, "Private.", DataTypeEnum.ArticleOpenStatus.CLOSE.getValue(), UNSUBMISS);
        UserCenterActivity centre = App.tab(App.main("10001", "parent123"), "centers");
        centre.findViewById(R.id.tv_mine_article).performClick();
        MineArticleListActivity mine = App.follow(centre);
        ListView list = mine.findViewById(R.id.expert_list_listview);
        type(mine, R.id.edit_search, token);
        mine.findViewById(R.id.img_search).performClick();
        App.idleUntil(() -> items(list).size() == 2 && has(list, "Mine " + token) && has(list, "Mine too " + token));
        type(mine, R.id.edit_search, "Mine too " + token);
        mine.findViewById(R.id.tv_search).performClick();
        App.idleUntil(() -> items(list).size() == 1);

        // the article count opens the drafts
        centre.findViewById(R.id.ll_article).performClick();
        MineArticleListActivity drafts = App.follow(centre);
        ListView draftList = drafts.findViewById(R.id.expert_list_listview);
        App.idleUntil(() -> has(draftList, "Draft " + token));
        assertFalse(has(draftList, "Mine " + token));
    }

    @Test
    public void b13ExpertColumnOnTheSchoolTabAndItsMore() throws Exception {
        login("10004", "expert123");
        String title = unique("Column");
        post(title, "Play outside every day.", OPEN, UNSUBMISS);
        SchoolActivity school = App.tab(App.main("10004", "expert123"), "schools");
        open(school, school.findViewById(R.id.elv_knowledge), title);
        school.findViewById(R.id.tv_knowledge_more).performClick();
        KnowledgeActivity more = App.follow(school);
        App.idleUntil(() -> has(more.findViewById(R.id.mlv_knowledge), title));
    }

    @Test
    public void b14AnArticleDeletedMeanwhileOpensAndItsMenuTapDoesNotCrash() throws Exception {
        login("10001", "parent123");
        String title = unique("Gone");
        Article a = post(title, "Soon deleted.", OPEN, UNSUBMISS);
        IndexActivity index = feed("10001", "parent123");
        ListView recent = list(index, DataTypeEnum.ArticleSearchType.ALL.getName());
        App.idleUntil(() -> has(recent, title));
        new ArticleBiz(context()).delArticle(a.itemID);

        tap(recent, titled(title));
        ArticleDetailActivity detail = App.follow(index);
        App.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        detail.findViewById(R.id.frame_setting).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
