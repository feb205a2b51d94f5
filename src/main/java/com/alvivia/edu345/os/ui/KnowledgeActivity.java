/*
 * Expert-column article list: pull-to-refresh and load-more both call load, which fetches
 * EXPERT-type articles through ArticleBiz on a background thread and binds them in the callback.
 * The first result creates the adapter, and later results go through changeDataSources with the
 * same refresh flag. Row clicks open ArticleDetailActivity for the row's article id.
 */
package com.alvivia.edu345.os.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.ArticleBiz;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.Article;
import com.alvivia.edu345.os.ui.adapter.KnowledgeListAdapter;
import com.alvivia.edu345.os.ui.control.CustomListView;
import com.alvivia.edu345.os.ui.viewholder.ArticleViewHolder;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 专家专栏
 */
public class KnowledgeActivity extends InnerParentActivity {

	private CustomListView mListView;
	private KnowledgeListAdapter mListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge);

		initControl();
		addListeners();
		loadSources();
	}

	private void initControl() {
		mListView = (CustomListView) findViewById(R.id.mlv_knowledge);

		// No adapter until the first load returns.
		mListView.setAdapter(null);
	}

	private void addListeners() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row's tag must be an ArticleViewHolder; its articleId is sent as
				// "_item_id".
				ArticleViewHolder viewHolder = (ArticleViewHolder) view
						.getTag();
				Intent intent = new Intent();
				intent.putExtra("_item_id",
						viewHolder.articleId);
				intent.setClass(KnowledgeActivity.this,
						ArticleDetailActivity.class);
				startActivity(intent);
			}
		});
		mListView
				.setonRefreshListener(new CustomListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						load(true);
					}

					@Override
					public void loadMore() {
						load(false);
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisiableItem, int visibleItemCount,
							int totalItemCount) {

					}

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

					}

				});
	}

	private void loadSources() {
		// The first load is started through the list view instead of calling load directly.
		mListView.initRefresh();
	}

	/**
	 * isOnRefresh is true for pull-to-refresh and false for load-more; it reaches both
	 * getArticleList and changeDataSources.
	 */
	private void load(final boolean isOnRefresh) {
		doAsync(new Callable<List<Article>>() {

			@Override
			public List<Article> call() throws Exception {
				ArticleBiz articleBiz = new ArticleBiz(KnowledgeActivity.this);
				return articleBiz.getArticleList("",
						DataTypeEnum.ArticleSearchType.EXPERT.getName(), "",
						isOnRefresh);
			}
		}, new com.alvivia.edu345.os.util.callback.Callback<List<Article>>() {

			@Override
			public void onCallback(List<Article> list) {
				// A null list leaves pageLoadCount as it was; a page of 20 articles sets it to 20.
				if (list != null) {
					// 设置分页默认大小
					mListView.pageLoadCount = list.size();
				}

				if (mListAdapter == null) {
					mListAdapter = new KnowledgeListAdapter(
							KnowledgeActivity.this, list, mListView);
					mListView.setAdapter(mListAdapter);
				} else {
					mListAdapter.changeDataSources(list, isOnRefresh);
				}
				// Called on every path, including a null list, so the list always leaves its
				// loading state.
				mListView.onRefreshComplete();
			}
		});
	}
}
