/*
 * Swipes through photos whose FileBean entries arrive in a Bundle under "_data", one PhotoFragment
 * per entry, with a text indicator showing the current page and the total. The start page comes
 * from the image_index extra, or from saved state after the activity is recreated. The fragments
 * are built in numeric key order, handed to the pager adapter, and then the pager jumps to the
 * start page. Nothing is shown when the Bundle is missing or empty.
 */
package com.alvivia.edu345.os.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.entity.FileBean;
import com.alvivia.edu345.os.ui.adapter.HelpToReassureViewPagerAdapter;
import com.alvivia.edu345.os.ui.control.HackyViewPager;
import com.alvivia.edu345.os.ui.fragment.BaseFragment;
import com.alvivia.edu345.os.ui.fragment.PhotoFragment;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoBrowser extends InnerParentActivity {

	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private HackyViewPager mViewPager;
	private HelpToReassureViewPagerAdapter mPagerAdapter;
	private TextView indicator;

	private int pagerPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_main);
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		if (savedInstanceState != null) {
			// Saved state overrides the intent index, so a recreated activity returns to the page
			// last shown.
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		mViewPager = (HackyViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		loadSouces();
	}

	/**
	 * This key is shared with onSaveInstanceState, which writes the current page under it.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_POSITION, mViewPager.getCurrentItem());
	}

	private void loadSouces() {
		Bundle mBundle = getIntent().getBundleExtra("_data");
		if(mBundle != null && !mBundle.isEmpty()) {
			List<BaseFragment> mList = new ArrayList<BaseFragment>();
			// Keys are page indices stored as strings, and Bundle key order is not fixed, so the
			// keys are visited in ascending numeric order. The first bean is appended, and each
			// later bean is inserted at its parsed key. List.add requires that index to be no
			// larger than the list's current size.
			List<String> keys = new ArrayList<String>(mBundle.keySet());
			Collections.sort(keys, new Comparator<String>() {
				@Override
				public int compare(String a, String b) {
					int x = StringHelper.CastToInt(a);
					int y = StringHelper.CastToInt(b);
					return x < y ? -1 : (x == y ? 0 : 1);
				}
			});
			for(String key : keys) {
				FileBean bean = (FileBean) mBundle.getSerializable(key);
				Bundle bundle = new Bundle();
				BaseFragment fragment = new PhotoFragment();
				bundle.putSerializable("_serializable", bean);
				fragment.setArguments(bundle);
				// With keys "0", "1", "2", the first bean is appended at 0 and the next ones are
				// inserted at 1 and 2, so the list order matches the key order.
				if(mList.isEmpty()) {
					mList.add(fragment);
				} else {
					mList.add(StringHelper.CastToInt(key), fragment);
				}
			}
			
			mPagerAdapter = new HelpToReassureViewPagerAdapter(
					getSupportFragmentManager(), mList);
			mViewPager.setAdapter(mPagerAdapter);
			// The indicator first shows page 1 of the total. When the start page differs,
			// setCurrentItem below fires onPageSelected, which rewrites it.
			CharSequence text = getString(R.string.viewpager_indicator, 1,
					mViewPager.getAdapter().getCount());
			indicator.setText(text);
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageSelected(int position) {
					// The position is zero-based, so 1 is added for display. For example, position
					// 2 of 5 pages shows 3 and 5.
					CharSequence text = getString(
							R.string.viewpager_indicator, position + 1,
							mViewPager.getAdapter().getCount());
					indicator.setText(text);
				}
			});
			// The listener is registered before this call, so jumping to the start page also
			// updates the indicator.
			mViewPager.setCurrentItem(pagerPosition);

			
		}
	}
}
