/*
 * Lets the user tick members of a group and delete them. On start it reads the logged-in user's id
 * in the background, then builds GroupMemberAdapter over GroupDetailsActivity's static member
 * list. The adapter's checkbox callback reports how many members are selected, which enables and
 * labels the confirm button. Confirming opens a dialog. Accepting sends the selected ids with the
 * group id from getItemId, then on success returns RESULT_OK and closes.
 */
package com.alvivia.edu345.os.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.GroupBiz;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.ui.adapter.GroupMemberAdapter;
import com.alvivia.edu345.os.ui.control.CustomListView;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;

import java.util.concurrent.Callable;

/**
 * 删除组成员
 *
 */
public class DeleteGroupMemberActivity extends InnerParentActivity {

	//ui
	private TextView tvConfirm;
	private CustomListView mListView;

	//adapter
	private GroupMemberAdapter mListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.friend_list);
		initControl();
		addListeners();
		loadSources();
	}
	
	/**
	 * UI compose
	 */
	private void initControl(){
		// The friend list layout's add-friend view is reused as the delete button.
		tvConfirm = (TextView) findViewById(R.id.tv_add_friend);
		mListView = (CustomListView) findViewById(R.id.friend_list);

		tvConfirm.setText(R.string.delete);
	}

	/**
	 * add
	 */
	private void addListeners(){
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The positive button dismisses the dialog and then runs the deletion; the
				// negative button only dismisses it.
				UI.simpleAlertDialog(DeleteGroupMemberActivity.this, R.string.tip, R.string.is_del_group_user
											, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,  int which) {
						dialog.dismiss();
						deleteGroupMember();
					}
						}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,  int which) {
						dialog.dismiss();
					}
						}, null, false);
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void loadSources(){
		doAsync(new Callable<String>() {
			@Override
			public String call() throws Exception {
				UserEntity userEntity = PreferencesUtil.getUserEntity(DeleteGroupMemberActivity.this);
				// If no user is stored, a null id is passed to the adapter.
				return userEntity == null ? null : userEntity.userID;
			}
		}, new com.alvivia.edu345.os.util.callback.Callback<String>() {
			@Override
			public void onCallback(String userId) {
				// Takes its members from the static field GroupDetailsActivity.mListGroupMembers,
				// not from this activity's intent.
				mListAdapter = new GroupMemberAdapter(DeleteGroupMemberActivity.this, mListView, GroupDetailsActivity.mListGroupMembers, userId);
				mListView.setAdapter(mListAdapter);
				
				mListAdapter.setOnCheckBoxListener(new GroupMemberAdapter.OnCheckBoxListener() {
					public void onClick(int count) {
						// No selection disables the button; with 3 selected it reads the delete
						// string followed by "(3)".
						if(count == 0)	{
							tvConfirm.setEnabled(false);
							tvConfirm.setText(R.string.delete);
						}	else	{
							String del = DeleteGroupMemberActivity.this.getResources().getString(R.string.delete);
							tvConfirm.setEnabled(true);
							tvConfirm.setText(del + "("+count+")");
						}
					}
				});
			}
		});
	}

	
	/**
	 * 删除选中的组成员
	 */
	private void deleteGroupMember(){
		doAsync(new Callable<String>() {
			@Override
			public String call() throws Exception {
				String groupID = getItemId();
				GroupBiz groupBiz = new GroupBiz(DeleteGroupMemberActivity.this);
				// The keys of the adapter's selection map are the member ids sent. Because map
				// keys are unique, each id is sent only once.
				String[] ids = mListAdapter.getSelectItemMap().keySet().toArray(new String[0]);
				return groupBiz.deleteGroupMembers(groupID, ids);
			}
		}, new com.alvivia.edu345.os.util.callback.Callback<String>() {
			@Override
			public void onCallback(String result) {
				if(StringHelper.isError(result))	 {
					mHandler.sendErrorMessage(result);
				}	else	{
					// On error the screen stays open, and its selection is kept so the user can
					// retry.
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}
	
}
