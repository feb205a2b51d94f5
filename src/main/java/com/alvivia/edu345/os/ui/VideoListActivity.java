/*
 * Lists videos in three categories, each a VideoListFragment page in a swipeable pager, with tab
 * buttons and a sliding cursor kept in step with the pager. Each fragment gets a two-element
 * "_data" array holding a DataTypeEnum.VideoTypes name and an empty string. Tapping the search bar
 * opens VideoSearchActivity for all categories. The soft keyboard is hidden when the root layout
 * returns to the usable height or when one of the first two pages is selected. InitIndicator must
 * run before addListener, since the page listener captures the cursor measurements when it is
 * built.
 */
package com.alvivia.edu345.os.ui;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.ui.adapter.HelpToReassureViewPagerAdapter;
import com.alvivia.edu345.os.ui.adapter.VideoListAdapter;
import com.alvivia.edu345.os.ui.control.CustomListView;
import com.alvivia.edu345.os.ui.control.CustomRelativeLayout;
import com.alvivia.edu345.os.ui.fragment.BaseFragment;
import com.alvivia.edu345.os.ui.fragment.VideoListFragment;
import com.alvivia.edu345.os.util.ScreenUtils;
import com.alvivia.edu345.os.util.UI;

import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends InnerParentActivity implements View.OnClickListener {
	private CustomListView mListView;
	private VideoListAdapter adapter;
	List<ArrayList<String>> uuVuIdList = new ArrayList<ArrayList<String>>();
	private RadioGroup radioGroup;
	private RadioButton rbtnImportButton;
	private RadioButton rbtnElectiveButton;
	private RadioButton rbtnRequiredButton;
	private RelativeLayout rLSearchView;
	private ViewPager viewPager;
	private HelpToReassureViewPagerAdapter viewPagerAdapter;
	private ImageView cursor;
	private VideoListFragment importCourseFragment;
	private VideoListFragment electiveCourseFragment;
	private VideoListFragment requiredCourseFragment;

	private CustomRelativeLayout customRelativeLayout;
	/**
	 * Set by InitIndicator; with a 1080-pixel screen and a 30-pixel margin it is 340.
	 */
	private int bmpW;// 动画图片宽度
	private int offset = 0;// 动画图片偏移量
	/**
	 * Page the cursor sits under; the next animation starts at one times this value.
	 */
	private int currIndex = 0;// 当前页卡编号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_list_activity);
		// Must come before addListener, because the page listener reads offset and bmpW only when
		// it is constructed.
		InitIndicator();// 底部导航条
		initView();
		addListener();
	}

	private void initView() {
		customRelativeLayout = (CustomRelativeLayout) findViewById(R.id.rl_search);
		radioGroup = (RadioGroup) findViewById(R.id.rbtn_group);
		rbtnImportButton = (RadioButton) findViewById(R.id.rbtn_import_course);
		rbtnElectiveButton = (RadioButton) findViewById(R.id.rbtn_elective_course);
		rbtnRequiredButton = (RadioButton) findViewById(R.id.rbtn_required_course);
		rLSearchView = (RelativeLayout) findViewById(R.id.rl_search_view);
		viewPager = (ViewPager) findViewById(R.id.fragment_viewpager);
		List<BaseFragment> list = new ArrayList<BaseFragment>();
		importCourseFragment = new VideoListFragment();
		Bundle bundle = new Bundle();
		// Each page gets its category name first and an empty string second.
		String[] parmas1 = new String[] { DataTypeEnum.VideoTypes.IMPORTCOURSE.getName(), "" };
		bundle.putStringArray("_data", parmas1);
		importCourseFragment.setArguments(bundle);
		list.add(importCourseFragment);

		electiveCourseFragment = new VideoListFragment();
		Bundle qBundle = new Bundle();
		String[] parmas2 = new String[] { DataTypeEnum.VideoTypes.ELECTIVECOURSE.getName(), "" };
		qBundle.putStringArray("_data", parmas2);
		electiveCourseFragment.setArguments(qBundle);
		list.add(electiveCourseFragment);

		requiredCourseFragment = new VideoListFragment();
		Bundle rBundle = new Bundle();
		String[] parmas3 = new String[] { DataTypeEnum.VideoTypes.REQUIREDCOURSE.getName(), "" };
		rBundle.putStringArray("_data", parmas3);
		requiredCourseFragment.setArguments(rBundle);
		list.add(requiredCourseFragment);

		viewPagerAdapter = new HelpToReassureViewPagerAdapter(getSupportFragmentManager(), list);
		viewPager.setAdapter(viewPagerAdapter);
		// With three pages, a limit of 2 keeps every page alive from any position.
		viewPager.setOffscreenPageLimit(2);

		viewPager.setCurrentItem(0);
	}

	private void addListener() {
		rLSearchView.setOnClickListener(this);
		// On each layout size change, a height equal to ScreenUtils' usable height counts as the
		// keyboard being closed, and input is then hidden.
		customRelativeLayout.setOnKeyBoardChangeListener(new CustomRelativeLayout.OnKeyBoardChangeListener() {

			@Override
			public void onKeyboardChange(int w, int h, int oldw, int oldh) {
				int useableHeight = ScreenUtils.getUseableHeight(VideoListActivity.this);
				// 高度恢复到可用高度时隐藏输入法
				if (h == useableHeight) {
					UI.hideInput(VideoListActivity.this);
				}
			}
		});
		rbtnImportButton.setOnClickListener(this);
		rbtnElectiveButton.setOnClickListener(this);
		rbtnRequiredButton.setOnClickListener(this);

		// one and two are fixed when this listener is built; the 1080/30 example gives 360 and
		// 720.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			/** 标签一动画结束后的位置 */
			int one = offset * 2 + bmpW;
			/** 标签二动画结束后的位置 */
			int two = one * 2;

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			/**
			 * 页卡切换后改变导航条的状态
			 */
			@Override
			public void onPageSelected(int pos) {
				Animation animation = null;
				switch (pos) {
					case 0:
						radioGroup.check(R.id.rbtn_import_course);
						rbtnImportButton.setTextColor(getResources().getColor(R.color.main_color));
						rbtnElectiveButton.setTextColor(getResources().getColor(R.color.title));
						rbtnRequiredButton.setTextColor(getResources().getColor(R.color.title));
						if (currIndex == 1) {
							animation = new TranslateAnimation(one, 0, 0, 0);
						} else if (currIndex == 2) {
							animation = new TranslateAnimation(two, 0, 0, 0);
						}
						// Pages 0 and 1 hide the soft keyboard; page 2 does not.
						UI.hideInput(VideoListActivity.this);
						break;
					case 1:
						radioGroup.check(R.id.rbtn_elective_course);
						rbtnElectiveButton.setTextColor(getResources().getColor(R.color.main_color));
						rbtnImportButton.setTextColor(getResources().getColor(R.color.title));
						rbtnRequiredButton.setTextColor(getResources().getColor(R.color.title));
						if (currIndex == 0) {
							animation = new TranslateAnimation(offset, one, 0, 0);
						} else if (currIndex == 2) {
							animation = new TranslateAnimation(two, one, 0, 0);
						}
						UI.hideInput(VideoListActivity.this);
						break;
					case 2:
						radioGroup.check(R.id.rbtn_required_course);
						rbtnRequiredButton.setTextColor(getResources().getColor(R.color.main_color));
						rbtnImportButton.setTextColor(getResources().getColor(R.color.title));
						rbtnElectiveButton.setTextColor(getResources().getColor(R.color.title));
						if (currIndex == 0) {
							animation = new TranslateAnimation(offset, two, 0, 0);
						} else if (currIndex == 1) {
							animation = new TranslateAnimation(one, two, 0, 0);
						}
						break;
				}

				// The animation that runs is computed from the page indices alone: with one at
				// 360, going from page 0 to page 2 slides the cursor from 0 to 720 over 300 ms.
				animation = new TranslateAnimation(one * currIndex, one * pos, 0, 0);
				currIndex = pos;
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(300);
				cursor.startAnimation(animation);
			}
		});
	}

	/**
	 * 重写onClick方法
	 * */

	@Override
	public void onClick(View v) {

		// The search bar opens the search screen; the tab buttons only move the pager, and
		// onPageSelected updates the rest.
		switch (v.getId()) {
			case R.id.img_search:

				UI.hideInput(VideoListActivity.this);
				break;
			case R.id.rl_search_view:

				Intent intent = new Intent(this, VideoSearchActivity.class);
				// Search receives a three-element "_data" array with the ALL category name in the
				// middle and empty strings on either side.
				intent.putExtra("_data", new String[] { "", DataTypeEnum.VideoTypes.ALL.getName(), "" });
				startActivity(intent);
				break;
			case R.id.rbtn_import_course:

				viewPager.setCurrentItem(0);
				break;
			case R.id.rbtn_elective_course:
				viewPager.setCurrentItem(1);
				break;
			case R.id.rbtn_required_course:
				viewPager.setCurrentItem(2);
				break;
		}
	}

	/* 初始化动画图片 */
	private void InitIndicator() {
		cursor = (ImageView) findViewById(R.id.iv_cursor);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// With a 1080-pixel screen and a 30-pixel margin this is (1080 - 60) / 3 = 340.
		bmpW = (screenW - getResources().getDimensionPixelOffset(R.dimen.margin) * 2) / 3;// 计算出动画条的长度

		ViewGroup.LayoutParams lp = cursor.getLayoutParams();
		lp.width = bmpW;
		lp.height = 2;
		cursor.setLayoutParams(lp);

		// (1080 / 3 - 340) / 2 = 10 pixels, which centres the cursor under the first tab.
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量 动画图片偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		// 将动画图片滑动到初始位置
		cursor.setImageMatrix(matrix);

	}

	/**
	 * Only hides the soft keyboard; isOnRefresh is not read.
	 */
	private void loadData(final boolean isOnRefresh) {

		UI.hideInput(this);

	}

}
