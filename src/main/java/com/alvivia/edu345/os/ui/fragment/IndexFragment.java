/*
 * Lists articles in a pull-to-refresh CustomListView and opens the tapped article's detail screen.
 * Query values come from the "_data" argument array (user id, data type, search text), read afresh
 * on each load so searchArticleList can change the search text and restart the list. Refresh maps
 * to loadData(true) and load-more to loadData(false); each callback sets the list's page count,
 * creates or updates the adapter and ends the refresh. A RESULT_OK return from the detail screen
 * restarts the list.
 */
package com.alvivia.edu345.os.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.ArticleBiz;
import com.alvivia.edu345.os.entity.Article;
import com.alvivia.edu345.os.ui.ArticleDetailActivity;
import com.alvivia.edu345.os.ui.adapter.IndexListViewAdapter;
import com.alvivia.edu345.os.ui.control.CustomListView;
import com.alvivia.edu345.os.ui.viewholder.ArticleViewHolder;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.callback.Callback;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 首页视图
 * 
 */
public class IndexFragment extends BaseFragment implements AbsListView.OnScrollListener {
	private IndexListViewAdapter mListAdapter;

	private CustomListView mListView;

	boolean isRefresh = false;

	/**
	 * Request code for the detail screen, matched again in onActivityResult.
	 */
	private static final int ARTICLE_DETAIL = 1;

	private static final int SCROLL_TO_WHERE = 4;

	private int scrollNum = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.index_activity_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initControl(view);
		addListener();
		initData();
	}

	private void initControl(View view) {
		mListView = (CustomListView) view.findViewById(R.id.index_listview);
	}

	private void addListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
				// The article id comes from the row's view holder tag, not from pos, so header
				// rows don't shift which article opens.
				ArticleViewHolder viewHolder = (ArticleViewHolder) view.getTag();
				String article_id = viewHolder.articleId;
				Intent intent = new Intent();
				intent.putExtra("_item_id", article_id);
				intent.setClass(getActivity(), ArticleDetailActivity.class);
				getTopActivity().startActivityForResult(intent, ARTICLE_DETAIL);
			}
		});
		mListView.setonRefreshListener(new CustomListView.OnRefreshListener() {

			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
			}

			public void onScroll(AbsListView arg0, int firstVisiableItem, int arg2, int arg3) {
			}

			public void onRefresh() {
				loadData(true);
			}

			public void loadMore() {
				loadData(false);
			}

		});
	}

	private void initData() {
		// Starts the list's refresh rather than calling loadData directly; the list's onRefresh
		// callback is the one wired to loadData(true).
		mListView.initRefresh();
	}

	private void loadData(final boolean isOnRefresh) {
		ActivityUtils.doAsync(new Callable<List<Article>>() {
			@Override
			public List<Article> call() throws Exception {
				// The array needs at least three entries: user id, data type and search text, in
				// that order.
				String[] params = getArguments().getStringArray("_data");
				String userId = params[0];
				String dataType = params[1];
				String searchText = params[2];
				ArticleBiz biz = new ArticleBiz(mContext);
				return biz.getArticleList(userId, dataType, searchText, isOnRefresh);
			}
		}, new Callback<List<Article>>() {
			@Override
			public void onCallback(List<Article> result) {
				// A result that arrives after the fragment is detached is dropped, since the
				// adapter is built with the activity.
				if (getActivity() == null) {
					return;
				}
				// For example, 20 articles set pageLoadCount to 20; null or an empty list sets it
				// to 0.
				if (result != null && !result.isEmpty()) {
					mListView.pageLoadCount = result.size();
				} else {
					mListView.pageLoadCount = 0;
				}
				// Built once from the first result; later results go to changeDataSources with the
				// refresh flag, true for refresh and false for load-more.
				if (mListAdapter == null) {
					mListAdapter = new IndexListViewAdapter(getActivity(), result, mListView);
					mListView.setAdapter(mListAdapter);
				} else {
					mListAdapter.changeDataSources(result, isOnRefresh);
				}
				mListView.onRefreshComplete();
			}
		}, null);
	}

	public void listviewGoTop() {
		mListView.setSelection(0);
	}

	public IndexListViewAdapter getlistviewAdapter() {
		return mListAdapter;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// State 2 is AbsListView.SCROLL_STATE_FLING; scrollNum goes from 0 to 1 at most once, on a
		// fling while the adapter holds exactly four items.
		case 2:
			if (mListAdapter.getCount() == 4 && scrollNum == 0) {
				scrollNum++;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public void searchArticleList(String searchText) {
		String[] params = getArguments().getStringArray("_data");
		// Only the search-text slot changes; user id and data type stay, and initRefresh then
		// reloads with the new text.
		params[2] = searchText;
		getArguments().putStringArray("_data", params);
		mListView.initRefresh();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other result codes, including a cancelled detail screen, leave the list as it is.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case ARTICLE_DETAIL:
				initData();
				break;
			default:
				break;
			}
		}
	}
}
