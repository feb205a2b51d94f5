/*
 * Pages through a list of BaseFragment instances in a ViewPager. getItem returns the fragment at
 * the page position and getCount returns the list size; a null list gives zero pages.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.alvivia.edu345.os.ui.fragment.BaseFragment;

import java.util.List;

/**
 * <h1>帮你放心ViewPager——adapter</h1>
 */
public class HelpToReassureViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Fragment列表
     */
    private List<BaseFragment> mList;

    public HelpToReassureViewPagerAdapter(FragmentManager fm,
                                          List<BaseFragment> list) {
        super(fm);
        mList = list;
    }

    @Override
    public Fragment getItem(int pos) {
        return mList == null ? null : mList.get(pos);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    // 刷新Fragment
    public void notifyDataSetChanged(String name) {
        // Logs the given name under the tag "type", then refreshes the pager exactly as the
        // no-argument notifyDataSetChanged does.
        Log.i("type", name + "   name");
        super.notifyDataSetChanged();
    }
}
