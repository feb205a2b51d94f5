/*
 * Shows an expert's introduction as a list header and pages that expert's user evaluations into a
 * CustomListView below it. The "_data" argument holds the introduction text and "_item_id" holds
 * the expert id. Views are built in onViewCreated; onActivityCreated then wires the refresh
 * listener and starts the first load. Pull-to-refresh and load-more both go through loadData,
 * whose callback shows or hides the divider and hover header, sets the list's page count and feeds
 * the adapter.
 */
package com.alvivia.edu345.os.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.ExpertBiz;
import com.alvivia.edu345.os.entity.UserEvaluation;
import com.alvivia.edu345.os.ui.adapter.ExpertDetailListViewAdapter;
import com.alvivia.edu345.os.ui.control.CustomListView;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.callback.Callback;

import java.util.List;
import java.util.concurrent.Callable;

@SuppressLint("InflateParams")
public class ExpertDetailFragment extends BaseFragment {
	private CustomListView mListView;
	private View listHoverHeadView;
	private View listHeadView;
	private ExpertDetailListViewAdapter mListAdapter;
	private TextView tvExpertDetail;
	private ImageView imgDivider;
	boolean isRefresh = false;
	boolean isDown = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.expert_detail_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both calls use views that initControl found in onViewCreated, which the fragment
		// lifecycle runs before this method.
		addListener();
		initData();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initControl(view);
	}

	private void initData() {
		Bundle bundle = getArguments();
		String expertDetail = bundle.getString("_data");
		// A missing or empty "_data" value shows the no_introduction string instead.
		if (StringHelper.isEmpty(expertDetail)) {
			expertDetail = mContext.getResources().getString(R.string.no_introduction);
		}
		tvExpertDetail.setText(expertDetail);
		loadData(true);
	}

	private void initControl(View view) {
		mListView = (CustomListView) view.findViewById(R.id.expert_detail_listview);
		mListView.setAdapter(null);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		listHeadView = inflater.inflate(R.layout.expert_detail_listview_head, null, false);
		tvExpertDetail = (TextView) listHeadView.findViewById(R.id.tv_expert_detail);
		imgDivider = (ImageView) listHeadView.findViewById(R.id.img_divider_high);
		// The divider stays hidden until a load returns at least one evaluation.
		UI.hideView(imgDivider);
		mListView.addHeaderView(listHeadView);
		// 返回头部 悬停部分
		listHoverHeadView = inflater.inflate(R.layout.expert_detail_listview_hover_head, null, false);
		// Added after the introduction header, so it sits directly above the first evaluation row.
		mListView.addHeaderView(listHoverHeadView);
	}

	private void addListener() {
		mListView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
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

	private void loadData(final boolean isOnRefresh) {
		ActivityUtils.doAsync(getTopActivity(), R.string.nullvalue, R.string.loading_data, new Callable<List<UserEvaluation>>() {
			@Override
			public List<UserEvaluation> call() throws Exception {
				// The id is read inside call, afresh on each load.
				String expert_id = getArguments().getString("_item_id");
				ExpertBiz biz = new ExpertBiz(getTopActivity());
				return biz.getEvaluations(expert_id, isOnRefresh);
			}
		}, new Callback<List<UserEvaluation>>() {
			@Override
			public void onCallback(List<UserEvaluation> result) {
				// A page of 10 evaluations shows the divider and hover header and sets
				// pageLoadCount to 10; null or an empty list hides both and sets it to 0.
				if (result != null && !result.isEmpty()) {
					UI.showView(imgDivider);
					UI.showView(listHoverHeadView);
					mListView.pageLoadCount = result.size();
				} else {
					UI.hideView(listHoverHeadView);
					UI.hideView(imgDivider);
					mListView.pageLoadCount = 0;
				}
				// The adapter is built once from the first result, even if that is null or empty;
				// later results go to changeDataSources with the same refresh flag the biz was
				// given.
				if (mListAdapter == null) {
					mListAdapter = new ExpertDetailListViewAdapter(getTopActivity(), mListView, result);
					mListView.setAdapter(mListAdapter);
				} else {
					mListAdapter.changeDataSources(result, isOnRefresh);
				}
				// Reached for every result, so the list's refresh or load-more state ends after
				// each load.
				mListView.onRefreshComplete();
			}

		}, null);
	}

	public void listviewGoTop() {
		// Row 0 is the introduction header, so this scrolls to the very top.
		mListView.setSelection(0);
	}
}
