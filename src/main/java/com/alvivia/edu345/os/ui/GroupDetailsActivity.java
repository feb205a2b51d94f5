/*
 * Shows one chat group's details and lets the user rename it, change its photo, toggle its
 * favourite and push settings, manage members, or leave it. onCreate finds the views and sets
 * listeners, then loadGroupDetail syncs the group on a background task. On success, its callback
 * fills the header and starts loadGroupMembers, which fetches, sorts and shows the members. A
 * photo change goes from selectPic, through onActivityResult, to setSelectorPicture for cropping
 * and then setCropHeadSculpture for upload, with the static mFilePath and upFilePath carrying file
 * paths between those steps. Each settings toggle calls the server and flips its checkbox back on
 * error.
 */
package com.alvivia.edu345.os.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.GroupBiz;
import com.alvivia.edu345.os.data.SessionBiz;
import com.alvivia.edu345.os.entity.BaseEntity;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.entity.msg.GroupModel;
import com.alvivia.edu345.os.ui.adapter.MemberGroupAdapter;
import com.alvivia.edu345.os.ui.control.ExpandGridView;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.callback.Callback;
import com.alvivia.edu345.os.util.file.FileUtils;
import com.alvivia.edu345.os.util.file.FormFile;
import com.alvivia.edu345.os.util.file.ImageUtil;
import com.alvivia.edu345.os.util.network.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class GroupDetailsActivity extends InnerParentActivity implements
        View.OnClickListener {

    /**
     * Request codes for startActivityForResult. onActivityResult matches them alongside the
     * literal 103 and 101 and RESULT_CAPTURE_IMAGE.
     */
    private static final int MODIFY_NAME = 2;
    private static final int ADD_GROUP_MEMBER = 1;
    private static final int DEL_GROUP_MEMBER = 3;
    private ExpandGridView mGridView;

    private MemberGroupAdapter mGroupAdapter;
    /**
     * Static, so it is shared across instances. It holds only real members, never the add or
     * delete tiles. delAndExit reads this instance's own copy in mMemberRows instead, and
     * onDestroy empties it.
     */
    public static List<ContentValues> mListGroupMembers = new ArrayList<ContentValues>();
    /**
     * Volatile because loadGroupMembers replaces it on one background task and delAndExit reads it
     * on another. It is swapped for a new list rather than changed in place, so delAndExit
     * iterates a stable set that holds only real members, never the add or delete tiles.
     */
    private volatile List<ContentValues> mMemberRows = new ArrayList<ContentValues>();

    private TextView tvGroupName;
    private RelativeLayout relGroupName;
    private RelativeLayout relGroupPhoto;
    private ImageView imgPhoto;
    private CheckBox cboxGrade;
    private CheckBox cboxOffpush;
    private Button btnExit;

    private AsyncImageLoader imageLoader;
    private String mImagePathHost;
    /**
     * Set on the background thread in loadGroupDetail. loadGroupMembers is only started from that
     * task's callback or later, so the flag is ready before the delete tile is decided.
     */
    private boolean isGroupOwn;// 是否为群主

    /**
     * The crop output path. setCropHeadSculpture falls back to it when the crop result has no URI,
     * and after a successful upload it is replaced by the uploaded copy's path.
     */
    private static String upFilePath;
    /**
     * Target file for a camera capture. It is saved in onSaveInstanceState and restored in
     * onCreate, so a recreated activity can still find the photo it asked the camera to write.
     */
    private static String mFilePath;
    private String mCurUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before the views are built, because the camera result can arrive after the
        // activity is recreated.
        if (savedInstanceState != null) {
            mFilePath = savedInstanceState.getString("mFilePath");
        }
        setContentView(R.layout.group_detail);

        initControl();
        addListeners();
        loadSources();
    }

    private void initControl() {
        UserEntity entity = PreferencesUtil.getUserEntity(this);
        // With no stored user a fixed host is used. Otherwise the user's upload URL becomes the
        // base against which relative group photo paths are resolved.
        if (entity == null)
            mImagePathHost = "http://app.school-host.example:345";
        else
            mImagePathHost = entity.msgUploadUrl;
        imageLoader = new AsyncImageLoader(this);

        mGridView = (ExpandGridView) findViewById(R.id.gv_members);
        tvGroupName = (TextView) findViewById(R.id.tv_group_name);
        relGroupName = (RelativeLayout) findViewById(R.id.rel_group_name);
        relGroupPhoto = (RelativeLayout) findViewById(R.id.rel_group_photo);
        imgPhoto = (ImageView) findViewById(R.id.img_photo);
        cboxGrade = (CheckBox) findViewById(R.id.cbox_grade);
        cboxOffpush = (CheckBox) findViewById(R.id.cbox_offpush);
        btnExit = (Button) findViewById(R.id.btn_exit);
    }

    private void addListeners() {
        relGroupName.setOnClickListener(this);
        relGroupPhoto.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        cboxGrade.setOnClickListener(this);
        cboxOffpush.setOnClickListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                MemberGroupAdapter.GridViewHolder viewHolder = (MemberGroupAdapter.GridViewHolder) view
                        .getTag();
                // Type -1 opens the add-member screen and 0 opens the delete-member screen. These
                // match the members_type values that loadGroupMembers gives its two extra tiles;
                // any other type is a real member.
                int type = viewHolder.type;
                if (type == -1) {
                    Intent intent = new Intent();
                    intent.putExtra("_item_id", getItemId());
                    intent.setClass(GroupDetailsActivity.this,
                            GroupLaunchActivity.class);
                    // Both member screens return to onActivityResult, which reloads the member
                    // grid on an OK result.
                    startActivityForResult(intent, GroupDetailsActivity.this.ADD_GROUP_MEMBER);
                } else if (type == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("_item_id", getItemId());// 群ID
                    intent.setClass(GroupDetailsActivity.this, DeleteGroupMemberActivity.class);
                    startActivityForResult(intent, GroupDetailsActivity.this.DEL_GROUP_MEMBER);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("_item_id", viewHolder.memberId);
                    // A member's detail page opens only when StringHelper.isInteger accepts the member
                    // id. Otherwise the tap does nothing.
                    if (StringHelper.isInteger(viewHolder.memberId)) {
                        intent.setClass(GroupDetailsActivity.this, FriendDetailActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * The members load after the group detail, which tells whether the user owns the group.
     */
    private void loadSources() {
        loadGroupDetail();
    }

    private void loadGroupDetail() {
        doAsync(new Callable<GroupModel>() {

            @Override
            public GroupModel call() throws Exception {
                // The group id always comes from the "_item_id" extra. queryServGroupById pulls
                // the server copy first, so that queryGroupModel then reads fresh local data.
                String groupId = getIntent().getStringExtra("_item_id");
                GroupBiz groupBiz = new GroupBiz(GroupDetailsActivity.this);
                UserEntity entity = PreferencesUtil.getUserEntity(mContext);
                mCurUserId = entity.userID;
                // 同步群资料
                groupBiz.queryServGroupById(groupId);
                GroupModel group = groupBiz.queryGroupModel(groupId);
                if (group != null) {
                    // Ownership is decided by comparing the stored user id with the group's
                    // group_own field.
                    isGroupOwn = entity.userID.equals(group.group_own);
                    // 同步群会话的名称
                    SessionBiz sBiz = new SessionBiz(GroupDetailsActivity.this);
                    // The session is renamed to the group name, or to the alias when the name is
                    // empty.
                    String sessionName =  TextUtils.isEmpty(group.group_name)?
                    		group.group_alias:group.group_name;
                    sBiz.updateSessionName(group.group_id, sessionName);
                    

                }
                return group;
            }

        }, new Callback<GroupModel>() {

            @Override
            public void onCallback(GroupModel obj) {
                // A missing group cannot be shown, so an error is posted and the screen closes.
                if (obj == null) {
                    mHandler.sendErrorMessage(R.string.error_unknow);
                    GroupDetailsActivity.this.finish();
                } else {
                    // Members load only from here, after isGroupOwn has been set.
                    loadGroupMembers();
                    tvGroupName.setText(obj.group_name);
                    tvGroupName.setTag(obj.group_own);
                    cboxGrade.setChecked(obj.group_grade > 0);
                    cboxOffpush.setChecked(obj.group_offpush > 0);
                    // The exit button is hidden for types 7 and 10, and for type 1 when exactly
                    // two members are in the group. For example, a type 1 group with 3 members
                    // keeps the button and stays renamable. In the hidden cases the name is locked
                    // unless the type is 7 and the user passes isAdmin; the enabled state is
                    // checked again in onClick.
                    if (7 == obj.group_type || (1 == obj.group_type && obj.group_memberscount == 2) || 10 == obj.group_type) {
                        UI.hideView(btnExit);
                        if(7 == obj.group_type && StringHelper.isAdmin(mCurUserId))
                            tvGroupName.setEnabled(true);
                        else
                            tvGroupName.setEnabled(false);
                    }else
                        tvGroupName.setEnabled(true);

                    // A numeric group_photo picks a bundled mipmap named "dept_" plus the number,
                    // so "4" becomes dept_4. Any other value is resolved against mImagePathHost
                    // and loaded asynchronously through the ".header" cache. Load errors leave the
                    // current image in place.
                    if (!StringHelper.isEmpty(obj.group_photo))
                        if (StringHelper.isInteger(obj.group_photo)) {
                            int drawId = getResources().getIdentifier("dept_"+obj.group_photo, "mipmap", getPackageName());
                            imgPhoto.setImageResource(drawId);
                        }else{
                            String imageUrl = StringHelper.disposeImg(
                                    mImagePathHost, obj.group_photo);
                            imageLoader.loadImage(".header", imageUrl,
                                    new AsyncImageLoader.OnImageLoadListener() {
                                        @Override
                                        public void onImageLoad(String id, Bitmap bm, String loadType) {
                                            if (bm != null)
                                                imgPhoto.setImageBitmap(bm);
                                        }

                                        @Override
                                        public void onError(String error, String loadType) {
                                        }
                                    });
                        }

                }
            }

        });

    }

    public void loadGroupMembers() {
        doAsync(new Callable<List<ContentValues>>() {
            @Override
            public List<ContentValues> call() throws Exception {
                // Stays null when the request errors or the result code is negative, and the
                // adapter is then built with that null.
                List<ContentValues> mList = null;
                String groupId = getIntent().getStringExtra("_item_id");
                GroupBiz groupBiz = new GroupBiz(GroupDetailsActivity.this);
                String jsonText = groupBiz.queryGroupMember(groupId);
                if (!StringHelper.isError(jsonText)) {
                    BaseEntity baseEntity = JsonUtil.fromJson(jsonText, BaseEntity.class);
                    if (baseEntity.getResultCode() >= 0) {
                        // The shared static list is cleared only once a usable result has arrived,
                        // so a failed reload keeps the previous members.
                        mListGroupMembers.clear();
                        jsonText = baseEntity.getResultText();
                        mList = JsonUtil.getList(jsonText);
                        // Sorts ascending by members_lastdate, so a member last seen on day 1
                        // comes before one last seen on day 3. Every member's date goes through
                        // DateUtils.parseDate.
                        Collections.sort(mList, new Comparator<ContentValues>() {
                            @Override
                            public int compare(ContentValues lhs,
                                               ContentValues rhs) {
                                // 按成员最后时间排序
                                String lastDate1 = lhs
                                        .getAsString("members_lastdate");
                                String lastDate2 = rhs
                                        .getAsString("members_lastdate");
                                long time1 = DateUtils.parseDate(lastDate1)
                                        .getTime();
                                long time2 = DateUtils.parseDate(lastDate2)
                                        .getTime();
                                return time1 < time2 ? -1 : (time1 == time2 ? 0
                                        : 1);
                            }
                        });
                        // Both copies are taken before the tiles are appended, so neither contains
                        // them.
                        mListGroupMembers.addAll(mList);
                        mMemberRows = new ArrayList<ContentValues>(mList);
                        // The add tile is always appended, and the delete tile only for the owner.
                        // An owner of a 5-member group therefore gets 7 grid entries, and any
                        // other user gets 6.
                        ContentValues values = new ContentValues();
                        values.put("members_name", "");
                        values.put("members_photo", "");
                        values.put("members_type", -1);
                        mList.add(values);
                        if (isGroupOwn) {
                            values = new ContentValues();
                            values.put("members_name", "");
                            values.put("members_photo", "");
                            values.put("members_type", 0);
                            mList.add(values);
                        }
                    }
                }
                return mList;
            }

        }, new Callback<List<ContentValues>>() {

            @Override
            public void onCallback(List<ContentValues> mList) {
                // A new adapter is built on every load, including the reloads that follow adding
                // or deleting members.
                mGroupAdapter = new MemberGroupAdapter(
                        GroupDetailsActivity.this, mList);
                mGridView.setAdapter(mGroupAdapter);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_group_name:// 群名称
            {
                // Disabled in loadGroupDetail's callback for locked group types, so the click is
                // ignored.
                if (!tvGroupName.isEnabled())
                    break;
                Intent intent = new Intent();
                intent.putExtra("_item_id", getItemId());
                intent.setClass(this, ModifyGroupNameActivity.class);
                startActivityForResult(intent, MODIFY_NAME);
            }
            break;
            case R.id.rel_group_photo:// 群头像
                selectPic();
                break;
            case R.id.cbox_grade:// 收藏群
                // The checkbox has already toggled when onClick runs, so isChecked is the
                // requested new state. The task's callback reverts it if the server rejects the
                // change.
                modifyGrade(cboxGrade.isChecked());
                break;
            case R.id.cbox_offpush:// 群推送
                modifyOffpush(cboxOffpush.isChecked());
                break;
            case R.id.btn_exit:// 删除并退出
                delAndExit();
                break;
        }
    }

    private void selectPic() {
        String[] list = getResources().getStringArray(R.array.cycle_media_selector);
        UI.createDialog(this, list, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    // Before the camera starts, the capture target is stored in mFilePath so that
                    // the RESULT_CAPTURE_IMAGE branch can find the file.
                    case 0:
                        String fileName = FileUtils.getRandomName();
                        mFilePath = FileUtils.getFullName(".attachment", fileName);
                        ActivityUtils.cameraMethod(GroupDetailsActivity.this, fileName);
                        break;
                    case 1:
                        ActivityUtils.chooserImage(GroupDetailsActivity.this, 103);
                        break;
                }
            }
        }).show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mFilePath", mFilePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled. A cancelled pick, crop or edit changes nothing.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case MODIFY_NAME:
                    String name = data.getStringExtra("_data");
                    tvGroupName.setText(name);
                    break;
                case ADD_GROUP_MEMBER:
                case DEL_GROUP_MEMBER:
                    loadGroupMembers();
                    break;
                case 103:// gallery
                    // The gallery URI is turned into a file path, then checked and cropped like a
                    // camera photo.
                    String filePath = FileUtils.getMediaFilePath(this, data.getData());
                    setSelectorPicture(filePath);
                    break;
                case RESULT_CAPTURE_IMAGE:
                    // Uses the path stored by selectPic, or the one restored after recreation.
                    setSelectorPicture(mFilePath);
                    break;
                case 101:
                    setCropHeadSculpture(data);
                    break;
            }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared static member list when this screen goes away.
        mListGroupMembers.clear();
    }

    private void modifyGrade(final boolean checked) {
        doAsync(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String groupId = getItemId();
                // The checkbox state is sent as 1 for on and 0 for off.
                int grade = checked ? 1 : 0;
                GroupBiz groupBiz = new GroupBiz(GroupDetailsActivity.this);
                String jsonText = groupBiz.modifyGroupGrade(groupId, grade);
                // Only when the server accepts the change is the local session's grade updated to
                // match; the returned text is then cleared so the callback reports nothing.
                if (!StringHelper.isError(jsonText)) {
                    // 同步本地群会话
                    SessionBiz sessionBiz = new SessionBiz(
                            GroupDetailsActivity.this);
                    sessionBiz.updateGrade(groupId, grade);
                    // 同步本地群会话成功
                    jsonText = "";
                }
                return jsonText;
            }

        }, new Callback<String>() {

            @Override
            public void onCallback(String json) {
                if (StringHelper.isError(json)) {
                    mHandler.sendErrorMessage(json);
                    // On failure the checkbox returns to its state before the click.
                    cboxGrade.setChecked(!checked);
                }
            }

        });
    }

    private void modifyOffpush(final boolean checked) {
        doAsync(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String groupId = getItemId();
                int offpush = checked ? 1 : 0;
                GroupBiz groupBiz = new GroupBiz(GroupDetailsActivity.this);
                // Unlike modifyGrade, no local session is updated here; the server's text goes
                // straight to the callback.
                String jsonText = groupBiz.modifyGroupOffpush(groupId, offpush);
                return jsonText;
            }
        }, new Callback<String>() {

            @Override
            public void onCallback(String json) {
                if (StringHelper.isError(json)) {
                    mHandler.sendErrorMessage(json);
                    cboxOffpush.setChecked(!checked);
                }

            }

        });
    }

    private void delAndExit() {
        doAsync(R.string.nullvalue, R.string.deleting, new Callable<String>() {
            @Override
            public String call() throws Exception {
                String groupId = getItemId();
                GroupBiz groupBiz = new GroupBiz(GroupDetailsActivity.this);
                UserEntity entity = PreferencesUtil
                        .getUserEntity(mContext);
                String members_id = "";
                // Finds the current user's members_id among the real members. If the user is not
                // found, members_id keeps its initial value and is still sent.
                for (ContentValues values : mMemberRows) {
                    String ucId = values.getAsString("members_user");
                    if (ucId.equals(entity.userID)) {
                        members_id = values.getAsString("members_id");
                        break;
                    }
                }
                String jsonText = groupBiz.leaveGroup(groupId, members_id);
                if (!StringHelper.isError(jsonText)) {
                    // 删除本地会话
                    SessionBiz sessionBiz = new SessionBiz(GroupDetailsActivity.this);
                    // The local session for the group is deleted only after the server confirms
                    // the leave.
                    sessionBiz.delSessionByGroupId(groupId);
                    // 删除本地会话成功
                    jsonText = "";
                }
                return jsonText;
            }

        }, new Callback<String>() {
            @Override
            public void onCallback(String obj) {
                if (StringHelper.isError(obj)) {
                    mHandler.sendErrorMessage(obj);
                } else {
                    // 关闭聊天对话框
                    Intent intent = new Intent();
                    // Broadcasts the close-chat action so any open chat screen closes, then
                    // finishes this screen.
                    intent.setAction("android.edu345.close.chat");
                    sendBroadcast(intent);
                    GroupDetailsActivity.this.finish();
                }
            }
        });
    }

    /**
     * 加载本地拍照的图片或相册图片
     *
     * @param filePath
     */
    public void setSelectorPicture(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            // Code 0 reports a missing file, 1 a bad type and 2 an oversized file. Any other value
            // lets the image go on to cropping.
            int num = FileUtils.validUploadFile(mContext, filePath);
            if (num == 0)
                mHandler.sendErrorMessage(R.string.error_file_null);
            else if (num == 1)
                mHandler.sendErrorMessage(R.string.error_type);
            else if (num == 2)
                mHandler.sendErrorMessage(R.string.error_size);
            else {
                String ff = FileUtils.toFileName(filePath);
                // The crop output gets the source's file name inside ".header". Its path is stored
                // in upFilePath because the crop result may come back without a URI.
                File file = FileUtils.createSDFile(".header", ff);
                upFilePath = file.getAbsolutePath();
                ImageUtil.cropImage(getTopActivity(), Uri.fromFile(new File(filePath)), Uri.fromFile(file));
            }
        }
    }

    /**
     * 加载裁剪好的图片
     *
     * @param data
     */
    public void setCropHeadSculpture(final Intent data) {
        ActivityUtils.doAsync(getTopActivity(), R.string.nullvalue, R.string.modifing, new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                Bitmap bmap = null;
                if (data != null) {
                    Uri uri = data.getData();
                    // The path is taken from the result's URI when it has one, and from upFilePath
                    // otherwise.
                    String path = uri == null ? upFilePath
                            : uri.getSchemeSpecificPart();
                    // 创建一个本地的最终用于上传的图片
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    String ff = FileUtils.toFileName(path);
                    File file = FileUtils.createSDFile(".message", ff);
                    String spath = file.getAbsolutePath();
                    FileUtils.saveBitmapToSDCard(bitmap, spath);

                    /* 上传服务器的处理 */
                    String groupId = getItemId();
                    UserEntity entity = PreferencesUtil.getUserEntity(GroupDetailsActivity.this);
                    GroupBiz groupBiz = new GroupBiz(GroupDetailsActivity.this);
                    String sessionId = entity.sessionID;
                    String actionUrl = entity.msgUploadUrl + "/upload.aspx";
                    Map<String, Map<String, FormFile>> param = new HashMap<String, Map<String, FormFile>>();
                    Map<String, FormFile> files = new HashMap<String, FormFile>();
                    FormFile f0 = FileUtils.getFormFile(
                            GroupDetailsActivity.this,
                            spath);
                    files.put(f0.getName(), f0);
                    // The upload map is keyed by group id, and each entry maps a form field name
                    // to its file.
                    param.put(groupId, files);
                    String jsonText = HttpUtil.uploadMultFile(
                            GroupDetailsActivity.this,
                            actionUrl, sessionId, "",
                            entity.msgServiceUrl, param);
                    if (StringHelper.isError(jsonText)) {
                        mHandler.sendErrorMessage(jsonText);
                    } else {
                        String[] vals = JsonUtil.fromJson(jsonText, String[].class);
                        if (vals != null && vals.length > 0) {
                            // The first returned entry is split on colons and its second segment
                            // becomes the group head. For example, "x:y" gives "y", which is sent
                            // to modifyGroupHead.
                            String[] result = (vals[0].split(":"));
                            jsonText = groupBiz.modifyGroupHead(groupId, result[1]);
                            if (StringHelper.isError(jsonText)) {
                                mHandler.sendErrorMessage(jsonText);
                            } else {
                                // After the head is accepted, the thumbnail is scaled to
                                // normal_size. It is cached under the remote URL so later loads of
                                // that URL can use it, and the session photo is updated with the
                                // same path.
                                upFilePath = spath;
                                int llen = getResources().getDimensionPixelSize(R.dimen.normal_size);
                                bmap = ImageUtil.getBitmapByPath(spath, llen);
                                // 加入远程地址
                                String url = StringHelper.disposeImg(mImagePathHost, result[1]);
                                imageLoader.addImage2Cache(url, bmap);
                                SessionBiz sessionBiz = new SessionBiz(GroupDetailsActivity.this);
                                sessionBiz.updateSessionPhoto(groupId, result[1]);
                            }
                        }
                    }
                }
                // Non-null only when both the upload and modifyGroupHead succeeded. Errors were
                // already posted from inside call.
                return bmap;
            }
        }, new Callback<Bitmap>() {
            @Override
            public void onCallback(Bitmap bmp) {
                // On failure the old photo stays. On success the image view's tag records the
                // uploaded file's path.
                if (bmp != null) {
                    imgPhoto.setTag(upFilePath);
                    imgPhoto.setImageBitmap(bmp);
                }
            }
        });
    }

}
