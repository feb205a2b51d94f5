/*
 * Shows the chat session list: an optional department group header above a swipeable list of
 * sessions read from a local database cursor. onCreate wires the views and a broadcast receiver.
 * loadDeptSelf then works out the department id on a background thread and binds the header, and
 * on the first load it goes on to loadSession, which binds the cursor adapter and starts a
 * background sync. The static curDeptId written by loadDeptSelf is the key every session query
 * uses, so the list queries must run after it. Swipe actions pin or delete a session, and the
 * activity holds at most one session cursor, closing the old one on each rebind and on destroy.
 */
package com.alvivia.edu345.os.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuView;
import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.ChatCommonBiz;
import com.alvivia.edu345.os.data.GroupBiz;
import com.alvivia.edu345.os.data.MsgBiz;
import com.alvivia.edu345.os.data.SessionBiz;
import com.alvivia.edu345.os.data.UserBiz;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.Person;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.entity.msg.SessionModel;
import com.alvivia.edu345.os.ui.adapter.ChatSessionAdapter;
import com.alvivia.edu345.os.ui.receiver.ActionBoastReceiver;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.SmileUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.ThreadPoolFactory;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.callback.Callback;

import java.util.concurrent.Callable;

/**
 * 消息会话List页
 */
public class ChatSessionActivity extends InnerParentActivity {
    private ChatSessionAdapter sessionAdapter;
    private FrameLayout frameNew;
    private SwipeMenuListView mListView;
    /**
     * Written on a background thread in loadDeptSelf and read by both session queries and each new
     * adapter; being static, it is shared by every instance of this activity, and it stays
     * unchanged when no user is stored.
     */
    public static String curDeptId;

    private AsyncImageLoader mImageLoader;
    /**
     * Kept in a field so the popup's own item listener can dismiss it before starting the chosen
     * screen.
     */
    private PopupWindow mPopupWin;
    /**
     * Swipe-menu titles from R.array.op_session; the menu creator reads indices 0, 1 and 2, so the
     * array needs at least three entries.
     */
    private String[] opItems;
    /**
     * True when the last session query gave a null cursor; againLoadSession only retries while it
     * is set.
     */
    private boolean mIsAgainLoad;

    /**
     * The cursor behind the current adapter; replaceSessionCursor closes it once a new cursor
     * takes its place.
     */
    private Cursor mSessionCursor;

    private ActionBoastReceiver chatReceiver;

    /**
     * Set when the department header is tapped and cleared on an ordinary row tap, so
     * onChildResume refreshes the header only after returning from the department chat.
     */
    private boolean initDept;

    /**
     * 部门的头像地址
     */
    private String mImagePathHost;

    /**
     * Inflated once, on the first non-null department model, and added as a list header; later
     * loads only rebind its views and tag.
     */
    private View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initControl finds the list and button and registers the receiver before
        // addListeners attaches to those views, and loadSources then starts the first data load.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_session);
        initControl();
        addListeners();
        loadSources();
    }

    private void initControl() {
        mImageLoader = new AsyncImageLoader(this);
        chatReceiver = new ActionBoastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.edu345.refresh_session");
        filter.addAction("android.edu345.refresh.dept");
        // The receiver listens for both refresh actions, including the session refresh that
        // loadSession itself broadcasts; onDestroy undoes this registration.
        registerReceiver(chatReceiver, filter);
        UserEntity entity = PreferencesUtil.getUserEntity(this);
        // With no stored user the image host falls back to a fixed default; otherwise it is the
        // user's upload URL, which later prefixes non-numeric header avatar paths.
        if (entity == null) {
            mImagePathHost = "http://app.school.example:345";
        } else {
            mImagePathHost = entity.msgUploadUrl;
        }
        frameNew = (FrameLayout) findViewById(R.id.frame_new);
        mListView = (SwipeMenuListView) findViewById(R.id.list_session);
        opItems = getResources().getStringArray(R.array.op_session);

    }

    private void addListeners() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing the flag stops onChildResume from reloading the header after returning
                // from an ordinary session.
                initDept = false;
                ChatSessionAdapter.ViewHolder holder = (ChatSessionAdapter.ViewHolder) view.getTag();
                Intent intent = new Intent();
                if (holder.groupType == 25) {// 发起的群组，到二级列表页
                    intent.putExtra("_type", 10);
                    intent.setClass(BaseFragmentActivity.mContext, SubChatSessionActivity.class);
                } else {
                    // Any other row opens ChatActivity with the holder's chat type and a
                    // two-element _data array of item id and the name currently shown.
                    intent.putExtra("_type", holder.chatType);
                    intent.putExtra("_data", new String[]{holder.itemId, holder.name.getText().toString()});
                    intent.setClass(BaseFragmentActivity.mContext, ChatActivity.class);
                }
                startActivity(intent);
            }
        });
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
                // set item width
                openItem.setWidth(dp2px(90));
                // Rows of view type 0 get the first op_session title on the left button, other
                // view types the third; the red button always takes the second title, matching the
                // delete case below.
                if (menu.getViewType() == 0) {
                    openItem.setTitle(opItems[0]);// get item of index.
                } else {
                    openItem.setTitle(opItems[2]);// get item of index.
                }
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set item title
                deleteItem.setTitle(opItems[1]);// get item of index "1".
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mListView.setMenuCreator(creator);

        // step 2. listener item click event
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            }

            @Override
            public void onMenuItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
                ChatSessionAdapter.ViewHolder holder = (ChatSessionAdapter.ViewHolder) view.getTag();
                // The index is the button's position in the menu: 0 is the grey button built first
                // (pin toggle), 1 the red delete button; any other index does nothing.
                switch (index) {
                    case 0:// 置顶操作
                        modifyGrade(holder.itemId, holder.grade);
                        break;
                    case 1:// 删除会话项目
                        deleteSession(holder.itemId);
                        break;
                }
            }
        });
        frameNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two create_session labels are matched by position to the two icons, and the
                // popup width comes from a dimension resource.
                String[] items = getResources().getStringArray(R.array.create_session);
                int[] imgs = new int[]{R.mipmap.chat_add, R.mipmap.chat_group};
                int width = getResources().getDimensionPixelSize(R.dimen.win_width);
                mPopupWin = UI.popupWinIcon(BaseFragmentActivity.mContext, width, items, imgs,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                mPopupWin.dismiss();
                                Intent intent = new Intent();
                                // Position 0 opens group launch, position 1 the user's group list.
                                switch (position) {
                                    case 0:
                                        intent.setClass(BaseFragmentActivity.mContext, GroupLaunchActivity.class);
                                        break;
                                    case 1:
                                        intent.setClass(ChatSessionActivity.this, MyGroupListActivity.class);
                                        break;
                                }
                                startActivity(intent);
                            }
                        });
                mPopupWin.showAsDropDown(v);
            }
        });
    }

    private void loadSources() {
        // Passing true makes loadDeptSelf also create the department group and, once done, load
        // the session list.
        loadDeptSelf(true);
    }

    private void loadDeptSelf(final boolean isCreate) {
        // The Callable runs off the main thread; the Callback receives its result, where null
        // means there is no department header to bind.
        doAsync(new Callable<SessionModel>() {
            @Override
            public SessionModel call() throws Exception {
                UserEntity user = PreferencesUtil.getUserEntity(BaseFragmentActivity.mContext);
                if (user == null) {
                    return null;
                }
                // A teacher with no stored class takes the class id and name from the local person
                // record, so the department group can still be found.
                if (StringHelper.isEmpty(user.userClass)
                        && DataTypeEnum.Identity.TEACHER.getName().equals(user.userType)) {
                    UserBiz userBiz = new UserBiz(BaseFragmentActivity.mContext);
                    Person person = userBiz.getPerson(user.userID);
                    if (person != null) {
                        user.userClass = person.itemClass;
                        user.userClassName = person.itemClassName;
                    }
                }
                // Assigned before the empty check, so a user without a class leaves curDeptId
                // empty and later session queries run with that empty key.
                curDeptId = user.userClass;
                if (StringHelper.isEmpty(user.userClass)) {
                    return null;
                } else {
                    if (isCreate) {
                        // Only the first load creates the department group before querying its
                        // session row; refresh paths just re-read it.
                        ChatCommonBiz.createDeptGroup(ChatSessionActivity.this, user.userClass,
                                user.userClassName, true);
                    }
                    SessionBiz sessionBiz = new SessionBiz(ChatSessionActivity.this);
                    SessionModel model = sessionBiz.queryDeptSelf(user.userClass);
                    return model;
                }
            }
        }, new Callback<SessionModel>() {
            @Override
            public void onCallback(SessionModel model) {
                // With no department session the header is left as it is, but a first load still
                // goes on to the session list.
                if (model == null) {
                    if (isCreate) {
                        loadSession();
                    }
                } else {
                    if (headerView == null) {
                        LayoutInflater mInflater = LayoutInflater.from(ChatSessionActivity.this);
                        headerView = mInflater.inflate(R.layout.chat_session_item, null, false);
                        headerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Marks that the department chat was opened, so onChildResume
                                // re-reads the header on return.
                                initDept = true;
                                // The tag holds the most recently bound model, so a tap opens the
                                // current department group with its session type and an id/name
                                // pair.
                                Object obj = v.getTag();
                                if (obj != null) {
                                    SessionModel m = (SessionModel) obj;
                                    Intent intent = new Intent();
                                    intent.putExtra("_type", m.session_type);
                                    intent.putExtra("_data", new String[]{m.group_id, m.group_name});
                                    intent.setClass(getTopActivity(), ChatActivity.class);
                                    getTopActivity().startActivity(intent);
                                }
                            }
                        });
                        mListView.addHeaderView(headerView);
                    }
                    // Rebinding the tag on every load keeps the click handler in step with the
                    // latest model.
                    headerView.setTag(model);
                    TextView name = (TextView) headerView.findViewById(R.id.name);
                    TextView unreadLabel = (TextView) headerView.findViewById(R.id.unread_msg_number);
                    TextView message = (TextView) headerView.findViewById(R.id.message);
                    TextView time = (TextView) headerView.findViewById(R.id.time);
                    final ImageView avatar = (ImageView) headerView.findViewById(R.id.avatar);
                    View msgState = headerView.findViewById(R.id.msg_state);
                    ImageView imgPad = (ImageView) headerView.findViewById(R.id.img_pad);
                    name.setText(model.group_name);
                    message.setText(SmileUtil.getSmiledText(
                            ChatSessionActivity.this, StringHelper.replaceEmojis(model.msgTxt)));
                    time.setText(DateUtils.formatToSortDate(ChatSessionActivity.this,
                            model.group_lastmessagedate));
                    UI.hideView(msgState);
                    UI.showView(imgPad);
                    // Unread badge: zero or less hides it, 1 to 99 shows the number, and anything
                    // larger is capped; for example 150 shows "99+" and 7 shows "7".
                    if (model.group_unreadcount > 0) {
                        UI.showView(unreadLabel);
                        if (model.group_unreadcount > 99) {
                            unreadLabel.setText("99+");
                        } else {
                            unreadLabel.setText(model.group_unreadcount + "");
                        }
                    } else {
                        UI.hideView(unreadLabel);
                    }
                    String imageUrl = model.group_photo;
                    // A value accepted by StringHelper.isInteger names a bundled mipmap
                    // "dept_<value>". An empty value falls back to dept_0. Anything else becomes a
                    // URL under mImagePathHost.
                    if (StringHelper.isInteger(imageUrl)) {
                        int drawId = BaseFragmentActivity.mContext.getResources().getIdentifier("dept_" + imageUrl, "mipmap",
                                BaseFragmentActivity.mContext.getPackageName());
                        avatar.setImageResource(drawId);
                    } else if (StringHelper.isEmpty(imageUrl)) {
                        avatar.setImageResource(R.mipmap.dept_0);
                    } else {
                        imageUrl = StringHelper.disposeImg(mImagePathHost,
                                imageUrl);
                        // The cache is checked first under the ".header" type; on a miss the
                        // bitmap loads asynchronously and is applied only if non-null, while an
                        // error leaves the current image in place.
                        Bitmap bitmap = mImageLoader.getBitmapFromCache(imageUrl, ".header");
                        if (bitmap == null) {
                            mImageLoader.loadImage(".header", imageUrl,
                                    new AsyncImageLoader.OnImageLoadListener() {
                                        @Override
                                        public void onImageLoad(String imageUrl, Bitmap bm, String loadType) {
                                            if (bm != null) {
                                                avatar.setImageBitmap(bm);
                                            }
                                        }

                                        @Override
                                        public void onError(String imageUrl, String loadType) {
                                        }
                                    });
                        } else {
                            avatar.setImageBitmap(bitmap);
                        }
                    }
                    // The session list loads only after the department id is known, since
                    // loadSession queries with curDeptId.
                    if (isCreate) {
                        loadSession();
                    }
                }
            }
        });

    }

    /**
     * Retry path that does nothing unless the previous query gave a null cursor. On success it
     * clears the flag and binds a new adapter; another null result leaves the flag set for the
     * next call.
     */
    public void againLoadSession() {
        if (mIsAgainLoad) {
            doAsync(new Callable<Cursor>() {
                @Override
                public Cursor call() throws Exception {
                    SessionBiz sBiz = new SessionBiz(ChatSessionActivity.this);
                    return sBiz.querySession(curDeptId);
                }
            }, new Callback<Cursor>() {
                @Override
                public void onCallback(Cursor cursor) {
                    if (cursor == null) {
                        mIsAgainLoad = true;
                    } else {

                        mIsAgainLoad = false;
                        sessionAdapter = new ChatSessionAdapter(
                                ChatSessionActivity.this, cursor, mListView, curDeptId);
                        mListView.setAdapter(sessionAdapter);
                        // The adapter is switched to the new cursor first, so the list never reads
                        // from the cursor that is about to be closed.
                        replaceSessionCursor(cursor);
                    }
                }
            });
        }
    }

    /**
     * First load of the session list for curDeptId. Whatever the cursor result, it then submits a
     * background task that fetches the latest messages and calls GroupBiz.queryServAllGroup.
     */
    private void loadSession() {
        doAsync(new Callable<Cursor>() {
            @Override
            public Cursor call() throws Exception {
                SessionBiz sBiz = new SessionBiz(ChatSessionActivity.this);
                return sBiz.querySession(curDeptId);
            }
        }, new Callback<Cursor>() {
            @Override
            public void onCallback(Cursor cursor) {
                if (cursor == null) {
                    mIsAgainLoad = true;
                } else {

                    mIsAgainLoad = false;
                    sessionAdapter = new ChatSessionAdapter(
                            ChatSessionActivity.this, cursor, mListView, curDeptId);
                    mListView.setAdapter(sessionAdapter);
                    // The adapter already points at the new cursor, so closing the previous one
                    // cannot affect the list.
                    replaceSessionCursor(cursor);
                }
                ThreadPoolFactory.submit(new Runnable() {
                    @Override
                    public void run() {
                        String result = ChatCommonBiz.getLastMessage(ChatSessionActivity.this,
                                curDeptId);
                        // A non-error result is announced with the session refresh broadcast,
                        // which this activity's own receiver also listens for.
                        if (!StringHelper.isError(result)) {
                            Intent intent = new Intent();
                            intent.setAction("android.edu345.refresh_session");
                            sendBroadcast(intent);
                        }
                        GroupBiz groupBiz = new GroupBiz(ChatSessionActivity.this);
                        groupBiz.queryServAllGroup();
                    }
                });
            }
        });

    }

    /**
     * Closes the previous cursor unless it is the same object or already closed, then keeps the
     * new one; passing null just closes the current cursor.
     */
    private void replaceSessionCursor(Cursor next) {
        if (mSessionCursor != null && mSessionCursor != next && !mSessionCursor.isClosed()) {
            mSessionCursor.close();
        }
        mSessionCursor = next;
    }

    /**
     * Converts density-independent pixels to whole pixels, truncating; for example 90 dp at
     * density 2.0 gives 180 px and at 1.5 gives 135.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the first back key-up, with repeat count 0, sends the user home and is consumed;
        // repeats and other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            result = true;
            ActivityUtils.backHome(this);
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    public void onInitRefresh() {
        // A full refresh repeats the first load, including creating the department group again.
        loadSources();
    }

    /**
     * 修改会话栏目的置顶信息
     *
     * @param groupId
     * @param grade
     */
    private void modifyGrade(final String groupId, final int grade) {
        doAsync(new Callable<String>() {
            @Override
            public String call() throws Exception {
                SessionBiz sBiz = new SessionBiz(ChatSessionActivity.this);
                // Toggles pinning: a grade of 0 becomes 1 and any other grade becomes 0, so 1 or 2
                // both become 0. The callback is empty, so the list is not reloaded here.
                int newGrade = (grade == 0 ? 1 : 0);
                sBiz.updateGrade(groupId, newGrade);
                return null;
            }
        }, new Callback<String>() {
            @Override
            public void onCallback(String params) {
            }
        });
    }

    /**
     * 删除会话栏目
     *
     * @param groupId
     */
    private void deleteSession(final String groupId) {
        // Runs with a progress message: the session's messages are cleared before its session row
        // is removed, and no callback follows.
        doAsync(R.string.nullvalue, R.string.deleting, new Callable<String>() {
            @Override
            public String call() throws Exception {
                MsgBiz msgBiz = new MsgBiz(ChatSessionActivity.this);
                msgBiz.clearMsg(groupId);
                SessionBiz sessionBiz = new SessionBiz(ChatSessionActivity.this);
                sessionBiz.delSessionByGroupId(groupId);
                return null;
            }
        }, null);
    }

    @Override
    public void onChildResume() {
        // The flag is reset before reloading, so the header is re-read only once per visit to the
        // department chat, without recreating the group.
        if (initDept) {
            initDept = false;
            loadDeptSelf(false);
        }
    }

    public void onRefreshDept() {
        // Re-reads only the department header; the session list is not reloaded.
        loadDeptSelf(false);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in initControl; the last session cursor is then closed
        // before the base class tears down.
        if (chatReceiver != null) {
            unregisterReceiver(chatReceiver);
        }
        replaceSessionCursor(null);
        super.onDestroy();
    }
}
