package com.alvivia.edu345.os.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivia.edu345.os.App;
import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.data.ChatCommonBiz;
import com.alvivia.edu345.os.data.GroupBiz;
import com.alvivia.edu345.os.data.UserBiz;
import com.alvivia.edu345.os.entity.msg.GroupModel;
import com.alvivia.edu345.os.ui.adapter.MemberGroupAdapter;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.StringHelper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.Predicate;

/** Group jobs (G12-G15): creating a group, my groups, managing a group, a member's profile. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Taps the chats tab's "+" and the popup's entry; the screen it opens. */
    private static <T extends Activity> T plus(String user, String password, int entry) throws Exception {
        ChatSessionActivity chats = App.tab(App.main(user, password), "chats");
        chats.findViewById(R.id.frame_new).performClick();
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lvWin);
        items.performItemClick(items.getAdapter().getView(entry, null, items), entry, entry);
        return App.follow(chats);
    }

    /** Waits for the list's row that matches and taps it. */
    private static void tapRow(ListView list, Predicate<View> match) throws InterruptedException {
        View[] row = new View[1];
        int[] at = new int[1];
        App.idleUntil(() -> {
            for (at[0] = 0; list.getAdapter() != null && at[0] < list.getAdapter().getCount(); at[0]++) {
                row[0] = list.getAdapter().getView(at[0], null, list);
                if (match.test(row[0])) {
                    return true;
                }
            }
            return false;
        });
        list.performItemClick(row[0], at[0], at[0]);
    }

    private static Predicate<View> named(String name) {
        return row -> row.findViewById(R.id.tv_name) != null
                && name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
    }

    private static String title(ChatActivity chat) throws InterruptedException {
        TextView name = chat.findViewById(R.id.name);
        App.idleUntil(() -> name.getText().length() > 0);
        return name.getText().toString();
    }

    @Test
    public void g12CreateAGroupFromFollowedFriendsWithSearch() throws Exception {
        GroupLaunchActivity launch = plus("10006", "admin123", 0);
        ListView friends = launch.findViewById(R.id.group_list);
        tapRow(friends, named("Zhao Min"));
        launch.<EditText>findViewById(R.id.edit_search_text).setText("Chen");
        tapRow(friends, named("Chen Jing"));
        launch.findViewById(R.id.frame_save).performClick();
        ChatActivity chat = App.follow(launch);
        assertTrue(title(chat).contains("Zhao Min") && title(chat).contains("Chen Jing"));
    }

    @Test
    public void g13OpenOneOfMyGroups() throws Exception {
        new UserBiz(context).login("10002", "parent123");
        String[] group = ChatCommonBiz.createGroup(context, new String[] {"10001", "10003"}).split(":");
        MyGroupListActivity groups = plus("10001", "parent123", 1);
        tapRow(groups.findViewById(R.id.group_list),
                row -> row.getTag() != null && group[0].equals(((com.alvivia.edu345.os.ui.adapter.GroupListAdapter.ViewHolder) row.getTag()).groupId));
        ChatActivity chat = App.follow(groups);
        assertEquals(group[1], title(chat));
    }

    @Test
    public void g12TheFriendsPhotosShowInTheList() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new AsyncImageLoader(context).clearCache();
        GroupLaunchActivity launch = plus("10006", "admin123", 0);
        ListView friends = launch.findViewById(R.id.group_list);
        App.idleUntil(() -> friends.getChildCount() > 0 && shadowOf(((ImageView) friends.getChildAt(0)
                .findViewById(R.id.iv_head)).getDrawable()).getCreatedFromResId() != R.mipmap.default_head_image);
    }

    /** As 10001: a new group with 10002 and 10003 and its chat, opened from the chats tab. */
    private ChatActivity ownGroupChat(String[] group) throws Exception {
        new UserBiz(context).login("10001", "parent123");
        System.arraycopy(ChatCommonBiz.createGroup(context, new String[] {"10002", "10003"}).split(":"), 0, group, 0, 2);
        ChatSessionActivity chats = App.tab(App.main("10001", "parent123"), "chats");
        tapRow(chats.findViewById(R.id.list_session), row -> row.findViewById(R.id.name) != null
                && group[1].equals(((TextView) row.findViewById(R.id.name)).getText().toString()));
        return App.follow(chats);
    }

    /** The member tiles of the group's details, as [user id or tile type] names. */
    /** Taps the chat's group bar → the group's details, once its members' tiles are shown. */
    private static GroupDetailsActivity details(ChatActivity chat) throws Exception {
        chat.findViewById(R.id.container_to_group).performClick();
        GroupDetailsActivity details = App.follow(chat);
        App.idleUntil(() -> tiles(details, 2) == 2);
        return details;
    }

    private static int tiles(GroupDetailsActivity details, int type) {
        GridView grid = details.findViewById(R.id.gv_members);
        int n = 0;
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            n += ((MemberGroupAdapter.GridViewHolder) grid.getAdapter().getView(i, null, grid).getTag()).type == type ? 1 : 0;
        }
        return n;
    }

    private static void tapTile(GroupDetailsActivity details, int type) {
        GridView grid = details.findViewById(R.id.gv_members);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (((MemberGroupAdapter.GridViewHolder) tile.getTag()).type == type) {
                grid.performItemClick(tile, i, i);
                return;
            }
        }
    }

    /** Hands the screen's result back to the one that started it. */
    private static void back(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void g14RenameFavouriteMuteAddAndRemoveMembersAndLeave() throws Exception {
        String[] group = new String[2];
        ChatActivity chat = ownGroupChat(group);
        GroupDetailsActivity details = details(chat);
        App.idleUntil(() -> tiles(details, 0) == 1 && tiles(details, 2) == 2);

        details.findViewById(R.id.rel_group_name).performClick();
        ModifyGroupNameActivity rename = App.follow(details);
        EditText name = rename.findViewById(R.id.edit_dir);
        App.idleUntil(() -> group[1].equals(name.getText().toString()));
        name.setText("");
        rename.findViewById(R.id.btn_commit).performClick();
        App.idleUntil(() -> context.getString(R.string.group_is_notnull).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        String newName = "Trip helpers " + StringHelper.getUUID();
        name.setText(newName);
        rename.findViewById(R.id.btn_commit).performClick();
        App.idleUntil(rename::isFinishing);
        back(rename, details);
        assertEquals(newName, details.<TextView>findViewById(R.id.tv_group_name).getText().toString());

        details.findViewById(R.id.cbox_grade).performClick();
        details.findViewById(R.id.cbox_offpush).performClick();
        App.idleUntil(() -> {
            GroupModel model = new GroupBiz(context).queryGroupModel(group[0]);
            return model.group_grade == 1 && model.group_offpush == 1;
        });

        tapTile(details, -1);
        GroupLaunchActivity add = App.follow(details);
        ListView friends = add.findViewById(R.id.group_list);
        tapRow(friends, row -> true);
        add.findViewById(R.id.frame_save).performClick();
        App.idleUntil(add::isFinishing);
        back(add, details);
        App.idleUntil(() -> tiles(details, 2) == 3);

        tapTile(details, 0);
        DeleteGroupMemberActivity remove = App.follow(details);
        ListView members = remove.findViewById(R.id.friend_list);
        App.idleUntil(() -> members.getAdapter() != null && members.getAdapter().getCount() > 0);
        for (int i = 0, ticked = 0; ticked == 0; i++) {
            View box = members.getAdapter().getView(i, null, members).findViewById(R.id.cbox_select);
            if (box != null && box.getVisibility() == View.VISIBLE) {
                ticked = box.performClick() ? 1 : 0;
            }
        }
        remove.findViewById(R.id.tv_add_friend).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idleUntil(remove::isFinishing);
        back(remove, details);
        App.idleUntil(() -> tiles(details, 2) == 2);

        details.findViewById(R.id.btn_exit).performClick();
        App.idleUntil(() -> details.isFinishing() && chat.isFinishing());
    }

    /** The shown details of a new one-to-one chat of the logged-in user with parent 10002. */
    private ActivityController<GroupDetailsActivity> oneToOneDetails() throws Exception {
        String group = ChatCommonBiz.createGroup(context, new String[] {"10002"}).split(":")[0];
        ActivityController<GroupDetailsActivity> shown = Robolectric.buildActivity(GroupDetailsActivity.class,
                new Intent(context, GroupDetailsActivity.class).putExtra("_item_id", group)).setup();
        App.idleUntil(() -> tiles(shown.get(), -1) == 1);
        return shown;
    }

    @Test
    public void g14AOneToOneChatsNameCannotBeChanged() throws Exception {
        new UserBiz(context).login("10001", "parent123");
        GroupDetailsActivity details = oneToOneDetails().get();
        details.findViewById(R.id.rel_group_name).performClick();
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void g14LeaveAfterAnotherGroupsDetailsWereClosed() throws Exception {
        String[] group = new String[2];
        ChatActivity chat = ownGroupChat(group);
        GroupDetailsActivity details = details(chat);
        oneToOneDetails().pause().stop().destroy();
        details.findViewById(R.id.btn_exit).performClick();
        App.idleUntil(() -> details.isFinishing() && chat.isFinishing());
    }

    @Test
    public void g15AMembersProfileOpensAOneToOneChat() throws Exception {
        String[] group = new String[2];
        ChatActivity chat = ownGroupChat(group);
        GroupDetailsActivity details = details(chat);
        GridView grid = details.findViewById(R.id.gv_members);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if ("10002".equals(((MemberGroupAdapter.GridViewHolder) tile.getTag()).memberId)) {
                grid.performItemClick(tile, i, i);
            }
        }
        FriendDetailActivity profile = App.follow(details);
        TextView name = profile.findViewById(R.id.tv_name);
        App.idleUntil(() -> "Zhao Min".equals(name.getText().toString()));
        profile.findViewById(R.id.btn_send_msg).performClick();
        ChatActivity single = App.follow(profile);
        App.idleUntil(() -> !StringHelper.isEmpty(ChatActivity.chatGroupId));
        assertTrue(!group[0].equals(ChatActivity.chatGroupId) && title(single).contains("Zhao Min"));
    }
}
