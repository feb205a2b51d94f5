/*
 * Shows a list of sessions that a message can be forwarded to, headed by two action rows and a
 * non-selectable divider. The id of the message to forward arrives as the "_forwad_id" intent
 * extra. Tapping a session row asks for confirmation, sends the forward and closes the screen.
 * Each action row passes the same id to another screen for a result, and this screen closes when
 * that screen returns. The session cursor is loaded in the background, and the activity closes it
 * when it is destroyed.
 */
package com.alvivia.edu345.os.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.ChatCommonBiz;
import com.alvivia.edu345.os.data.SessionBiz;
import com.alvivia.edu345.os.ui.adapter.ForwardListAdapter;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.callback.Callback;

import java.util.concurrent.Callable;

public class ForwardListActivity extends InnerParentActivity {

	public ListView mListView;
	private View view1;
	private View view2;
	private View view3;
	private ForwardListAdapter mListAdapter;
	/**
	 * The cursor is kept here so that onDestroy can close it; the adapter reads its rows from this
	 * same cursor.
	 */
	private Cursor mCursor;
	
	/**
	 * Both header rows launch with this one request code, and onActivityResult reacts only to it.
	 */
	private int REQUEST_FORWARD = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forward_list);
		
		initControl();
		addListeners();
		loadSources();
	}
	
	private void initControl(){
		mListView = (ListView)findViewById(R.id.lv_select_session);
		
		LayoutInflater mInflater = LayoutInflater.from(this);
		// The create_session array needs at least two entries: items[0] labels the first header
		// row and items[1] the second.
		String[] items = getResources().getStringArray(R.array.create_session);
		view1 = createView(mInflater, items[0]);
		view2 = createView(mInflater, items[1]);
		View dividerView = createViewDivider(mInflater, R.string.last_session);
		
		// The order in which headers are added fixes their positions: view1 is at 0, view2 at 1,
		// the divider at 2, and session rows come after them.
		mListView.addHeaderView(view1);
		mListView.addHeaderView(view2);
		
		// The divider is not selectable, so a tap on it never reaches the item click listener.
		mListView.addHeaderView(dividerView, null, false);
	}
	
	private void addListeners(){
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id){
				
				// With no id there is nothing to forward, so the tap is ignored without any
				// message.
				final String forward_id = getIntent().getStringExtra("_forwad_id");
				if(StringHelper.isEmpty(forward_id)){
					return;
				}
				// The row's tag is cast to ForwardListAdapter.ViewHolder, which supplies both the
				// target group id and the name shown in the confirmation text.
				ForwardListAdapter.ViewHolder holder = (ForwardListAdapter.ViewHolder)view.getTag();
				final String groupId = holder.groupId;
				
				String name = holder.tvName.getText().toString();
				Resources mRes = getResources();
				String tip = mRes.getString(R.string.tip);
				String content = mRes.getString(R.string.to_who, name);
				
				UI.simpleAlertDialog(ForwardListActivity.this, tip,
						content, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The forward is sent only from the positive button; the negative listener
						// is empty, so declining just closes the dialog and leaves the list open.
						ChatCommonBiz.sendForwardMsg(mContext, forward_id, groupId);
						mHandler.sendErrorMessage(R.string.send_finish);
						finish();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}, null , false);
				
			}

		});
		
		// The header rows have their own click listeners; both pass the forward id on under the
		// same extra key.
		view1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				String forward_id = getIntent().getStringExtra("_forwad_id"); 
				intent.putExtra("_forwad_id", forward_id);
				intent.setClass(ForwardListActivity.this, GroupLaunchActivity.class);
				startActivityForResult(intent, REQUEST_FORWARD);
			}
		});

		view2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				String forward_id = getIntent().getStringExtra("_forwad_id"); 
				intent.putExtra("_forwad_id", forward_id);
				intent.setClass(ForwardListActivity.this, MyGroupListActivity.class);
				startActivityForResult(intent, REQUEST_FORWARD);
			}
		});
		
	}
	
	
	
	private void loadSources(){
		
		// The query runs in the Callable, and the adapter is created in the Callback with its
		// result, so the list shows only its headers until the query returns.
		this.doAsync(new Callable<Cursor>() {

			@Override
			public Cursor call() throws Exception {
				SessionBiz sBiz = new SessionBiz(ForwardListActivity.this);
				return sBiz.queryNormalSession();
			} 
		}, new Callback<Cursor>() {

			@Override
			public void onCallback(Cursor cursor) {
				mCursor = cursor;
				mListAdapter = new ForwardListAdapter(ForwardListActivity.this, mListView, cursor);
				mListView.setAdapter(mListAdapter);
			}
		});
		
		
	}
	
	/**
	 * desc is a string resource id, which setText(int) resolves.
	 */
	private View createViewDivider(LayoutInflater mInflater, int desc){
		View view = mInflater.inflate(R.layout.log_item, null, false);
		
		TextView tv = (TextView)view.findViewById(R.id.tv_log);
		int color = getResources().getColor(R.color.divider_color);
		view.setBackgroundColor(color);
		tv.setText(desc);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		return view;
	}
	
	private View createView(LayoutInflater mInflater, String name){
		View view = mInflater.inflate(R.layout.poi_item, null, false);
		TextView tv = (TextView)view.findViewById(R.id.tv_name_desc);
		tv.setText(name);
		return view;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The screen closes whenever the launched screen returns, whatever the resultCode, so
		// backing out of that screen closes this one as well.
		if(requestCode == REQUEST_FORWARD){
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before the background load has delivered a
		// cursor.
		if(mCursor != null && !mCursor.isClosed()){
			mCursor.close();
		}
	}

}
