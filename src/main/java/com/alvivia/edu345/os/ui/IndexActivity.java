/*
 * Shows a two-page ViewPager of article lists, recent posts and expert logs, each an IndexFragment
 * given an array under "_data". The radio buttons and the pager stay in step, and the selected
 * page also sets mSearchType, which the search bar passes to IndexSearchActivity. Two taps within
 * a second scroll the current list to the top and increment a counter that is loaded from and
 * saved to preferences under "operator_num". Activity results, whether direct or forwarded from a
 * child, go to the fragment of the page showing.
 */
package com.alvivia.edu345.os.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.ui.adapter.IndexViewPagerAdapter;
import com.alvivia.edu345.os.ui.fragment.IndexFragment;
import com.alvivia.edu345.os.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class IndexActivity extends InnerParentActivity implements
		View.OnClickListener {

	private RadioGroup radioGroup;

	private ViewPager viewPager;

	private RadioButton rbtnRecently, rbtnExperts;

	private IndexViewPagerAdapter viewPagerAdapter;

	private RelativeLayout rlSearchView;

	private IndexFragment recentlyFragment;

	private IndexFragment expertsFragment;

	/**
	 * Counts ACTION_DOWN events in the current double-tap attempt and is reset after the second
	 * one.
	 */
	private int count = 0;// 双击操作选项，

	/**
	 * firClick and secClick hold the two taps' times as int-truncated milliseconds.
	 */
	private int firClick = 0;

	private int secClick = 0;

	/**
	 * Starts as ALL to match page 0, which is shown at launch.
	 */
	private String mSearchType = DataTypeEnum.ArticleSearchType.ALL.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_activity);

		// initControl must come first, because addListener and loadData both use the views it
		// finds.
		initControl();
		addListener();
		loadData();
	}

	private void loadData() {
		// 【最近帖子】
		List<IndexFragment> list = new ArrayList<IndexFragment>();
		Bundle bundle = new Bundle();
		// The three-entry array holds empty first and third entries with the search type in the
		// middle, the same layout the search intent builds in onClick.
		String params[] = { "", DataTypeEnum.ArticleSearchType.ALL.getName(),
				"", };
		bundle.putStringArray("_data", params);
		recentlyFragment = new IndexFragment();
		recentlyFragment.setArguments(bundle);
		list.add(recentlyFragment);

		// 【专家日志】
		Bundle expertsBundle = new Bundle();
		String[] expertsParams = { "",
				DataTypeEnum.ArticleSearchType.EXPERT.getName(), "" };
		expertsBundle.putStringArray("_data", expertsParams);
		expertsFragment = new IndexFragment();
		expertsFragment.setArguments(expertsBundle);
		list.add(expertsFragment);

		viewPagerAdapter = new IndexViewPagerAdapter(
				getSupportFragmentManager(), list);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setCurrentItem(0);
		// Restores the double-tap counter saved in onDestroy, defaulting to 0.
		operateNum = PreferencesUtil.getInt(this, "operator_num", 0);

	}

	private void initControl() {
		radioGroup = (RadioGroup) findViewById(R.id.rbtn_group);
		rbtnRecently = (RadioButton) findViewById(R.id.rbtn_recently);
		rbtnExperts = (RadioButton) findViewById(R.id.rbtn_experts);
		rlSearchView = (RelativeLayout) findViewById(R.id.rl_search_view);

		viewPager = (ViewPager) findViewById(R.id.index_viewpager);

	}

	private void addListener() {
		rlSearchView.setOnClickListener(this);
		rbtnRecently.setOnClickListener(this);
		rbtnExperts.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {

				// Only positions 0 and 1 exist. A swipe re-checks the button, swaps the label
				// colours and sets mSearchType for the next search.
				switch (pos) {
				case 0:

					radioGroup.check(R.id.rbtn_recently);
					rbtnExperts.setTextColor(getResources().getColor(
							R.color.title));
					rbtnRecently.setTextColor(getResources().getColor(
							R.color.main_color));
					mSearchType = DataTypeEnum.ArticleSearchType.ALL.getName();
					break;

				case 1:
					radioGroup.check(R.id.rbtn_experts);
					rbtnExperts.setTextColor(getResources().getColor(
							R.color.main_color));
					rbtnRecently.setTextColor(getResources().getColor(
							R.color.title));
					mSearchType = DataTypeEnum.ArticleSearchType.EXPERT
							.getName();
					break;

				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rbtn_recently:
			viewPager.setCurrentItem(0);
			break;
		case R.id.rbtn_experts:
			viewPager.setCurrentItem(1);
			break;
		case R.id.rl_search_view:
			Intent intent = new Intent(this, IndexSearchActivity.class);
			// Passes the showing page's search type, for example EXPERT once page 1 is selected.
			intent.putExtra("_data", new String[] { "", mSearchType, "" });
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// For example, the first down sets count to 1 and records the time. A second down 600 ms
		// later gives a difference of 600, which is under 1000, so the list scrolls to the top and
		// the counter increases. Either way, the second down resets all three fields. Returning
		// true consumes every touch.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			count++;
			if (count == 1) {
				firClick = (int) System.currentTimeMillis();
			} else if (count == 2) {
				secClick = (int) System.currentTimeMillis();
				if (secClick - firClick < 1000) {
					int pager = viewPager.getCurrentItem();
					if (pager == 0)
						recentlyFragment.listviewGoTop();
					else if (pager == 1)
						expertsFragment.listviewGoTop();
					operateNum++;
				}
				count = 0;
				firClick = 0;
				secClick = 0;
			}
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// Saved before super.onDestroy so the counter carries over to the next launch's loadData.
		PreferencesUtil.setInt(this, "operator_num", operateNum);
		super.onDestroy();
	}

	@Override
	public void onChildOnActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onChildOnActivityResult(requestCode, resultCode, data);
		// Only the page showing gets the result; any page other than 0 sends it to
		// expertsFragment.
		if (viewPager.getCurrentItem() == 0)
			recentlyFragment.onActivityResult(requestCode, resultCode, data);
		else
			expertsFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Routes the result the same way as onChildOnActivityResult, for results delivered
		// straight to this activity.
		if (viewPager.getCurrentItem() == 0)
			recentlyFragment.onActivityResult(requestCode, resultCode, data);
		else
			expertsFragment.onActivityResult(requestCode, resultCode, data);
	}
}
