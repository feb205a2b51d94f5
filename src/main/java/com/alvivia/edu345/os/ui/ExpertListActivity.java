/*
 * Lists experts in a paging CustomListView, with a search box whose text filters each fetch. All
 * fetches go through loadData: a refresh passes true and a load-more passes false, and that flag
 * goes both to ExpertBiz and to the adapter's changeDataSources. The first page and each search
 * start through mListView.initRefresh. The adapter is built from the first result and reused after
 * that. Its follow callbacks call AttentionBiz, then change the tapped button and the Person in
 * place. Tapping a row opens ExpertDetailActivity with that row's expert id.
 */
package com.alvivia.edu345.os.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.AttentionBiz;
import com.alvivia.edu345.os.data.ExpertBiz;
import com.alvivia.edu345.os.entity.Person;
import com.alvivia.edu345.os.ui.adapter.ExpertListListViewAdapter;
import com.alvivia.edu345.os.ui.control.CustomListView;
import com.alvivia.edu345.os.ui.control.CustomRelativeLayout;
import com.alvivia.edu345.os.ui.viewholder.ExpertDetailViewHolder;
import com.alvivia.edu345.os.util.ScreenUtils;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.ToastUtils;
import com.alvivia.edu345.os.util.UI;

import java.util.List;
import java.util.concurrent.Callable;

public class ExpertListActivity extends InnerParentActivity implements View.OnClickListener {

	private CustomListView mListView;
	private ExpertListListViewAdapter adapter;
	private LinearLayout llSerachView;
	private TextView tvSearch ;
	private ImageView imgSearch;
	private CustomRelativeLayout customRelativeLayout;
	private EditText editTextSearch;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expert_list_activity);
		initControl();
		addListener();
		loadSources();
	}

	private void initControl() {
		customRelativeLayout = (CustomRelativeLayout) findViewById(R.id.rl_search);
		mListView = (CustomListView) findViewById(R.id.expert_list_listview);
		llSerachView = (LinearLayout) findViewById(R.id.ll_serach_view);
		imgSearch = (ImageView) findViewById(R.id.img_search);
		tvSearch = (TextView) findViewById(R.id.tv_search);
		editTextSearch = (EditText) findViewById(R.id.edit_search);
	}

	private void addListener() {
		llSerachView.setOnClickListener(this);
		imgSearch.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The expert id comes from the row's view holder stored as the view tag, so this
				// cast depends on the adapter setting that tag.
				ExpertDetailViewHolder itemViewHolder = (ExpertDetailViewHolder) view.getTag();
				Intent intent = new Intent();
				intent.setClass(ExpertListActivity.this, ExpertDetailActivity.class);
				intent.putExtra("_item_id", itemViewHolder.expertId);
				startActivity(intent);
			}
		});
		
		mListView.setonRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount,
					int totalItemCount) {
				
			}
			
			@Override
			public void onRefresh() {
				// true marks a refresh and false a load-more; the same flag decides how the
				// adapter merges the new page.
				loadData(true);
			}
			
			@Override
			public void loadMore() {
				loadData(false);
			}
		});
	
		editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override  
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	            	 UI.hideInput(ExpertListActivity.this);
	            	 // Search from the keyboard works like the search icon: hide input, then
	            	 // restart the list through a refresh.
	            	 mListView.initRefresh();
	            }
	  
	            // Returning false leaves the action unconsumed, so the editor's default handling
	            // still runs after the search starts.
	            return false;  
	        }  
		});
		
		customRelativeLayout.setOnKeyBoardChangeListener(new CustomRelativeLayout.OnKeyBoardChangeListener() {

			@Override
			public void onKeyboardChange(int w, int h, int oldw, int oldh) {
				int useableHeight = ScreenUtils.getUseableHeight(ExpertListActivity.this);
				// When the layout height equals the usable screen height the keyboard is taken to
				// be closed, so input is hidden and the search hint shown again.
				if (h == useableHeight) {
					UI.hideInput(ExpertListActivity.this);
					UI.showView(tvSearch);
				} 
			}
		});
	}

	private void loadData(final boolean isOnRefresh) {
		doAsync(new Callable<List<Person>>() {

			@Override
			public List<Person> call() throws Exception {
				// The search text is read when each fetch runs, so a load-more uses whatever is
				// typed at that moment, not the text of the first search.
				String searchText = editTextSearch.getText().toString();
				ExpertBiz biz = new ExpertBiz(ExpertListActivity.this);
				return biz.getExpertList(searchText, isOnRefresh);
			}

		}, new com.alvivia.edu345.os.util.callback.Callback<List<Person>>() {

			@Override
			public void onCallback(List<Person> mList) {
				// pageLoadCount gets the size of this page: a page of 10 sets 10, and a null or
				// empty list sets 0.
				if(mList == null || mList.isEmpty()) {
					mListView.pageLoadCount = 0;
				} else {
					mListView.pageLoadCount = mList.size();
				}
				// The first result builds the adapter and hooks up its follow callbacks; later
				// results go to changeDataSources with the same refresh flag.
				if (adapter == null) {
					adapter = new ExpertListListViewAdapter(ExpertListActivity.this, mListView, mList);
					adapter.setAttentionListener(new ExpertListListViewAdapter.OnAttentionListener() {

						@Override
						public void unAttention(View view, Person person) {
							unExpertAttention(view, person);
						}

						@Override
						public void setAttention(View view, Person person) {
							setExpertAttention(view, person);
						}
					});
					mListView.setAdapter(adapter);
				} else {
					adapter.changeDataSources(mList, isOnRefresh);
				}
				// Called for every result, empty ones included, so the list always leaves its
				// loading state.
				mListView.onRefreshComplete();
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		//按键搜索
		case R.id.ll_serach_view :
			// Tapping the search row hides the hint text, focuses the box and opens the soft
			// keyboard.
			UI.hideView(tvSearch);
			editTextSearch.requestFocus();
			UI.setSoftInput(ExpertListActivity.this, editTextSearch);
			break;
		//搜索
		case R.id.tv_search:
			String searchStr = editTextSearch.getText().toString();
			ToastUtils.showToast(this, searchStr);
			break;
		case R.id.img_search:
			UI.hideInput(ExpertListActivity.this);
			// The search restarts the list as a refresh, so paging begins again from the typed
			// text.
			mListView.initRefresh();
			break;
		}
	}

	private void loadSources() {
		mListView.initRefresh();
	}

	/**
	 * On success, the tapped button is repainted and the Person's flag and count are changed, e.g.
	 * 7 fans to 8. The adapter is then notified, so rows rebuilt from the same Person agree.
	 */
	private void setExpertAttention(final View view, final Person person) {
		doAsync(R.string.nullvalue, R.string.saving, new Callable<String>() {
			@Override
			public String call() throws Exception {
				AttentionBiz attenBiz = new AttentionBiz(mContext);
				return attenBiz.saveAttention(person.itemID);
			}
		}, new com.alvivia.edu345.os.util.callback.Callback<String>() {

			@Override
			public void onCallback(String result) {
				if(StringHelper.isError(result)){
					mHandler.sendErrorMessage(result);
					return;
				}else{
					view.setBackgroundColor(getResources().getColor(R.color.main_color));
					((Button) view).setText(getResources().getString(R.string.focus));
					person.itemFansCount++;
					person.itemIsFocus =1;
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}, null);
	}


	private void unExpertAttention(final View view,final Person person) {
		doAsync(R.string.nullvalue, R.string.saving, new Callable<String>() {
			@Override
			public String call() throws Exception {
				AttentionBiz attenBiz = new AttentionBiz(mContext);
				return attenBiz.delAttention(person.itemID);
			}
		}, new com.alvivia.edu345.os.util.callback.Callback<String>() {

			@Override
			public void onCallback(String result) {
				if (StringHelper.isError(result)) {
					mHandler.sendErrorMessage(result);
					return;
				} else {
					// Mirror of setExpertAttention: the flag goes to 0 and the count drops by one,
					// e.g. 8 to 7, before the adapter is notified.
					person.itemIsFocus = 0;
					view.setBackgroundColor(getResources().getColor(R.color.gray));
					((Button) view).setText(getResources().getString(R.string.focus_already));
					person.itemFansCount--;
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}, null);
	}
}
