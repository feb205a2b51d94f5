/*
 * Supplies a ViewPager with IndexFragment pages taken from the given list, where a null list gives
 * zero pages. notifyDataSetChanged(String) only logs the name before the usual pager refresh.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.alvivia.edu345.os.ui.fragment.IndexFragment;

import java.util.List;

/**
 * <h1>IndexViewPager——adapter</h1>
 */
public class IndexViewPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Fragment列表
	 */
	private List<IndexFragment> mList;

	public IndexViewPagerAdapter(FragmentManager fm, List<IndexFragment> list) {
		super(fm);
		mList = list;
	}

	@Override
	public Fragment getItem(int pos) {
		// Returns the fragment at the page position; with a null list it returns null, and
		// getCount is then zero.
		return mList == null ? null : mList.get(pos);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	// 刷新Fragment
	public void notifyDataSetChanged(String name) {
		Log.i("type", name + "   name");
		super.notifyDataSetChanged();
	}
}
