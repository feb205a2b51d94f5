/*
 * Lets the user tick contacts and either creates a new group from them or adds them to the group
 * named by getItemId(), then opens the chat or forwards a message. On create, LoadSources fills
 * the list from a frequent-contacts cursor through FriendListAdapter. Typing a name swaps in a
 * SelectFriendAdapter built from a name search, and clearing the text reloads the cursor list.
 * SaveGroup merges the selections of both adapters and sends their keys as friend ids. The
 * "_forwad_id" intent extra decides whether the result opens ChatActivity or forwards a message.
 */
package com.alvivia.edu345.os.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.ChatCommonBiz;
import com.alvivia.edu345.os.data.FriendBiz;
import com.alvivia.edu345.os.entity.msg.FriendModel;
import com.alvivia.edu345.os.ui.adapter.FriendListAdapter;
import com.alvivia.edu345.os.ui.adapter.SelectFriendAdapter;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 发起群聊
 */
public class GroupLaunchActivity extends InnerParentActivity implements
		View.OnClickListener {

	private ListView mListView;
	/**
	 * Cursor-backed adapter. A search swaps the view's adapter but keeps this field, so its
	 * selections still count in SaveGroup.
	 */
	private FriendListAdapter mListAdapter;
	private FrameLayout frameSave;
	private ImageView imgSearch;
	private EditText editText;
	/**
	 * Null until the first search result arrives. Each search replaces it, so SaveGroup reads only
	 * the latest search adapter.
	 */
	private SelectFriendAdapter mSelectListAdapter;
	/**
	 * Owned cursor. It is closed when LoadSources installs a newer one and in onDestroy.
	 */
	private Cursor mCursor;

	/**
	 * Request codes checked in onActivityResult. Either one with RESULT_OK finishes this screen
	 * with RESULT_OK.
	 */
	private static final int CHAT_MEMBER = 1;
	private static final int CHAT_FRIEND = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_launch);
		initControl();
		addListeners();
		// Loading starts only after the listeners are attached.
		LoadSources();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCursor != null) {
			mCursor.close();
			// Cleared so that a later close cannot hit the same cursor twice.
			mCursor = null;
		}
	}

	private void initControl() {
		mListView = (ListView) findViewById(R.id.group_list);
		frameSave = (FrameLayout) findViewById(R.id.frame_save);
		editText = (EditText) findViewById(R.id.edit_search_text);
		imgSearch = (ImageView) findViewById(R.id.img_search);
	}

	private void addListeners() {
		frameSave.setOnClickListener(this);
		imgSearch.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row tag's type shows which adapter currently fills the list, so the checkbox
				// is toggled in that adapter.
				Object obj = view.getTag();
				if (obj instanceof FriendListAdapter.ViewHolder) {
					FriendListAdapter.ViewHolder viewHolder = (FriendListAdapter.ViewHolder) view.getTag();
					mListAdapter.changeCheckBox(viewHolder);
				} else {
					SelectFriendAdapter.ViewHolder viewHolder = (SelectFriendAdapter.ViewHolder) view
							.getTag();
					mSelectListAdapter.changeCheckBox(viewHolder);
				}
			}
		});
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && !TextUtils.isEmpty(s.toString())) {
					// When StringHelper.isInteger holds for the text, the search waits for more than 3
					// characters. Any other non-empty text searches at once.
					if (StringHelper.isInteger(s.toString())) {
						if (s.length() > 3) {
							searchCacheFriend();
						}
					} else {
						searchCacheFriend();
					}
				} else {
					// Empty text brings back the frequent-contacts list. mSelectListAdapter is
					// kept, so selections made during a search still merge at save.
					LoadSources();
				}
			}
		});
	}

	private void LoadSources() {
		doAsync(new Callable<Cursor>() {
			@Override
			public Cursor call() throws Exception {
				// Runs off the UI thread; the refresh call finishes before the frequent-contacts
				// query reads the data.
				FriendBiz friendBiz = new FriendBiz(GroupLaunchActivity.this);
				// 刷新用户列表
				friendBiz.queryServFriendList();
				// 查询常用联系人
				return friendBiz.queryOftenFriend();
			}
		}, new com.alvivia.edu345.os.util.callback.Callback<Cursor>() {
			@Override
			public void onCallback(Cursor cursor) {
				// The old cursor is closed only after the new adapter is set, and only if it
				// differs, so the list never reads a closed cursor.
				Cursor old = mCursor;
				mCursor = cursor;
				mListAdapter = new FriendListAdapter(GroupLaunchActivity.this,
						cursor, mListView);
				mListView.setAdapter(mListAdapter);
				if (old != null && old != cursor) {
					old.close();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frame_save:
			// The key is read exactly as spelled. When it is set, the user confirms first, and
			// declining finishes without saving.
			String forward_id = this.getIntent().getStringExtra("_forwad_id");
			if (StringHelper.isEmpty(forward_id)) {
				SaveGroup();
			} else {
				final Resources mRes = getResources();
				String tip = mRes.getString(R.string.tip);
				String content = mRes.getString(R.string.to_who, "新建群组");
				UI.simpleAlertDialog(this, tip, content,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								SaveGroup();
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								GroupLaunchActivity.this.finish();
							}
						}, null, true);

			}
			break;
		case R.id.img_search:
			searchCacheFriend();
			break;
		case R.id.frame_org_group:
			Intent org = new Intent();
			org.putExtra("_item_id", this.getItemId());
			// The outcome arrives in onActivityResult under CHAT_MEMBER.
			startActivityForResult(org, CHAT_MEMBER);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code is ignored and this screen stays open.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CHAT_MEMBER:
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case CHAT_FRIEND:
				setResult(Activity.RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 保存
	 */
	private void SaveGroup() {
		doAsync(R.string.nullvalue, R.string.saving, new Callable<String>() {

			@Override
			public String call() throws Exception {
				if (mListAdapter == null && mSelectListAdapter == null) {
					// With no adapter at all, a "##"-prefixed message is returned instead of ids.
					// onCallback sends results that StringHelper.isError flags to
					// mHandler.sendErrorMessage.
					return "##"
							+ getResources().getString(
									R.string.no_exists_friend);
				}
				// Keyed by friend id, so a friend ticked in both lists is sent once. The search
				// adapter's entry overwrites the cursor adapter's for the same key.
				Map<String, String> allMap = new HashMap<String, String>();
				if (mListAdapter != null)
					allMap.putAll(mListAdapter.getSelectItemMap());
				if (mSelectListAdapter != null)
					allMap.putAll(mSelectListAdapter.getSelectItemMap());
				String groupId = GroupLaunchActivity.this.getItemId();
				// An empty item id means a new group; otherwise the members are added to that
				// group.
				boolean isNew = StringHelper.isEmpty(groupId);
				String[] friendIds = allMap.keySet().toArray(new String[0]);
				if (isNew) {
					return ChatCommonBiz.createGroup(
							GroupLaunchActivity.this, friendIds);
				} else {
					return ChatCommonBiz.addGroupMembers(
							GroupLaunchActivity.this, groupId, friendIds);
				}
			}
		}, new com.alvivia.edu345.os.util.callback.Callback<String>() {
			@Override
			public void onCallback(String result) {
				if (StringHelper.isError(result)) {
					mHandler.sendErrorMessage(result);
				} else {
					String groupId = GroupLaunchActivity.this.getItemId();
					Intent intent = new Intent();
					// The result is split on ':' and passed whole as "_data". When forwarding,
					// only its first part is used as the target.
					String[] params = result.split(":");
					String forward_id = GroupLaunchActivity.this.getIntent()
							.getStringExtra("_forwad_id");
					if (StringHelper.isEmpty(forward_id)) {
						// "_type" is 1 only for a new group with exactly one friend ticked in the
						// cursor list. Example: one frequent contact ticked and no item id gives
						// 1, while two contacts, or an existing group, give 2. Selections from a
						// search are not counted here.
						if (mListAdapter != null
								&& mListAdapter.getSelectItemMap().size() == 1
								&& StringHelper.isEmpty(groupId)) {
							intent.putExtra("_type", 1);
						} else {
							intent.putExtra("_type", 2);
						}
						intent.putExtra("_data", params);
						intent.setClass(GroupLaunchActivity.this,
								ChatActivity.class);
						startActivity(intent);
						setResult(Activity.RESULT_OK);
					} else {
						ChatCommonBiz.sendForwardMsg(GroupLaunchActivity.this,
								forward_id, params[0]);
						// sendErrorMessage is used here to show the send_finish notice.
						mHandler.sendErrorMessage(R.string.send_finish);
					}
					// Reached in both branches, so a successful save always closes this screen.
					GroupLaunchActivity.this.finish();
				}
			}
		});
	}

	private void searchCacheFriend() {
		final String name = editText.getText().toString();
		// Empty text starts no query, so tapping search with an empty box leaves the list
		// unchanged.
		if (!TextUtils.isEmpty(name)) {
			doAsync(new Callable<List<FriendModel>>() {

				@Override
				public List<FriendModel> call() throws Exception {
					FriendBiz fBiz = new FriendBiz(GroupLaunchActivity.this);
					return fBiz.queryList(name);
				}
			}, new com.alvivia.edu345.os.util.callback.Callback<List<FriendModel>>() {
				@Override
				public void onCallback(List<FriendModel> mList) {
					mSelectListAdapter = new SelectFriendAdapter(GroupLaunchActivity.this,
							mListView, mList);
					mListView.setAdapter(mSelectListAdapter);

				}
			});
		}
	}
}
