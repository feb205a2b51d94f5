/*
 * Lists the user's groups from a database cursor and opens a group chat session for the tapped
 * one. The "_forwad_id" extra chooses the mode. When it is empty, the tap creates the session and
 * opens ChatActivity. When it is set, a confirmation dialog comes first, and the message with that
 * id is forwarded into the group. Loading the groups and creating the session both go through
 * doAsync, with a Callback that handles the result. Either path finishes the activity once the
 * session step is done.
 */
package com.alvivia.edu345.os.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.ChatCommonBiz;
import com.alvivia.edu345.os.data.GroupBiz;
import com.alvivia.edu345.os.ui.adapter.GroupListAdapter;
import com.alvivia.edu345.os.ui.control.CustomListView;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.callback.Callback;

import java.util.concurrent.Callable;

public class MyGroupListActivity extends InnerParentActivity {
	private CustomListView mListView;
	private GroupListAdapter mListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_group_list);
		initControl();
		addListeners();
		loadSources();
	}

	private void initControl() {
		mListView = (CustomListView) findViewById(R.id.group_list);
	}

	private void addListeners() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GroupListAdapter.ViewHolder holder = (GroupListAdapter.ViewHolder) view
						.getTag();
				// The params array holds the group id followed by the shown group name. It is
				// passed unchanged to session creation and then to ChatActivity.
				final String[] params = { holder.groupId,
						holder.tvName.getText().toString() };
				String forward_id = getIntent().getStringExtra("_forwad_id");
				if (StringHelper.isEmpty(forward_id)) {
					createGroupSession(params);
				} else {
					Resources mRes = MyGroupListActivity.this.getResources();
					String tip = mRes.getString(R.string.tip);
					String content = mRes.getString(R.string.to_who,
							params[1]);
					// Asks before forwarding. Confirming creates the session and sends, while the
					// other button closes the activity without sending.
					UI.simpleAlertDialog(MyGroupListActivity.this, tip, content,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									createGroupSession(params);
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}, null, false);
				}

			}
		});
	}

	private void loadSources() {
		doAsync(new Callable<Cursor>() {
			@Override
			public Cursor call() throws Exception {
				GroupBiz groupBiz = new GroupBiz(mContext);
				return groupBiz.queryAllGroup();
			}
		}, new Callback<Cursor>() {

			@Override
			public void onCallback(Cursor t) {
				// A new adapter is built from the returned cursor. loadSources is called only from
				// onCreate, so this happens once per activity.
				mListAdapter = new GroupListAdapter(MyGroupListActivity.this, t,
						mListView);
				mListView.setAdapter(mListAdapter);
			}
		});
	}

	private void createGroupSession(final String[] params) {
		doAsync(new Callable<String[]>() {

			@Override
			public String[] call() throws Exception {
				// The session for the group id is created before params is returned, so the
				// callback can open the chat or send into it.
				ChatCommonBiz.createGroupSession(MyGroupListActivity.this,
						params[0]);
				return params;
			}
		}, new Callback<String[]>() {
			@Override
			public void onCallback(String[] depts) {
				// Reads the extra again rather than taking it from the click, so the mode here
				// always matches the intent that started the activity.
				String forward_id = getIntent()
						.getStringExtra("_forwad_id");
				if (StringHelper.isEmpty(forward_id)) {
					Intent intent = new Intent();
					intent.putExtra("_data", depts);
					// Type 2, together with the group id and name in "_data", is what the group
					// chat is opened with.
					intent.putExtra("_type", 2);
					intent.setClass(MyGroupListActivity.this, ChatActivity.class);
					startActivity(intent);
				} else {
					ChatCommonBiz.sendForwardMsg(MyGroupListActivity.this,
							forward_id, depts[0]);
					// Shows send_finish through the handler's error-message path before the
					// activity closes.
					mHandler.sendErrorMessage(R.string.send_finish);
				}
				finish();
			}
		});
	}

}
