/*
 * Shows per-user counts of growth records for one month. Choosing a month in MonthFragment calls
 * load, which fetches counts in the background and fills the list. Pull-to-refresh reloads mDate.
 * Tapping a row opens GrownRecordListActivity with that user and date.
 */
package com.alvivia.edu345.os.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.GrownRecordBiz;
import com.alvivia.edu345.os.entity.RecordCountEntity;
import com.alvivia.edu345.os.ui.adapter.RecordSumListAdapter;
import com.alvivia.edu345.os.ui.control.CustomListView;
import com.alvivia.edu345.os.ui.fragment.MonthFragment;

import java.util.List;
import java.util.concurrent.Callable;

public class GrownRecordActivity extends InnerParentActivity implements
		MonthFragment.MonthItemClickListener {

	private TextView tvTitle;
	private CustomListView mListView;
	private RecordSumListAdapter mListAdapter;
	/**
	 * 记录当前日期
	 */
	private String mDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.month_score);

		initControl();
		addListener();
	}

	private void initControl() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.develop_record);

		mListView = (CustomListView) findViewById(R.id.lv_score);
		// Nothing loads in onCreate; the list stays empty until the month fragment reports a
		// click.
		mListView.setAdapter(null);
		mListView.disableFooterView();
		MonthFragment fragment = new MonthFragment();
		fragment.setOnMonthItemClick(this);
		changeFragment(R.id.frame_month, fragment, true);
	}

	private void addListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RecordSumListAdapter.SumViewHolder viewHolder = (RecordSumListAdapter.SumViewHolder) view
						.getTag();
				String name = viewHolder.tvUserName.getText().toString();
				String userId = viewHolder.userId;
				// The array order matters: GrownRecordListActivity reads index 0 as the user id
				// and index 2 as the date.
				String[] params = new String[] { userId, name, mDate };
				Intent intent = new Intent();
				intent.putExtra("_data", params);
				intent.setClass(GrownRecordActivity.this,
						GrownRecordListActivity.class);
				startActivity(intent);
			}
		});

		mListView.setonRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisiableItem,
					int arg2, int arg3) {

			}

			@Override
			public void onRefresh() {
				// Reloads the date last passed to load. Before any month click, mDate is null.
				load(mDate);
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
		doAsync(new Callable<List<RecordCountEntity>>() {

			@Override
			public List<RecordCountEntity> call() throws Exception {
				// Set inside the background task before the query, so it tracks the last requested
				// date even if the query throws.
				mDate = date;
				GrownRecordBiz recordBiz = new GrownRecordBiz(
						GrownRecordActivity.this);
				return recordBiz.getGrownRecordCount(date);
			}
		}, new com.alvivia.edu345.os.util.callback.Callback<List<RecordCountEntity>>() {

			@Override
			public void onCallback(List<RecordCountEntity> list) {
				// The adapter is built on the first result only; later results replace its data in
				// place.
				if (mListAdapter == null) {
					mListAdapter = new RecordSumListAdapter(
							GrownRecordActivity.this, mListView, list);
					mListView.setAdapter(mListAdapter);
				} else {
					mListAdapter.changeDataSources(list, true);
				}
				// Ends the refresh indicator whether the adapter was created or updated.
				mListView.onRefreshComplete();
			}
		});
	}
}
