/*
 * Shows the chat sessions for the type passed in the "_type" extra, with tap-to-open and
 * swipe-to-delete. loadSources queries sessions by that type and then fills or refreshes the
 * adapter. After each load it marks that type's messages as read on the thread pool. Type 10 is
 * special: it changes the title and is marked read as type 25. Deleting a session clears its
 * messages first and then removes the session row.
 */
package com.alvivia.edu345.os.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuView;
import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.MsgBiz;
import com.alvivia.edu345.os.data.SessionBiz;
import com.alvivia.edu345.os.ui.adapter.ChatSessionAdapter;
import com.alvivia.edu345.os.util.ThreadPoolFactory;

import java.util.concurrent.Callable;

/**
 * 聊天会话
 */
public class SubChatSessionActivity extends InnerParentActivity {
	
	private TextView tvTitle;

	private ChatSessionAdapter mListAdapter;
	
	private SwipeMenuListView mListView;
	private String[] opItems;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_chat_session);
		initControl();
		addListeners();
		loadSources();
	}

	private void initControl() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		mListView = (SwipeMenuListView) findViewById(R.id.list_subsession);
		
		// The "_type" extra defaults to 0 when it is absent; only type 10 replaces the layout's
		// title.
		int parentType = getIntent().getIntExtra("_type", 0);
		if (10 == parentType)
			tvTitle.setText(R.string.consultation_online);
		// The swipe menu takes its label from index 1, so the op_session array must hold at least
		// two entries.
		opItems = getResources().getStringArray(R.array.op_session);
	}
	
	private void addListeners() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Each row's tag is its ViewHolder, which supplies the chat type, id and displayed
				// name passed to ChatActivity.
				ChatSessionAdapter.ViewHolder holder = (ChatSessionAdapter.ViewHolder) view.getTag();
				Intent intent = new Intent();
				intent.putExtra("_type", holder.chatType);
				// ChatActivity receives "_data" as a two-element array: the item id, then the name
				// as currently shown in the row.
				intent.putExtra("_data", new String[]{holder.itemId, holder.name.getText().toString()});
				intent.setClass(mContext, ChatActivity.class);
				startActivity(intent);
			}
		});

		SwipeMenuCreator creator = new SwipeMenuCreator() {

		    @Override
		    public void create(SwipeMenu menu) {
		        // Each row gets one menu item, so index 0 in the click handler always means
		        // delete.
		        SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
		        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
		        // dp2px keeps the button the same physical width; for example, 90 dp at density
		        // 2.0 becomes 180 px.
		        deleteItem.setWidth(dp2px(90));
		        deleteItem.setTitle(opItems[1]);
		        deleteItem.setTitleSize(18);
		        deleteItem.setTitleColor(Color.WHITE);
		        menu.addMenuItem(deleteItem);
		    }
		};
		mListView.setMenuCreator(creator);
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			// This position-based overload is left empty; deletion is handled by the SwipeMenuView
			// overload below, which reads the row's holder from the view tag.
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				
			}
			
			@Override
			public void onMenuItemClick(SwipeMenuView swipeMenuView, SwipeMenu menu, int index) {
				ChatSessionAdapter.ViewHolder holder = (ChatSessionAdapter.ViewHolder) swipeMenuView.getTag();
				switch (index) {
				case 0:
					deleteSession(holder.itemId);
					break;
				default:
					break;
				}
				
			}
		});
	}
	
	private void deleteSession(final String groupId) {
		// Messages for the group are cleared before the session itself is removed; no result
		// callback is supplied.
		this.<String>doAsync(R.string.nullvalue, R.string.deleting, new Callable<String>() {

			@Override
			public String call() throws Exception {
				MsgBiz msgBiz = new MsgBiz(SubChatSessionActivity.this);
				msgBiz.clearMsg(groupId);
				
				SessionBiz sessionBiz = new SessionBiz(SubChatSessionActivity.this);
				sessionBiz.delSessionByGroupId(groupId);
				return null;
			}
		}, null);
	}
	
    /**
     * TypedValue scales by the display density, and the cast truncates any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

	private void loadSources() {
		this.doAsync(new Callable<Cursor>() {

			@Override
			public Cursor call() throws Exception {
				Intent intent = getIntent();
				int parentType = intent.getIntExtra("_type", 0);
				SessionBiz sessionBiz = new SessionBiz(SubChatSessionActivity.this);
                return sessionBiz.querySessionByType(parentType);
			}
		}, new com.alvivia.edu345.os.util.callback.Callback<Cursor>() {

			@Override
			public void onCallback(Cursor result) {
				// The adapter is created on the first load only; later loads swap in the new
				// cursor and notify the list.
				if (null == mListAdapter) {
					mListAdapter = new ChatSessionAdapter(SubChatSessionActivity.this, result, mListView, null);
					mListView.setAdapter(mListAdapter);
				} else {
					mListAdapter.changeCursor(result);
					mListAdapter.notifyDataSetChanged();
				}
				// Marking as read runs on the thread pool after the list is bound, so the rows
				// show the unread state from the query.
				ThreadPoolFactory.submit(new Runnable() {

					@Override
					public void run() {
		                SessionBiz sessionBiz = new SessionBiz(SubChatSessionActivity.this);
						Intent intent = getIntent();
						int parentType = intent.getIntExtra("_type", 0);
						// 在线咨询按另一种消息类型标记已读
						if (10 == parentType)
							parentType = 25;
						sessionBiz.markTypeMessageAsRead(parentType);
					}
				});
			}
		});
	}
}
