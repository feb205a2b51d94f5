/*
 * Shows a list of people for a user, either the people they follow or their fans, depending on the
 * "_type" intent extra. onCreate wires the views and listeners, then starts a refresh. The list's
 * refresh and load-more callbacks both go through loadData, which fetches a page through
 * AttentionBiz and hands it to a single adapter that is created lazily. Tapping a row opens a
 * detail screen chosen by that row's user type. Follow and unfollow buttons in the adapter call
 * back into setPersonAttention and unPersonAttention, which update the Person object and rebind
 * the list.
 */
package com.alvivia.edu345.os.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.AttentionBiz;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.Person;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.ui.adapter.ConcernsListListViewAdapter;
import com.alvivia.edu345.os.ui.adapter.ExpertListListViewAdapter;
import com.alvivia.edu345.os.ui.control.CustomListView;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 关注列表,粉丝列表
 *
 */
public class ConcernsListActivity extends InnerParentActivity	{

	/**
	 * Compared with the "_type" intent extra; any value other than FANS, including a missing extra
	 * that defaults to FOCI, is treated as the follow list.
	 */
	public static final int FOCI = 0xcb;
	public static final int FANS = 0xcc;

	//ui
	private ConcernsListListViewAdapter  adapter;
	private CustomListView listView;

	private LinearLayout llSerachView;
	private TextView tvTitleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the expert_list_activity layout, so initView hides that layout's search bar.
		setContentView(R.layout.expert_list_activity);
		initControl();
		addListener();
		// Runs after addListener so the refresh listener that calls loadData is already
		// registered.
		listView.initRefresh();
	}

	/*
	 * ui
	 */
	private void initControl(){
		listView = (CustomListView) findViewById(R.id.expert_list_listview);
		llSerachView = (LinearLayout) findViewById(R.id.ll_serach_view);
		tvTitleName = (TextView) findViewById(R.id.tv_title_name);
		initView();
	}

	private void initView(){
		UI.hideView(llSerachView);
		int type = getIntent().getIntExtra("_type", FOCI);
		if(type == FANS)	{
			tvTitleName.setText(R.string.fans);
		}	else	{
			tvTitleName.setText(R.string.concern);
		}
	}

	private void addListener(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Depends on the adapter storing a ConcernsViewHolder as each row's tag; the
				// holder supplies the user id and user type.
				ConcernsListListViewAdapter.ConcernsViewHolder holder = (ConcernsListListViewAdapter.ConcernsViewHolder) view.getTag();
				Intent intent = new Intent();
				intent.putExtra("_item_id", holder.userId);
				// Only the EXPERT identity name opens ExpertDetailActivity; any other type, null
				// included, opens UserCenterActivity with "_type" set to 1.
				if(DataTypeEnum.Identity.EXPERT.getName().equals(holder.userType))	{
					intent.setClass(ConcernsListActivity.this, ExpertDetailActivity.class);
				}	else	{
					intent.putExtra("_type", 1);
					intent.setClass(ConcernsListActivity.this, UserCenterActivity.class);
				}
				startActivity(intent);
			}
		});
		listView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisiableItem,
					int visibleItemCount, int totalItemCount) {
			}
			@Override
			public void onRefresh() {
				// The flag is passed on to AttentionBiz and to adapter.changeDataSources: true for
				// a refresh, false for load-more.
				loadData(true);
			}
			@Override
			public void loadMore() {
				loadData(false);
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void loadData(final boolean isOnRefresh){
		doAsync(new Callable<List<Person>>(){
			@Override
			public List<Person> call() throws Exception {
				AttentionBiz attenBiz =  new AttentionBiz(ConcernsListActivity.this);
				// An empty item id means no user was given, so it falls back to the logged-in
				// user's id stored in preferences.
				String userID = getItemId();
				if(StringHelper.isEmpty(userID))	{
					UserEntity entity = PreferencesUtil.getUserEntity(ConcernsListActivity.this);
					userID = entity.userID;
				}
				// The same "_type" extra as initView, read again on every load, picks the fans
				// endpoint or the follow endpoint.
				int type = getIntent().getIntExtra("_type", FOCI);
				if(type == FANS)	{
					return attenBiz.getFansList(userID, isOnRefresh);
				}
				return attenBiz.getPersonList(userID, isOnRefresh);
			}
		}, new com.alvivia.edu345.os.util.callback.Callback<List<Person>>(){
			@Override
			public void onCallback(List<Person> list) {
				// Records the size of the page just loaded; a null or empty result stores 0.
				if(list != null && !list.isEmpty())	{
					listView.pageLoadCount = list.size();
				} else {
					listView.pageLoadCount = 0;
				}
				
				// The first callback builds the adapter and registers the follow listener once;
				// later callbacks only push data, together with the refresh flag.
				if(adapter == null)	{
					adapter = new ConcernsListListViewAdapter(ConcernsListActivity.this, listView, list);
					listView.setAdapter(adapter);
					adapter.setOnAttentionListener(new ExpertListListViewAdapter.OnAttentionListener() {
						@Override
						public void unAttention(View view, Person person) {
							unPersonAttention(view, person);
						}
						@Override
						public void setAttention(View view, Person person) {
							setPersonAttention(view, person);
						}
					});
				}	else	{
					adapter.changeDataSources(list, isOnRefresh);
				}
				// Called on both branches so the list leaves its refreshing state whatever the
				// outcome.
				listView.onRefreshComplete();
			}
		});
	}

	/**
	 * 关注个人
	 * @param view
	 * @param person
	 */
	private void setPersonAttention(final View view, final Person person){
		// Sends a follow request for person.itemID; a result that StringHelper.isError flags is
		// shown through mHandler and leaves the row unchanged.
		doAsync(R.string.nullvalue, R.string.saving, new Callable<String>() {
			@Override
			public String call() throws Exception {
				AttentionBiz bird = new AttentionBiz(mContext);
				return bird.saveAttention(person.itemID);
			}
		}, new com.alvivia.edu345.os.util.callback.Callback<String>() {
			@Override
			public void onCallback(String result) {
				if(StringHelper.isError(result))	{
					mHandler.sendErrorMessage(result);
				}	else	{
					// The clicked view is cast to Button, so the adapter must pass the button
					// itself to the listener.
					view.setBackgroundColor(ConcernsListActivity.this.getResources().getColor(R.color.main_color));
					((Button)view).setText(ConcernsListActivity.this.getResources().getString(R.string.focus));
					// A fans count of 10 becomes 11; notifyDataSetChanged then rebinds the rows
					// from the changed Person.
					person.itemFansCount++;
					person.itemIsFocus = 1;
					if(adapter != null)	{
						adapter.notifyDataSetChanged();
					}
				}	
			}
		}, null);
	}

	/**
	 * 取消关注个人
	 * @param view
	 * @param person
	 */
	private void unPersonAttention(final View view, final Person person){
		// Mirrors setPersonAttention: it removes the follow for person.itemID and on success
		// reverses the flag and the fans count.
		doAsync(R.string.nullvalue, R.string.saving, new Callable<String>() {
			@Override
			public String call() throws Exception {
				AttentionBiz bird = new AttentionBiz(mContext);
				return bird.delAttention(person.itemID);
			}
		}, new com.alvivia.edu345.os.util.callback.Callback<String>() {
			@Override
			public void onCallback(String result) {
				if(StringHelper.isError(result))	{
					mHandler.sendErrorMessage(result);
				}	else	{
					person.itemIsFocus = 0;
					view.setBackgroundColor(ConcernsListActivity.this.getResources().getColor(R.color.gray));
					((Button)view).setText(ConcernsListActivity.this.getResources().getString(R.string.focus_already));
					person.itemFansCount--;
					if(adapter != null)	{
						adapter.notifyDataSetChanged();
					}
				}	
			}
		}, null);
	}
}
