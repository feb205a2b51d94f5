package com.alvivia.edu345.os.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivia.edu345.os.App;
import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.data.AttentionBiz;
import com.alvivia.edu345.os.data.ExperienceBiz;
import com.alvivia.edu345.os.data.FavoriteBiz;
import com.alvivia.edu345.os.data.UserBiz;
import com.alvivia.edu345.os.entity.ExperienceEntity;
import com.alvivia.edu345.os.entity.Person;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/** User centre jobs K1–K7, from the "centers" tab (K7 from the "managers" tab). */
@RunWith(RobolectricTestRunner.class)
public class UserCentreJobsTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    private final Application context = RuntimeEnvironment.getApplication();

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the list has a row showing the text, and returns that row's view. */
    private static View row(ListView list, String text) throws InterruptedException {
        View[] found = new View[1];
        App.idleUntil(() -> {
            ListAdapter rows = list.getAdapter();
            for (int i = 0; rows != null && i < rows.getCount(); i++) {
                View view = rows.getView(i, null, list);
                if (shows(view, text)) {
                    found[0] = view;
                    list.setTag(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps the row showing the text. */
    private static void tapRow(ListView list, String text) throws InterruptedException {
        View view = row(list, text);
        list.performItemClick(view, (Integer) list.getTag(), 0);
    }

    /** Logs in and shows the own profile, once loaded. */
    private UserCenterActivity centre(String user, String password) throws Exception {
        UserCenterActivity centre = App.tab(App.main(user, password), "centers");
        App.idleUntil(() -> centre.findViewById(R.id.ll_user_activity).isShown());
        return centre;
    }

    @Test
    public void k1OwnProfileShowsTheUserAndCounts() throws Exception {
        UserCenterActivity centre = centre("10006", "admin123");
        Person me = new UserBiz(context).getPerson("10006");
        assertEquals("Zhou Qiang", text(centre, R.id.tv_name));
        assertEquals("Sunny Hill Primary School", text(centre, R.id.tv_message_one));
        assertEquals("" + me.itemFocusCount, text(centre, R.id.tv_concern_num));
        assertEquals("" + me.itemFansCount, text(centre, R.id.tv_fans_num));
        assertEquals("" + me.itemSubmitCount, text(centre, R.id.tv_article_num));
        assertEquals("" + me.itemExpsCount, text(centre, R.id.tv_experience_num));
        // an admin reviews; the own profile has the exit and no follow button
        assertTrue(centre.findViewById(R.id.tv_examine).isShown());
        assertTrue(centre.findViewById(R.id.tv_exit).isShown());
        assertFalse(centre.findViewById(R.id.btn_focus).isShown());
    }

    @Test
    public void k2AnotherUsersProfileFollowsAndLinks() throws Exception {
        UserCenterActivity centre = centre("10003", "teacher123");
        new AttentionBiz(context).saveAttention("10001");
        centre.findViewById(R.id.ll_concern).performClick();
        ConcernsListActivity follows = App.follow(centre);
        tapRow(follows.findViewById(R.id.expert_list_listview), "Wang Fang");
        UserCenterActivity his = App.follow(follows);
        App.idleUntil(() -> "Wang Fang".equals(text(his, R.id.tv_title)));

        TextView follow = his.findViewById(R.id.btn_focus);
        assertEquals(context.getString(R.string.focus_already), follow.getText().toString());
        int fans = Integer.parseInt(text(his, R.id.tv_fans_num));
        follow.performClick();
        App.idleUntil(() -> context.getString(R.string.focus).equals(follow.getText().toString()));
        assertEquals("" + (fans - 1), text(his, R.id.tv_fans_num));

        int[] links = { R.id.tv_his_questions, R.id.tv_his_answers, R.id.ll_article };
        Class<?>[] screens = { HisQuestionListviewActivity.class, HisResponseListviewActivity.class,
                MineArticleListActivity.class };
        for (int i = 0; i < links.length; i++) {
            his.findViewById(links[i]).performClick();
            Intent link = App.waitForStart(his);
            assertEquals(screens[i].getName(), link.getComponent().getClassName());
            if (i < 2) {
                assertArrayEquals(new String[] { "10001", "Wang Fang" }, link.getStringArrayExtra("_data"));
            } else {
                assertEquals("10001", link.getStringExtra("_item_id"));
            }
        }
    }

    @Test
    public void k3FollowsListOpensExpertsAndUsers() throws Exception {
        UserCenterActivity centre = centre("10002", "parent123");
        new AttentionBiz(context).saveAttention("10004");
        new AttentionBiz(context).saveAttention("10003");
        centre.findViewById(R.id.ll_concern).performClick();
        ConcernsListActivity follows = App.follow(centre);
        assertEquals(context.getString(R.string.concern), text(follows, R.id.tv_title_name));

        ListView list = follows.findViewById(R.id.expert_list_listview);
        tapRow(list, "Dr. Liu Yang");
        Intent expert = App.waitForStart(follows);
        assertEquals(ExpertDetailActivity.class.getName(), expert.getComponent().getClassName());
        assertEquals("10004", expert.getStringExtra("_item_id"));
        tapRow(list, "Chen Jing");
        Intent user = App.waitForStart(follows);
        assertEquals(UserCenterActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("10003", user.getStringExtra("_item_id"));
        assertEquals(1, user.getIntExtra("_type", 0));
    }

    @Test
    public void k4FavoritesOpenTheirArticle() throws Exception {
        UserCenterActivity centre = centre("10005", "expert123");
        new FavoriteBiz(context).saveFavorite("10005", "a-1001");
        centre.findViewById(R.id.tv_collections).performClick();
        MineCollectionListviewActivity favorites = App.follow(centre);
        tapRow(favorites.findViewById(R.id.listview), "Helping your child sleep well");
        Intent article = App.waitForStart(favorites);
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("a-1001", article.getStringExtra("_item_id"));
    }

    @Test
    public void k4LeavingTheFavoritesBeforeTheyArriveIsHarmless() throws Exception {
        UserCenterActivity centre = centre("10005", "expert123");
        centre.findViewById(R.id.tv_collections).performClick();
        // Shown and left again before the main looper runs, so the favorites arrive after the screen is gone.
        Robolectric.buildActivity(MineCollectionListviewActivity.class, App.waitForStart(centre))
                .create().start().resume().pause().stop().destroy();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void k5OwnExperiencesLinkTheirArticle() throws Exception {
        UserCenterActivity centre = centre("10003", "teacher123");
        ExperienceEntity experience = new ExperienceEntity();
        experience.itemArticle = "a-1001";
        experience.itemBody = "Reading before bed " + UUID.randomUUID();
        new ExperienceBiz(context).saveExperience(experience);
        centre.findViewById(R.id.ll_experience).performClick();
        ExperienceListiVewActivity experiences = App.follow(centre);
        assertEquals(context.getString(R.string.mine_experience), text(experiences, R.id.tv_title_name));

        View row = row(experiences.findViewById(R.id.listview), experience.itemBody);
        row.findViewById(R.id.tv_article_title).performClick();
        Intent article = App.waitForStart(experiences);
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("a-1001", article.getStringExtra("_item_id"));
    }

    @Test
    public void k6HotlineDials() throws Exception {
        UserCenterActivity centre = centre("10001", "parent123");
        centre.findViewById(R.id.tv_telphone).performClick();
        Intent dial = App.waitForStart(centre);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-00000000", dial.getDataString());
    }

    @Test
    public void k7CarouselOpensTheTipPage() throws Exception {
        Manager345Activity manager = App.tab(App.main("10001", "parent123"), "managers");
        ViewGroup carousel = manager.findViewById(R.id.viewpager);
        App.idleUntil(() -> carousel.getChildCount() > 0);
        carousel.getChildAt(0).performClick();
        TipActivity tip = App.follow(manager);
        assertTrue(shows(tip.getWindow().getDecorView(), context.getString(R.string.tip)));
    }
}
