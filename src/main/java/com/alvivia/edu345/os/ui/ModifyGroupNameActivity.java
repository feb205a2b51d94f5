/*
 * Renames a chat group from a dialog-sized screen. On creation, the group named by the item id is
 * loaded in the background, and its name fills the edit box and is kept as the box's tag. On
 * confirm, an empty name shows an error and an unchanged name just closes the screen. Otherwise
 * GroupBiz renames the group, and on success the session name is updated too. The callback then
 * reports the error or returns the new name with RESULT_OK.
 */
package com.alvivia.edu345.os.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.GroupBiz;
import com.alvivia.edu345.os.data.SessionBiz;
import com.alvivia.edu345.os.entity.msg.GroupModel;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.TelInfo;
import com.alvivia.edu345.os.util.callback.Callback;

import java.util.concurrent.Callable;

/**
 * 修改群名字
 */
public class ModifyGroupNameActivity extends InnerParentActivity  implements View.OnClickListener {
    private EditText mEditName;
    private Button btnCancel, btnConfirm;
    private TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_dir);

        initControl();
        addListeners();
        loadGroupName();
    }

    private void initControl() {
        // 根据屏幕分辨率调整dialog的大小
        TelInfo info = new TelInfo(this);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // The window width is set from TelInfo's window width so the dialog spans the screen.
        lp.width = info.getWindowWidth();
        getWindow().setAttributes(lp);

        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnConfirm = (Button) findViewById(R.id.btn_commit);
        mEditName = (EditText) findViewById(R.id.edit_dir);
        mTvTitle = (TextView) findViewById(R.id.tv_new_dir);

        mTvTitle.setText(R.string.modify_group_name);
        mEditName.setHint(R.string.group_name);
        // The tag holds the last loaded name; it is an empty string until loading finishes, so
        // modifyGroupName can compare against it even before then.
        mEditName.setTag("");
    }

    private void addListeners() {
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_commit:
                modifyGroupName();
                break;
            default:
                break;
        }
    }

    private void loadGroupName() {
        doAsync(new Callable<GroupModel>() {
            @Override
            public GroupModel call() throws Exception {
                String groupId = getItemId();
                GroupBiz groupBiz = new GroupBiz(ModifyGroupNameActivity.this);
                return groupBiz.queryGroupModel(groupId);
            }
        }, new Callback<GroupModel>() {
            @Override
            public void onCallback(GroupModel groupModel) {
                // The tag records the loaded name, or an empty string when the loaded name is
                // empty; this is the value modifyGroupName compares against.
                if (StringHelper.isEmpty(groupModel.group_name)) {
                    mEditName.setText(groupModel.group_name);
                    mEditName.setTag("");
                } else {
                    mEditName.setText(groupModel.group_name);
                    mEditName.setTag(groupModel.group_name);
                }
            }
        });
    }

    private void modifyGroupName() {
        final String groupName = mEditName.getText().toString();
        if (StringHelper.isEmpty(groupName)) {
            mHandler.sendErrorMessage(R.string.group_is_notnull);
        } else {
            // Comparing with the tag skips the request; loading "Class A" and confirming "Class A"
            // unchanged finishes without setting a result.
            final String prevName = mEditName.getTag().toString();
            if (prevName.equals(groupName)) {
                finish();
            } else {
                doAsync(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        String groupId = getItemId();
                        String groupName = mEditName.getText().toString();
                        GroupBiz groupBiz = new GroupBiz(ModifyGroupNameActivity.this);
                        String result = groupBiz.modifyGroupName(groupId, groupName);
                        // On success the session name is updated as well, and the result is
                        // replaced with an empty string so the callback takes its success branch.
                        if (!StringHelper.isError(result)) {
                            SessionBiz sessionBiz = new SessionBiz(ModifyGroupNameActivity.this);
                            sessionBiz.updateSessionName(groupId, groupName);
                            result = "";
                        }
                        return result;
                    }
                }, new Callback<String>() {
                    @Override
                    public void onCallback(String result) {
                        if (StringHelper.isError(result)) {
                            mHandler.sendErrorMessage(result);
                        } else {
                            Intent data = new Intent();
                            // The caller receives the new name under "_data".
                            data.putExtra("_data", groupName);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }
                });

            }
        }

    }

}
