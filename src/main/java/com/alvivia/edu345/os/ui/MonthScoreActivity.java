/*
 * Shows per-user scores for a month picked in an embedded month fragment. Picking a month or
 * pulling the list down calls load, which fetches the score list through doAsync and then builds
 * or refreshes the list adapter. Tapping a row opens ScoreResultActivity for that user and month.
 * mSelectDate is shared by the load, the refresh handler and the row click.
 */
package com.alvivia.edu345.os.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.ScoreBiz;
import com.alvivia.edu345.os.entity.ScoreJudgeEntity;
import com.alvivia.edu345.os.ui.adapter.MonthScoreListAdapter;
import com.alvivia.edu345.os.ui.control.CustomListView;
import com.alvivia.edu345.os.ui.fragment.MonthFragment;
import com.alvivia.edu345.os.util.callback.Callback;

import java.util.List;
import java.util.concurrent.Callable;

public class MonthScoreActivity extends InnerParentActivity implements MonthFragment.MonthItemClickListener {

	private CustomListView mListView;

	/**
	 * Month of the most recent load. It stays null until a month is picked, so a pull-to-refresh
	 * before that passes null to load.
	 */
	private String mSelectDate;

	private MonthScoreListAdapter mListAdapter;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.month_score);
		initControl();
		addListener();
	}

	private void initControl() {
		mListView = (CustomListView) findViewById(R.id.lv_score);
		MonthFragment fragment = new MonthFragment();
		fragment.setOnMonthItemClick(this);
		changeFragment(R.id.frame_month, fragment, true);
	}

	private void addListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's tag is the adapter's ViewHolder, which supplies the user id and the
				// displayed name.
				MonthScoreListAdapter.ViewHolder holder = (MonthScoreListAdapter.ViewHolder) view
						.getTag();
				Intent intent = new Intent();
				String name = holder.tvUserName.getText().toString();
				// The "_data" extra is a three-element array in the order user id, name, selected
				// month.
				String[] params = new String[]{holder.userId,name,mSelectDate};
				intent.putExtra("_data", params);
				intent.setClass(MonthScoreActivity.this, ScoreResultActivity.class);
				startActivity(intent);
			}
		});
		mListView.setonRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				load(mSelectDate);

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisiableItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void loadMore() {
			}
		});
	}

	@Override
	public void onMonthItemClick(String date) {
		load(date);
	}

	private void load(final String date) {
		doAsync(new Callable<List<ScoreJudgeEntity>>() {

			@Override
			public List<ScoreJudgeEntity> call() throws Exception {
				// Set inside the Callable, so row clicks and refreshes use the month of the latest
				// load that has started.
				mSelectDate = date;
				ScoreBiz scoreBiz = new ScoreBiz(MonthScoreActivity.this);
				return scoreBiz.getScoreList(date);
			}
		}, new Callback<List<ScoreJudgeEntity>>() {

			@Override
			public void onCallback(List<ScoreJudgeEntity> t) {
				// The first result creates and attaches the adapter. Later results swap its data
				// and notify, which keeps the same adapter instance.
				if (mListAdapter == null) {
					mListAdapter = new MonthScoreListAdapter(
							MonthScoreActivity.this, mListView, t);
					mListView.setAdapter(mListAdapter);
				} else {
					mListAdapter.changeDataSources(t);
					mListAdapter.notifyDataSetChanged();
				}
				// Runs after every load, whether a pull or a month pick started it, so the list's
				// refresh state is reset either way.
				mListView.onRefreshComplete();
			}
		});
	}

}
