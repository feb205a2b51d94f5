package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvivia.edu345.os.R;

/**
 * 弹出菜单adapter: one text row per item.
 */
public class PopuAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] mItems;
	private int mLayout;

	public PopuAdapter(Context context, String[] items) {
		this(context, items, R.layout.popu_item);
	}

	/** layout: a row holding the TextView tv_item. */
	protected PopuAdapter(Context context, String[] items, int layout) {
		mInflater = LayoutInflater.from(context);
		mItems = items;
		mLayout = layout;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.length;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mLayout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_item)).setText(mItems[position]);
		return convertView;
	}
}
