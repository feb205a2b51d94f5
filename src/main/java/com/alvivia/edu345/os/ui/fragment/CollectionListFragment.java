/*
 * Shows the signed-in user's favourites in a pull-to-refresh list that pages on scroll. After the
 * view is created it wires row clicks and the refresh/load-more listener, then starts the first
 * refresh. Each load runs FavoriteBiz on a worker with the user id from preferences, and the
 * callback either builds the adapter or hands it the new rows, then ends the list's refresh state.
 * A row's view-holder tag decides whether a question or an article detail screen opens.
 */
package com.alvivia.edu345.os.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.FavoriteBiz;
import com.alvivia.edu345.os.entity.FavoriteEntity;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.ui.ArticleDetailActivity;
import com.alvivia.edu345.os.ui.QuestionDetailActivity;
import com.alvivia.edu345.os.ui.adapter.CollectionFragmentListViewAdapter;
import com.alvivia.edu345.os.ui.control.CustomListView;
import com.alvivia.edu345.os.ui.viewholder.ArticleViewHolder;
import com.alvivia.edu345.os.ui.viewholder.QuestionViewHolder;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.callback.Callback;

import java.util.List;
import java.util.concurrent.Callable;

public class CollectionListFragment extends BaseFragment {

	private CustomListView listView;
	private CollectionFragmentListViewAdapter adapter;

	boolean isFirst = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.list_fragment, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initControl(view);
		addListener();
		// Preset before initRefresh so the list starts with a count of 20; every load result later
		// replaces it with the size of the returned page.
		listView.pageLoadCount = 20;
		listView.initRefresh();
	}

	private void initControl(View view) {
		listView = (CustomListView) view.findViewById(R.id.listview);
	}

	private void addListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The adapter's view holder sits in the row tag; both detail screens receive the
				// item id under "_item_id".
				Object itemHolder = view.getTag();
				if (itemHolder instanceof QuestionViewHolder) {
					intent.setClass(getActivity(), QuestionDetailActivity.class);
					intent.putExtra("_item_id",
							((QuestionViewHolder) itemHolder).questionId);
				} else if (itemHolder instanceof ArticleViewHolder) {
					intent.setClass(getActivity(), ArticleDetailActivity.class);
					intent.putExtra("_item_id",
							((ArticleViewHolder) itemHolder).articleId);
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
				loadData(true);
			}

			@Override
			public void loadMore() {
				loadData(false);
			}
		});
	}

	/**
	 * isOnRefresh is true for pull-to-refresh and false for load-more; the same flag goes to
	 * getFavorite and to changeSourceData.
	 */
	protected void loadData(final boolean isOnRefresh) {
		ActivityUtils
				.doAsync(new Callable<List<FavoriteEntity>>() {

					@Override
					public List<FavoriteEntity> call() throws Exception {
						FavoriteBiz favoriteBiz = new FavoriteBiz(mContext);
						UserEntity user = PreferencesUtil
								.getUserEntity(mContext);
						return favoriteBiz.getFavorite(user.userID,
								isOnRefresh);
					}

				}, new Callback<List<FavoriteEntity>>() {

					@Override
					public void onCallback(List<FavoriteEntity> result) {
						// The fragment may have been detached while the load ran; then the result
						// is dropped.
						if (getActivity() == null) {
							return;
						}
						try {
							// Example: 20 returned rows set pageLoadCount to 20; a null or empty
							// result sets it to 0.
							if (result != null && !result.isEmpty()) {
								listView.pageLoadCount = result.size();
							} else {
								listView.pageLoadCount = 0;
							}
							// The first result creates the adapter with the application context;
							// later results are passed on with the refresh flag.
							if (adapter == null) {
								adapter = new CollectionFragmentListViewAdapter(
										getActivity().getApplicationContext(),
										result, listView);
								listView.setAdapter(adapter);
							} else {
								adapter.changeSourceData(result, isOnRefresh);
							}
						} finally {
							// In finally so the refresh state ends even if building or updating
							// the adapter throws.
							listView.onRefreshComplete();
						}
					}
				}, null);

	}

	/**
	 * Scrolls back to the first row.
	 */
	public void listviewGoTop() {
		listView.setSelection(0);
	}
}
