/*
 * Runs the chat screen for one group: it resolves the group id from the launching intent's "_data"
 * array into the static chatGroupId, loads the group title and a message cursor as background
 * work, and marks the group read on a thread pool. The bottom bar switches between a text field
 * with an emoji pager and an attachment grid, and a press-to-speak button that records voice. A
 * panel that must appear after the soft keyboard closes is deferred: its code goes into
 * CUR_OP_ICON, hideKeyboard sets isKeyBroadHide, and the root layout's keyboard-change callback
 * posts CUR_OP_ICON to keyboradHandler, which then shows the panel. Camera, gallery, map and file
 * pickers come back through onActivityResult, which turns each result into a ChatCommonBiz send
 * call and then scrolls to the end of the list.
 */
package com.alvivia.edu345.os.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.ChatCommonBiz;
import com.alvivia.edu345.os.data.GroupBiz;
import com.alvivia.edu345.os.data.MsgBiz;
import com.alvivia.edu345.os.data.SessionBiz;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.entity.msg.ChatModel;
import com.alvivia.edu345.os.entity.msg.EMMsgType;
import com.alvivia.edu345.os.entity.msg.FileBody;
import com.alvivia.edu345.os.entity.msg.GroupModel;
import com.alvivia.edu345.os.entity.msg.LocationBody;
import com.alvivia.edu345.os.entity.msg.VoiceBody;
import com.alvivia.edu345.os.ui.adapter.ChatCursorAdapter;
import com.alvivia.edu345.os.ui.adapter.ChatOperAdapter;
import com.alvivia.edu345.os.ui.adapter.ExpressionAdapter;
import com.alvivia.edu345.os.ui.adapter.ExpressionPagerAdapter;
import com.alvivia.edu345.os.ui.control.CustomListView;
import com.alvivia.edu345.os.ui.control.CustomRelativeLayout;
import com.alvivia.edu345.os.ui.control.ExpandGridView;
import com.alvivia.edu345.os.ui.control.PasteEditText;
import com.alvivia.edu345.os.ui.receiver.ActionBoastReceiver;
import com.alvivia.edu345.os.ui.service.CustomMediaPlayer;
import com.alvivia.edu345.os.ui.service.MediaRecordFunc;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.SmileUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.ThreadPoolFactory;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.callback.Callback;
import com.alvivia.edu345.os.util.file.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 聊天消息主页面
 */
@SuppressLint("HandlerLeak")
public class ChatActivity extends InnerParentActivity implements View.OnClickListener {

    /**
     * 显示表情
     */
    private static final int EMOJI = 1;
    /**
     * 显示更多
     */
    private static final int MORE = 2;
    /**
     * Message code for keyboradHandler, posted 200 ms after the speak button is released, so that
     * the recorder is stopped and the voice is sent on the handler; its value only has to differ
     * from EMOJI and MORE, since request codes live in a separate space.
     */
    private static final int SEND_VOICE = 3;
    /**
     * 文本消息
     */
    public static final int REQUEST_CODE_TEXT = 5;
    /**
     * 显示语音消息
     */
    public static final int REQUEST_CODE_VOICE = 6;
    /**
     * 图片消息
     */
    public static final int REQUEST_CODE_PICTURE = 7;
    /**
     * 位置消息
     */
    public static final int REQUEST_CODE_LOCATION = 8;
    /**
     * copy a clip of data
     */
    public static final int REQUEST_CODE_COPY_AND_PASTE = 11;
    /**
     * 文件消息
     */
    public static final int REQUEST_CODE_FILE = 10;
    /**
     * 视频消息
     */
    public static final int REQUEST_CODE_VIDEO = 14;
    /**
     * 加入黑名单
     */
    public static final int REQUEST_CODE_ADD_TO_BLACKLIST = 25;
    /**
     * 小组详细
     */
    public static final int REQUEST_CODE_GROUP_DETAIL = 21;
    /**
     * 拍照消息
     */
    public static final int REQUEST_CODE_CAMERA = 18;
    /**
     * 本地图片消息
     */
    public static final int REQUEST_CODE_LOCAL = 19;
    /**
     * 选择视频
     */
    public static final int REQUEST_CODE_SELECT_VIDEO = 23;
    /**
     * 选择文件
     */
    public static final int REQUEST_CODE_SELECT_FILE = 24;
    /**
     * 百度地图
     */
    private static final int REQUEST_CODE_MAP = 4;

    /**
     * Returned as RESULT_OK for this request, onActivityResult leaves at once without sending or
     * reloading anything.
     */
    private static final int REQUEST_CODE_EMPTY_HISTORY = 2;
    /**
     * 上下文菜单回调
     */
    public static final int REQUEST_CODE_CONTEXT_MENU = 3;
    /**
     * 1=复制消息
     */
    public static final int RESULT_CODE_COPY = 1;
    /**
     * 2=删除消息
     */
    public static final int RESULT_CODE_DELETE = 2;
    /**
     * 3=转发消息
     */
    public static final int RESULT_CODE_FORWARD = 3;
    /**
     * 4=打开图片
     */
    public static final int RESULT_CODE_OPEN = 4;
    /**
     * 5=下载图片
     */
    public static final int RESULT_CODE_DOWNLOAD = 5;
    /**
     * 6=移动至网盘
     */
    public static final int RESULT_CODE_TO_CLOUD = 6;

    public static final String COPY_IMAGE = "EASEMOBIMG";
    /**
     * Pull-to-refresh list; a refresh reruns loadMessage(true) and the list is re-selected to keep
     * its place after the cursor is swapped.
     */
    private CustomListView listView;
    // 底部导航
    private LinearLayout bar_bottom;
    /**
     * Text input; while it has text the send button replaces the more button, and the emoji grid
     * appends to it or deletes whole emoji tokens from it.
     */
    private PasteEditText mEditTextContent;
    private View buttonSetModeKeyboard;
    private View buttonSetModeVoice;
    private View buttonSend;
    private View buttonPressToSpeak;
    // 表情视图
    private ViewPager expressionViewpager;
    // 显示子菜单容器
    private ExpandGridView mGridView;

    // 表情按钮
    private ImageView iv_emoticons_normal;
    // 选中表情按钮
    private ImageView iv_emoticons_checked;

    /**
     * Container that holds both the emoji pager and the attachment grid; only one of the two is
     * shown at a time while it is visible.
     */
    private View more;
    private Button btnMore;
    private MediaRecordFunc voiceRecorder;
    // 输入框
    private RelativeLayout edittext_layout;
    // 表情资源列表
    private List<String> reslist;
    // 拍照文件
    private File cameraFile;
    /**
     * Root layout whose size-change callback is used as the signal that the soft keyboard has
     * finished hiding.
     */
    private CustomRelativeLayout customRelativeLayout;
    /**
     * Overlay shown only while the speak button is held, with micImage animated by the recorder's
     * messages.
     */
    private View recordingContainer;
    private ImageView micImage;
    private TextView recordingHint;
    private ActionBoastReceiver mReceiver;
    private ClipboardManager clipboard;
    private RelativeLayout layoutCustom;
    private TextView tvName;
    /**
     * Set by hideKeyboard and cleared on the first keyboard-change callback, so each hide posts
     * the pending panel at most once.
     */
    private boolean isKeyBroadHide;
    private ProgressBar loadmorePB;
    /**
     * Created on the first load result; later loads only swap its cursor, so null means no
     * messages have been shown yet.
     */
    private ChatCursorAdapter adapter;
    // 向谁发消息
    public static String chatGroupId;

    // 当前操作的图标ID
    private int CUR_OP_ICON = 0;
    /**
     * True after the text field was tapped, taken here as meaning the keyboard is up, so emoji and
     * more taps must hide it first and defer their panel.
     */
    private boolean isEditClick;

    /**
     * Row count after the previous load, used to keep the list near its old place once more rows
     * arrive.
     */
    private int LAST_PEV_COUNT = 0;

    private String mCurUserId;

    private TextView tvCustomName;

    private Button btnApprise;

    private ImageView imgHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera writes into cameraFile; if the activity is recreated while the camera is
        // open, the path saved in onSaveInstanceState is restored here so the REQUEST_CODE_CAMERA
        // result can still find the photo.
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        }
        setContentView(R.layout.chat);

        // 注册广播
        mReceiver = new ActionBoastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.edu345.close.chat");
        // The receiver is kept in mReceiver so onDestroy can unregister the same instance.
        registerReceiver(mReceiver, filter);

        // A chat opened from another chat (a profile's one-to-one chat, a new group) shows its own
        // group, not the one the screen below it keeps in the static id.
        chatGroupId = "";
        // Order matters: initControl finds views and builds the emoji pages that addListeners and
        // loadSources rely on.
        initControl();
        addListeners();
        loadSources();
    }

    /**
     * 初始化控件
     */
    private void initControl() {
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        customRelativeLayout = (CustomRelativeLayout) findViewById(R.id.root_layout);
        recordingContainer = findViewById(R.id.recording_container);

        bar_bottom = (LinearLayout) findViewById(R.id.bar_bottom);
        micImage = (ImageView) findViewById(R.id.mic_image);
        recordingHint = (TextView) findViewById(R.id.recording_hint);

        listView = (CustomListView) findViewById(R.id.list_chat);
        // No adapter until the first query returns; loadMessage then attaches one.
        listView.setAdapter(null);
        listView.disableFooterView();
        mEditTextContent = (PasteEditText) findViewById(R.id.et_sendmessage);

        buttonSetModeKeyboard = findViewById(R.id.btn_set_mode_keyboard);
        edittext_layout = (RelativeLayout) findViewById(R.id.edittext_layout);
        buttonSetModeVoice = findViewById(R.id.btn_set_mode_voice);
        buttonSend = findViewById(R.id.btn_send);
        buttonPressToSpeak = findViewById(R.id.btn_press_to_speak);
        expressionViewpager = (ViewPager) findViewById(R.id.vPager);
        mGridView = (ExpandGridView) findViewById(R.id.gv_container);
        iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        iv_emoticons_checked = (ImageView) findViewById(R.id.iv_emoticons_checked);
        loadmorePB = (ProgressBar) findViewById(R.id.pb_load_more);
        btnMore = (Button) findViewById(R.id.btn_more);

        iv_emoticons_normal.setVisibility(View.VISIBLE);
        iv_emoticons_checked.setVisibility(View.INVISIBLE);
        more = findViewById(R.id.more);
        tvName = (TextView) findViewById(R.id.name);
        layoutCustom = (RelativeLayout) findViewById(R.id.layout_custom);
        tvCustomName = (TextView) findViewById(R.id.tv_custom_name);
        btnApprise = (Button) findViewById(R.id.btn_appraise);
        imgHeader = (ImageView) findViewById(R.id.img_header);

        Resources mRes = this.getResources();
        // Fourteen frames; micImageHandler indexes this array by msg.what, so the recorder's level
        // messages must carry values 0 to 13.
        micImages = new Bitmap[]{
                BitmapFactory.decodeResource(mRes, R.mipmap.record_animate_01),
                BitmapFactory.decodeResource(mRes, R.mipmap.record_animate_02),
                BitmapFactory.decodeResource(mRes, R.mipmap.record_animate_03),
                BitmapFactory.decodeResource(mRes, R.mipmap.record_animate_04),
                BitmapFactory.decodeResource(mRes, R.mipmap.record_animate_05),
                BitmapFactory.decodeResource(mRes, R.mipmap.record_animate_06),
                BitmapFactory.decodeResource(mRes, R.mipmap.record_animate_07),
                BitmapFactory.decodeResource(mRes, R.mipmap.record_animate_08),
                BitmapFactory.decodeResource(mRes, R.mipmap.record_animate_09),
                BitmapFactory.decodeResource(mRes, R.mipmap.record_animate_10),
                BitmapFactory.decodeResource(mRes, R.mipmap.record_animate_11),
                BitmapFactory.decodeResource(mRes, R.mipmap.record_animate_12),
                BitmapFactory.decodeResource(mRes, R.mipmap.record_animate_13),
                BitmapFactory.decodeResource(mRes, R.mipmap.record_animate_14),
        };

        // 54 names, ee_1 to ee_54; getGridChildView puts the first 27 on page one and the
        // remaining 27 on page two, each followed by a delete key.
        reslist = getExpressionRes(54);
        // 创建表情视图
        List<View> views = new ArrayList<>();
        View gv1 = getGridChildView(1);
        View gv2 = getGridChildView(2);
        views.add(gv1);
        views.add(gv2);
        expressionViewpager.setAdapter(new ExpressionPagerAdapter(views));
        edittext_layout.requestFocus();

        voiceRecorder = MediaRecordFunc.getInstance();
        // The handler is set only after micImages is filled, so level messages never reach a null
        // array.
        voiceRecorder.setHandler(micImageHandler);
        buttonPressToSpeak.setOnTouchListener(new PressToSpeakListen());

        // 是否有添加小组
        findViewById(R.id.container_to_group).setVisibility(View.VISIBLE);

        // 设置操作list数据
        String[] array = getResources().getStringArray(R.array.chat_msg_item);
        List<String> datas = new ArrayList<>();
        for (String anArray : array) {
            datas.add(anArray);
        }

        // 设置icon数据
        List<Integer> iconData = new ArrayList<>();
        iconData.add(R.drawable.chat_takepic_selector);
        iconData.add(R.drawable.chat_image_selector);
        iconData.add(R.drawable.chat_location_selector);
        iconData.add(R.drawable.chat_file_selector);
        // Item order here matches the positions switched on in the grid's click listener: 0
        // camera, 1 gallery, 2 map, 3 file.
        ChatOperAdapter operAdapter = new ChatOperAdapter(this, datas, iconData);
        mGridView.setAdapter(operAdapter);
    }

    /**
     * 事件
     */
    private void addListeners() {
        iv_emoticons_normal.setOnClickListener(this);
        iv_emoticons_checked.setOnClickListener(this);
        layoutCustom.setOnClickListener(this);
        btnApprise.setOnClickListener(this);

        mEditTextContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the keyboard as open and closes both panels, since the keyboard takes
                // their place.
                isEditClick = true;
                isKeyBroadHide = false;
                UI.showView(iv_emoticons_normal);
                UI.inVisibleView(iv_emoticons_checked);
                UI.hideView(more);
                UI.hideView(expressionViewpager);
            }
        });

        mEditTextContent.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Swaps the more button for the send button as soon as there is text, and back
                // when the field is emptied.
                if (TextUtils.isEmpty(s)) {
                    UI.showView(btnMore);
                    UI.hideView(buttonSend);
                } else {
                    UI.showView(buttonSend);
                    UI.hideView(btnMore);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
            }
        });

        listView.setonRefreshListener(new CustomListView.OnRefreshListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
            }

            public void onRefresh() {
                // A pull on the list reloads the cursor with isMore set, which skips resetting the
                // stored user arrays.
                loadMessage(true);
            }

            public void loadMore() {
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list clears the pending panel, hides the keyboard and both
                // panels; returning false lets the list still scroll and handle clicks.
                CUR_OP_ICON = 0;
                hideKeyboard();
                UI.hideView(more);
                UI.showView(iv_emoticons_normal);
                UI.inVisibleView(iv_emoticons_checked);
                UI.hideView(expressionViewpager);
                UI.hideView(mGridView);
                return false;
            }
        });

        customRelativeLayout.setOnKeyBoardChangeListener(new CustomRelativeLayout.OnKeyBoardChangeListener() {
            @Override
            public void onKeyboardChange(int w, int h, int oldw, int oldh) {
                // hideKeyboard set the flag, so this size change is the keyboard going away; the
                // pending panel is now posted so it opens only after the space is free.
                if (isKeyBroadHide) {
                    isKeyBroadHide = false;
                    keyboradHandler.sendEmptyMessage(CUR_OP_ICON);
                }

            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        selectPicFromCamera();// 点击照相图标
                        break;
                    case 1:
                        selectPicFromLocal(); // 点击图片图标
                        break;
                    case 2:
                        startActivityForResult(new Intent(ChatActivity.this, BaiduMapActivity.class), REQUEST_CODE_MAP);
                        break;
                    case 3:
                        selectFileFromLocal();
                        break;
                }
            }
        });
    }

    // 加载数据
    private void loadSources() {
        // The group id is resolved before the title and messages load, so both background tasks
        // read the same cached chatGroupId.
        chatGroupId = getGroupId();
        loadGroupName();
        loadMessage(false);

        // 更新标识为已读
        ThreadPoolFactory.submit(new Runnable() {
            @Override
            public void run() {
                // Marking read runs on the pool because it touches the database; it reads the
                // group id again, which by now is the cached chatGroupId.
                SessionBiz sessionBiz = new SessionBiz(mContext);
                sessionBiz.markAllMessagesAsRead(getGroupId());

                // 更新消息索引为已读
                MsgBiz mescBiz = new MsgBiz(mContext);
                mescBiz.makeMessageRead(getGroupId());
            }
        });
    }

    /**
     * 加载消息内容
     *
     * @param isMore
     */
    private void loadMessage(final boolean isMore) {
        // 加载本地消息,并且请求服务端最新消息
        doAsync(new Callable<Cursor>() {
            @Override
            public Cursor call() throws Exception {
                // Runs off the main thread; the Cursor it returns is handed to the first callback,
                // any thrown exception to the second.
                String groupId = getGroupId();

                MsgBiz mescBiz = new MsgBiz(ChatActivity.this);
                UserEntity user = PreferencesUtil.getUserEntity(mContext);
                mCurUserId = user.userID;

                if (!isMore) {
                    // On a first load (not a pull) the two string slots stored under the current
                    // user id are reset to empty strings.
                    PreferencesUtil.setArrays(ChatActivity.this, mCurUserId, new String[]{"", ""});
                }

                // 首次没有消息索引,则从服务端请求
                boolean isExists = mescBiz.queryStampCount(groupId, mCurUserId);
                // When no local index exists for this group and user, server messages are pulled
                // first so the cached query below has rows to return.
                if (!isExists) {
                    // 拉取服务端最新消息
                    mescBiz.queryServMsg(groupId, mCurUserId);
                }
                return mescBiz.queryCacheGroupMsg(groupId, mCurUserId);
            }
        }, new Callback<Cursor>() {
            @Override
            public void onCallback(Cursor result) {// 重新装载cursor
                loadmorePB.setVisibility(View.GONE);

                if (adapter == null) {
                    adapter = new ChatCursorAdapter(ChatActivity.this, listView, result, mCurUserId);
                    // First load: the list is selected at the row count, the end of the list.
                    LAST_PEV_COUNT = adapter.getCount();
                    listView.setAdapter(adapter);
                    listView.setSelection(LAST_PEV_COUNT);
                    listView.setSelected(true);

                } else {
                    adapter.changeCursor(result);
                    adapter.notifyDataSetChanged();
                    int curCount = adapter.getCount();
                    // After a reload the view is placed relative to the old count: with 20 rows
                    // before and 40 now, position is abs(40 - 20 + 2) = 22; with no change in
                    // count it is 2.
                    int position = Math.abs(curCount - LAST_PEV_COUNT + 2);
                    listView.setSelection(position);
                }

                LAST_PEV_COUNT = adapter.getCount();

                // Both the result and the error path end the refresh so the pull indicator never
                // stays spinning.
                listView.onRefreshComplete();
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                loadmorePB.setVisibility(View.GONE);
                listView.onRefreshComplete();
                e.printStackTrace();
            }
        });


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            // Only a pending camera target is saved; it pairs with the restore in onCreate.
            outState.putString("cameraFile", cameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 小组信息返回刷新
        if (requestCode == REQUEST_CODE_GROUP_DETAIL) {
            // The group page may have renamed the group, so the title is reloaded whatever its
            // result code.
            loadGroupName();
        }

        // Context-menu results are handled whatever resultCode says, before the RESULT_OK block
        // below; data must be non-null for the copy, delete, open and forward cases.
        if (requestCode == REQUEST_CODE_CONTEXT_MENU) {
            switch (resultCode) {
                case RESULT_CODE_COPY:
                    // 复制消息
                    String msg = data.getStringExtra(MediaStore.MediaColumns.DATA);
                    // The stored text is converted with unicodeToString before going on the
                    // clipboard.
                    msg = StringHelper.unicodeToString(msg);
                    clipboard.setText(msg);
                    break;
                case RESULT_CODE_DELETE:
                    new MsgBiz(this).deleteMsg(data.getStringExtra("_item_id"));
                    break;
                case RESULT_CODE_OPEN:
                case RESULT_CODE_DOWNLOAD:
                    // Open and download share one path; the flag decides whether a loaded file is
                    // opened or only confirmed with a tip.
                    loadMsgFile(data.getStringExtra("_item_id"), resultCode == RESULT_CODE_OPEN);
                    break;
                case RESULT_CODE_FORWARD:
                    // 转发消息，获取id
                    String msgId = data.getStringExtra("_item_id");
                    Intent intent = new Intent();
                    intent.putExtra("_forwad_id", msgId);
                    intent.setClass(ChatActivity.this, ForwardListActivity.class);
                    // Forward has no break and falls into default, which only breaks.
                    startActivity(intent);
                default:
                    break;
            }
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_EMPTY_HISTORY) {// 清空消息
                return;
            }
            if (requestCode == REQUEST_CODE_CAMERA) { // 发送照片
                if (cameraFile != null && cameraFile.exists()) {
                    toggleMore(more);
                    sendPicture(cameraFile.getAbsolutePath());
                }
            } else if (requestCode == REQUEST_CODE_SELECT_VIDEO) { // 发送选中的视频
                // The duration is divided by 1000 with integer division when sent, e.g. 15300
                // becomes 15.
                int duration = data.getIntExtra("dur", 0);
                String videoPath = data.getStringExtra("path");
                // A thumbnail file with a random name is created under ".message" whether or not a
                // thumbnail can be made.
                File file = FileUtils.createSDFile(".message", FileUtils.getRandomName());
                Bitmap bitmap = null;
                FileOutputStream fos = null;
                try {
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    // MICRO_KIND gives a small thumbnail; createVideoThumbnail can return null, in
                    // which case the file is left empty.
                    bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
                    fos = new FileOutputStream(file);
                    if (bitmap != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The bitmap is recycled only after the stream is closed and compress has
                    // finished with it.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
                // Runs even if writing the thumbnail failed, since the exception is caught above.
                sendVideo(videoPath, file.getAbsolutePath(), duration / 1000);

            } else if (requestCode == REQUEST_CODE_LOCAL) { // 发送本地图片
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        // Closing the panel before sending: toggleMore with the grid showing hides
                        // the whole more area.
                        toggleMore(more);
                        sendPicByUri(selectedImage);
                    }
                }

            } else if (requestCode == REQUEST_CODE_SELECT_FILE) { // 发送选择的文件
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        toggleMore(more);
                        sendFile(uri);
                    }
                }

            } else if (requestCode == REQUEST_CODE_MAP) { // 地图
                // 发送位置
                String location = data.getStringExtra(MediaStore.MediaColumns.DATA);
                // The map result is JSON; an empty string or one whose parsed address is null or
                // empty gives the same unable-to-locate tip.
                if (TextUtils.isEmpty(location)) {
                    UI.showTip(this, R.string.unable_to_get_loaction);
                } else {
                    LocationBody locBody = JsonUtil.fromJson(location, LocationBody.class);
                    String locationAddress = locBody.getAddress();
                    if (locationAddress != null && !locationAddress.equals("")) {
                        toggleMore(more);
                        // The whole JSON string is sent as the location body, not only the
                        // address.
                        sendLocationMsg(location);
                    } else {
                        UI.showTip(this, R.string.unable_to_get_loaction);
                    }
                }

            } else if (requestCode == REQUEST_CODE_TEXT || requestCode == REQUEST_CODE_VOICE ||
                    requestCode == REQUEST_CODE_PICTURE || requestCode == REQUEST_CODE_LOCATION ||
                    requestCode == REQUEST_CODE_VIDEO || requestCode == REQUEST_CODE_FILE) {
                resendMessage();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_send) {// 点击发送按钮(发送文本)
            String s = mEditTextContent.getText().toString();
            sendText(s);

        } else if (id == R.id.iv_emoticons_normal) { // 点击显示表情框
            // With the keyboard open, the emoji panel is deferred: EMOJI is queued and shown by
            // keyboradHandler once the layout reports the keyboard hidden.
            if (isEditClick) {
                CUR_OP_ICON = ChatActivity.EMOJI;
                hideKeyboard();
            } else {
                // Without the keyboard the emoji pager opens at once inside more, with the
                // attachment grid hidden.
                CUR_OP_ICON = 0;
                isEditClick = false;
                UI.showView(iv_emoticons_checked);
                UI.inVisibleView(iv_emoticons_normal);
                UI.showView(expressionViewpager);
                UI.showView(more);
                UI.hideView(mGridView);
            }

        } else if (id == R.id.iv_emoticons_checked) { // 点击隐藏表情框
            isEditClick = false;
            CUR_OP_ICON = 0;
            UI.hideView(more);
            UI.hideView(expressionViewpager);
            UI.showView(iv_emoticons_normal);
            UI.inVisibleView(iv_emoticons_checked);
            UI.hideView(mGridView);

        } else if (id == R.id.btn_appraise) { // 点击评价
            Intent intent = new Intent();
            intent.setClass(this, UserAppraiseActivity.class);
            // The appraise page is started with an empty "_data" array.
            intent.putExtra("_data", new String[] {});
            startActivity(intent);
        }
    }

    /**
     * 照相获取图片
     */
    public void selectPicFromCamera() {
        String fileName = FileUtils.getRandomName();
        // The random file is kept in cameraFile so the result handler and onSaveInstanceState can
        // find it.
        cameraFile = FileUtils.createSDFile(".message", fileName);

        startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
    }

    private void selectFileFromLocal() {
        ActivityUtils.chooserFile(this, "*/*", R.string.file_brower, REQUEST_CODE_SELECT_FILE);
    }

    /**
     * 从图库获取图片
     */
    public void selectPicFromLocal() {
        Intent intent;
        // Below API 19 a GET_CONTENT picker for image types is used; from 19 on the media store's
        // external images are picked directly.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    /**
     * 发送文本消息
     *
     * @param content 消息内容
     */
    @SuppressWarnings("static-access")
    public void sendText(String content) {
        // An empty string sends nothing and leaves the field as it is.
        if (content.length() > 0) {
            // 转化表情代码 为实际的Unicode表情
            String text = StringHelper.convertEmojiToStr(content);
            ChatCommonBiz.sendTextMsg(ChatActivity.this, text, getGroupId());

            mEditTextContent.setText("");

            toLastPosition();
        }
    }

    /**
     * Returns the cached chatGroupId if set; otherwise takes element 0 of the intent's "_data"
     * array and caches it; an empty or missing array gives "" and leaves the cache empty, so the
     * next call retries the intent.
     */
    private String getGroupId() {
        String mGroupId = "";
        String[] groups = null;
        if (TextUtils.isEmpty(chatGroupId)) {
            groups = getIntent().getStringArrayExtra("_data");
            if (StringHelper.isEmpty(groups)) {
                mGroupId = "";
            } else {
                chatGroupId = groups[0];
                mGroupId = groups[0];
            }
        } else {
            mGroupId = chatGroupId;
        }
        return mGroupId;
    }

    private void sendVoice(String filePath, int length) {
        VoiceBody voiceBody = new VoiceBody();
        voiceBody.filePath = filePath;
        // Length is in milliseconds and rounded down to seconds, with a floor of one: 800 gives 1,
        // 2500 gives 2.
        voiceBody.playTime = length / 1000 == 0 ? 1 : length / 1000;
        voiceBody.unRead = 0;
        // 发送语音
        ChatCommonBiz.sendVoiceMsg(ChatActivity.this, JsonUtil.toJson(voiceBody), getGroupId());

        toLastPosition();
    }

    /**
     * 发送图片
     *
     * @param filePath
     */
    private void sendPicture(String filePath) {
        ChatCommonBiz.sendPictureMsg(ChatActivity.this, filePath, getGroupId());

        toLastPosition();
    }

    // 定位到最后
    private void toLastPosition() {
        if (adapter != null) {
            // Selects the position equal to the row count, the end of the list; does nothing
            // before the first load.
            listView.setSelection(adapter.getCount());
            listView.setSelected(true);
        }
    }

    /**
     * 发送视频消息
     *
     * @param filePath
     * @param thumbPath
     * @param length
     */
    private void sendVideo(final String filePath, final String thumbPath, final int length) {
        File videoFile = new File(filePath);
        if (!videoFile.exists()) {
            return;
        }
    }

    /**
     * 根据图库图片uri发送图片
     *
     * @param selectedImage
     */
    private void sendPicByUri(Uri selectedImage) {
        String filepath = FileUtils.getMediaFilePath(this, selectedImage);
        // A path that cannot be resolved or points to a missing file gives a file-not-found tip
        // instead of sending.
        if (!StringHelper.isEmpty(filepath) && FileUtils.isExist(filepath)) {
            sendPicture(filepath);
        } else {
            UI.showTip(this, R.string.file_not_found);
        }
    }

    /**
     * 发送位置
     *
     * @param body
     */
    private void sendLocationMsg(String body) {
        ChatCommonBiz.sendLocationMsg(ChatActivity.this, body, getGroupId());

        toLastPosition();
    }

    private void sendFile(Uri uri) {
        String filePath = FileUtils.getMediaFilePath(mContext, uri);
        // The picker URI may not resolve to a path; both that and a missing file show the same
        // file-not-found toast.
        if ((filePath == null)) {
            String st7 = getResources().getString(R.string.file_not_found);
            Toast.makeText(getApplicationContext(), st7, Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(filePath);
        if (file == null || !file.exists()) {
            String st7 = getResources().getString(R.string.file_not_found);
            Toast.makeText(getApplicationContext(), st7, Toast.LENGTH_SHORT).show();
            return;
        }
        // 文件大小不能超过10M
        if (file.length() > FileUtils.UP_FILE_SIZE) {
            String st6 = getResources().getString(R.string.file_max);
            Toast.makeText(getApplicationContext(), st6, Toast.LENGTH_SHORT).show();
            return;
        }
        String type = FileUtils.getFileMimeType(this, filePath);
        // A MIME type containing "image/" is sent as a picture message; anything else, including
        // an unknown type, as a file message.
        if (type != null && type.contains("image/")) {
            ChatCommonBiz.sendPictureMsg(ChatActivity.this, filePath, getGroupId());
        } else {
            ChatCommonBiz.sendFileMsg(ChatActivity.this, filePath, getGroupId());
        }
        toLastPosition();
    }

    /**
     * Opens the picture or file of a message, or only downloads it into ".message", as a tap on
     * its bubble does.
     */
    private void loadMsgFile(String msgId, final boolean open) {
        // An id with no stored message makes the call a no-op.
        ChatModel model = new MsgBiz(this).queryMessageById(msgId);
        if (model == null) {
            return;
        }
        // File messages keep their remote path inside a FileBody JSON; other messages use the body
        // itself as the path.
        String path = model.message_type == EMMsgType.FILE
                ? JsonUtil.fromJson(model.message_body, FileBody.class).filePath : model.message_body;
        // A stored localPath that still exists is preferred; otherwise the expected name under
        // ".message", built from the remote path, is checked.
        String local = FileUtils.isExist(model.localPath) ? model.localPath
                : FileUtils.getFullName(".message", FileUtils.toFileName(path));
        FileUtils.FileLoadCallback loaded = new FileUtils.FileLoadCallback() {
            @Override
            public void success(String url) {
                if (open) {
                    // The url handed back may be a full local path or a remote one; a remote one
                    // is mapped to its name under ".message" before opening.
                    ActivityUtils.openFileActivity(ChatActivity.this, FileUtils.isExist(url) ? url
                            : FileUtils.getFullName(".message", FileUtils.toFileName(url)));
                } else {
                    UI.showTip(ChatActivity.this, R.string.have_downloaded);
                }
            }

            @Override
            public void fail(String url, int errCode) {
            }

            @Override
            public void progress(String url, long fileSize, long curSize) {
            }
        };
        // A file already on disk goes straight to success without a download.
        if (FileUtils.isExist(local)) {
            loaded.success(local);
        } else {
            // Otherwise the user's upload base URL and the path are combined into the download
            // address and loaded into ".message", ending in the same callback.
            FileUtils.asyncLoadServFile(StringHelper.disposeImg(
                    PreferencesUtil.getUserEntity(this).msgUploadUrl, path), ".message", loaded);
        }
    }

    /**
     * 重发消息
     */
    private void resendMessage() {
    }


    /**
     * 显示语音图标按钮
     *
     * @param view
     */
    public void setModeVoice(View view) {
        // Switching to voice clears any pending panel, hides the keyboard, the text field and both
        // panels, and shows the keyboard-mode button in place of the tapped one.
        CUR_OP_ICON = 0;
        hideKeyboard();
        UI.hideView(edittext_layout);
        UI.hideView(more);
        UI.hideView(view);
        UI.showView(buttonSetModeKeyboard);
        UI.hideView(buttonSend);
        UI.showView(btnMore);
        UI.showView(buttonPressToSpeak);
        UI.inVisibleView(iv_emoticons_checked);
        UI.showView(iv_emoticons_normal);
        UI.hideView(expressionViewpager);

    }

    /**
     * 显示键盘图标
     *
     * @param view
     */
    public void setModeKeyboard(View view) {
        CUR_OP_ICON = 0;
        edittext_layout.setVisibility(View.VISIBLE);
        more.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        buttonSetModeVoice.setVisibility(View.VISIBLE);
        mEditTextContent.setVisibility(View.VISIBLE);
        mEditTextContent.requestFocus();
        buttonPressToSpeak.setVisibility(View.GONE);
        // The send or more button is restored to match whatever text the field still holds.
        if (TextUtils.isEmpty(mEditTextContent.getText())) {
            btnMore.setVisibility(View.VISIBLE);
            buttonSend.setVisibility(View.GONE);
        } else {
            btnMore.setVisibility(View.GONE);
            buttonSend.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 跳转到小组详细信息
     *
     * @param view
     */
    public void toGroupDetails(View view) {
        Intent intent = new Intent();
        intent.setClass(this, GroupDetailsActivity.class);
        // The id is read from the intent's "_data" array directly rather than through getGroupId,
        // so it needs that extra to be present.
        intent.putExtra("_item_id", getIntent().getStringArrayExtra("_data")[0]);
        startActivityForResult(intent, REQUEST_CODE_GROUP_DETAIL);
    }

    /**
     * 点击更多
     */
    public void toggleMore(View view) {
        // Four cases: more open with emoji, switch to the grid; more open with the grid, close it;
        // closed with the keyboard up, queue MORE and hide the keyboard; closed otherwise, open
        // the grid at once.
        CUR_OP_ICON = 0;
        if (UI.isShow(more)) {
            if (UI.isShow(expressionViewpager)) {
                UI.hideView(expressionViewpager);
                UI.showView(mGridView);
                UI.showView(iv_emoticons_normal);
                UI.inVisibleView(iv_emoticons_checked);
            } else {
                UI.hideView(more);
            }

        } else {
            if (isEditClick) {
                CUR_OP_ICON = ChatActivity.MORE;
                hideKeyboard();

            } else {
                UI.showView(more);
                UI.hideView(expressionViewpager);
                UI.showView(mGridView);
            }
        }
        // Cleared in every case, so the next emoji or more tap acts at once unless the field is
        // tapped again.
        isEditClick = false;
    }

    /**
     * 一个Gridview对应一个Viewpage
     *
     * @param i
     * @return
     */
    private View getGridChildView(int i) {
        View view = LayoutInflater.from(this).inflate(R.layout.expression_gridview, null, false);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<>();
        if (i == 1) {
            // Page one takes indexes 0 to 26 (27 names); this requires reslist to hold at least 27
            // entries.
            List<String> list1 = reslist.subList(0, 27);
            list.addAll(list1);
        } else if (i == 2) {
            list.addAll(reslist.subList(27, reslist.size()));
        }
        // Each page ends with a delete key, handled by name in the click listener below.
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExpressionAdapter.ExpressViewHolder mHolder = (ExpressionAdapter.ExpressViewHolder) view.getTag();
                String filename = mHolder.fileName;
                try {
                    // Emoji input is only taken while the keyboard-mode button is hidden, i.e.
                    // while the text field is showing.
                    if (buttonSetModeKeyboard.getVisibility() != View.VISIBLE) {
                        if (filename != "delete_expression") { // 不是删除键，显示表情
                            // 这里用的反射，所以混淆的时候不要混淆SmileUtil这个类
                            Field field = SmileUtil.class.getField(filename);
                            mEditTextContent.append(SmileUtil.getSmiledText(ChatActivity.this, (String) field.get(null)));
                        } else { // 删除文字或者表情

                            if (!TextUtils.isEmpty(mEditTextContent.getText())) {
                                int selectionStart = mEditTextContent.getSelectionStart();// 获取光标的位置
                                if (selectionStart > 0) {
                                    String tempStr = mEditTextContent.getText().toString().substring(0, selectionStart);
                                    // Deletion works back from the cursor: if the text from the
                                    // last "[" before the cursor up to the cursor is a known
                                    // smiley key, the whole token goes; otherwise one character is
                                    // removed.
                                    int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                                    if (i != -1) {
                                        CharSequence cs = tempStr.substring(i, selectionStart);
                                        if (SmileUtil.containsKey(cs.toString())) {
                                            mEditTextContent.getEditableText().delete(i, selectionStart);
                                        } else {
                                            mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
                                        }
                                    } else {
                                        mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        return view;
    }

    /**
     * 获取表情资源名称列表
     *
     * @param getSum
     * @return
     */
    public List<String> getExpressionRes(int getSum) {
        // Builds ee_1 through ee_getSum in order; getSum of 0 gives an empty list.
        List<String> reslist = new ArrayList<>();
        for (int x = 1; x <= getSum; x++) {
            String filename = "ee_" + x;
            reslist.add(filename);
        }
        return reslist;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        // The static id is cleared so a later chat does not reuse this group.
        chatGroupId = "";
        closePlay();
        if (adapter != null) {
            // Detaching the cursor here lets the adapter release it along with the screen.
            adapter.changeCursor(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the screen stops playback and, if a recording is in progress, stops it and hides
        // the overlay; any recorder error is only logged.
        closePlay();
        try {
            // 停止录音
            if (voiceRecorder.isRecording()) {
                voiceRecorder.stopRecord();
                recordingContainer.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        UI.hideInput(this);
        // Setting the flag makes the next keyboard-change callback post CUR_OP_ICON to
        // keyboradHandler.
        isKeyBroadHide = true;
        isEditClick = false;
    }

    private Handler micImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is used as the frame index into micImages, so it must lie between 0 and 13.
            micImage.setImageBitmap(micImages[msg.what]);
        }
    };

    private Bitmap[] micImages;

    /**
     * 返回
     *
     * @param view
     */
    @Override
    public void back(View view) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel and resets the emoji icons; only with the panel closed
        // does it leave the screen.
        if (more.getVisibility() == View.VISIBLE) {
            more.setVisibility(View.GONE);
            iv_emoticons_normal.setVisibility(View.VISIBLE);
            iv_emoticons_checked.setVisibility(View.INVISIBLE);
            isEditClick = false;
        } else {
            super.onBackPressed();
        }
    }

    class PressToSpeakListen implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 如果有播放语音的话，需要先暂停语音
                    closePlay();
                    try {
                        v.setPressed(true);
                        recordingContainer.setVisibility(View.VISIBLE);
                        recordingHint.setText(getString(R.string.move_up_to_cancel));
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);
                        voiceRecorder.startRecord();
                    } catch (Exception e) {
                        // If starting fails the recorder is stopped, the overlay hidden and false
                        // returned, so the rest of the gesture is not handled here.
                        voiceRecorder.stopRecord();
                        recordingContainer.setVisibility(View.INVISIBLE);
                        UI.showTip(ChatActivity.this, R.string.recoding_fail);
                        return false;
                    }

                    return true;
                case MotionEvent.ACTION_MOVE: {
                    // A negative y means the finger has moved above the top edge of the button,
                    // the cancel zone.
                    if (event.getY() < 0) {
                        recordingHint.setText(getString(R.string.release_to_cancel));
                        recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
                    } else {
                        recordingHint.setText(getString(R.string.move_up_to_cancel));
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    recordingContainer.setVisibility(View.INVISIBLE);
                    // Releasing above the button discards the recording; releasing on or below it
                    // sends it.
                    if (event.getY() < 0) {
                        // discard the recorded audio.
                        voiceRecorder.stopRecord();

                    } else {
                        // stop recording and send voice file
                        // 等待200毫秒后再发送语音
                        ThreadPoolFactory.submit(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The 200 ms wait runs on a pool thread so the main thread is
                                    // not blocked; the stop and send then happen on
                                    // keyboradHandler.
                                    Thread.sleep(200);
                                } catch (Exception e) {
                                }
                                keyboradHandler.sendEmptyMessage(SEND_VOICE);
                            }
                        });
                    }
                    return true;
                // A cancel also discards the recording. Any other action only hides the overlay.
                default:
                    recordingContainer.setVisibility(View.INVISIBLE);
                    // A cancel also releases the button and stops the recorder; any other action
                    // only hides the overlay.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        v.setPressed(false);
                        voiceRecorder.stopRecord();
                    }
                    return false;
            }
        }
    }

    private Handler keyboradHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message clears isEditClick, since the keyboard has been hidden by the time one
            // arrives.
            isEditClick = false;
            switch (msg.what) {
                // 显示表情框
                case EMOJI:
                    UI.showView(iv_emoticons_checked);
                    UI.inVisibleView(iv_emoticons_normal);
                    UI.showView(expressionViewpager);
                    UI.showView(more);
                    UI.hideView(mGridView);
                    break;
                // 显示更多框,支持图片本地选择
                case MORE:
                    UI.showView(more);
                    UI.hideView(expressionViewpager);
                    UI.showView(mGridView);
                    break;

                case SEND_VOICE:
                    String st1 = getResources().getString(R.string.Recording_without_permission);
                    String st2 = getResources().getString(R.string.The_recording_time_is_too_short);
                    String st3 = getResources().getString(R.string.send_failure_please);

                    try {
                        // stopRecord's return is taken as the recorded length: above 300 sends the
                        // file, 0 or less shows the permission tip, 1 to 300 the too-short tip;
                        // e.g. 250 is too short, 1200 sends a one-second voice.
                        int length = (int) voiceRecorder.stopRecord();
                        if (length > 300) {
                            String filePath = voiceRecorder.getVoiceFile();
                            sendVoice(filePath, length);

                        } else if (length == 0 || length < 0) {
                            UI.showTip(ChatActivity.this, st1);
                            break;
                        } else {
                            UI.showTip(ChatActivity.this, st2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        UI.showTip(ChatActivity.this, st3);
                    }
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent may name another group, so the cached id is cleared before the intent is
        // replaced and everything reloads.
        chatGroupId = "";
        setIntent(intent);
        loadSources();
    }

    private void loadGroupName() {
        doAsync(new Callable<GroupModel>() {
            @Override
            public GroupModel call() throws Exception {
                String groupId = getGroupId();
                GroupBiz grBiz = new GroupBiz(ChatActivity.this);
                // A group missing locally is fetched from the server and then read back; if it is
                // still missing, null goes to the callback.
                GroupModel group = grBiz.queryGroupModel(groupId);
                // 没有组信息则从服务端拉取
                if (group == null) {
                    grBiz.queryServGroupById(groupId);
                    group = grBiz.queryGroupModel(groupId);
                }

                return group;
            }
        }, new Callback<GroupModel>() {
            @Override
            public void onCallback(GroupModel group) {
                // The bottom bar is shown first so a type-5 group shown earlier does not leave it
                // hidden for the next group.
                UI.showView(bar_bottom);
                if (group != null) {
                    // The alias stands in when the group name is empty.
                    String name = StringHelper.isEmpty(group.group_name) ? group.group_alias : group.group_name;
                    // Type 10 hides the custom header and the add-to-group container; type 5 keeps
                    // the header and hides the bottom bar; other types hide only the custom
                    // header.
                    if (group.group_type == 10) {
                        tvName.setText(name);
                        UI.hideView(layoutCustom);
                        findViewById(R.id.container_to_group).setVisibility(View.GONE);
                    } else if (group.group_type == 5) {
                        tvName.setText(name);
                        UI.hideView(bar_bottom);
                    } else {
                        tvName.setText(name);
                        UI.hideView(layoutCustom);
                    }
                }
            }
        });
    }

    /**
     * 关闭播放
     */
    private void closePlay() {
        try {
            // Playback is stopped only when the player's status is 1; any exception from the
            // player is ignored.
            if (CustomMediaPlayer.mPlayStatus == 1) {
                CustomMediaPlayer.getInstance().stop();
            }
        } catch (Exception e) {
        }
    }
}
