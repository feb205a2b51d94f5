/*
 * Lists experience articles for the user id passed as "_item_id" in a pull-to-refresh list that
 * pages on scroll. After the view is created it sets the refresh/load-more listener and starts the
 * first refresh. Each load runs ExperienceBiz on a worker, and the callback sets the page count,
 * builds the adapter or passes it the new rows, then ends the refresh state. Unlike the favourites
 * list it has no row click handler and no preset page count.
 */
package com.alvivia.edu345.os.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.ExperienceBiz;
import com.alvivia.edu345.os.entity.ArticleExperience;
import com.alvivia.edu345.os.ui.adapter.ExperienceFragmentListViewAdapter;
import com.alvivia.edu345.os.ui.control.CustomListView;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.callback.Callback;

import java.util.List;
import java.util.concurrent.Callable;

public class ExperienceListFragment extends BaseFragment {
	private CustomListView listView;
	private ExperienceFragmentListViewAdapter adapter;
	boolean isRefresh = false;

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
		// Called after addListener so that any refresh it starts reaches loadData.
		listView.initRefresh();
	}

	private void initControl(View view) {
		listView = (CustomListView) view.findViewById(R.id.listview);
	}

	private void addListener() {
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
	 * isOnRefresh is true for pull-to-refresh and false for load-more; it goes to getMyExperience
	 * and to changeDataSources.
	 */
	protected void loadData(final boolean isOnRefresh) {
		ActivityUtils
				.doAsync(new Callable<List<ArticleExperience>>() {

					@Override
					public List<ArticleExperience> call() throws Exception {
						Bundle bundle = getArguments();
						// The arguments must hold the user id under "_item_id".
						String userId = bundle.getString("_item_id");
						ExperienceBiz biz = new ExperienceBiz(mContext);
						return biz.getMyExperience(userId, isOnRefresh);
					}

				}, new Callback<List<ArticleExperience>>() {

					@Override
					public void onCallback(List<ArticleExperience> result) {
						// A detached fragment drops the result and does not end the refresh state.
						if (getActivity() == null) {
							return;
						}
						// Example: 15 returned rows set pageLoadCount to 15; a null or empty
						// result sets it to 0.
						if (result == null || result.isEmpty()) {
							listView.pageLoadCount = 0;
						} else {
							listView.pageLoadCount = result.size();
						}

						// The first result creates the adapter with the activity itself; later
						// results are merged according to the refresh flag.
						if (adapter == null) {
							adapter = new ExperienceFragmentListViewAdapter(
									getActivity(), result, listView);
							listView.setAdapter(adapter);
						} else {
							adapter.changeDataSources(result, isOnRefresh);
						}
						// Runs only after the adapter step has returned.
						listView.onRefreshComplete();

					}
				}, null);

	}

	public void listviewGoTop() {
		// Scrolls back to the first row.
		listView.setSelection(0);
	}
}
