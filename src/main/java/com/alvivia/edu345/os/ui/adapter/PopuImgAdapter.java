package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;

/**
 * 弹出菜单adapter: one icon and text row per item.
 */
public class PopuImgAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] mItems;
	private int[] mImgs;

	public PopuImgAdapter(Context context, String[] items, int[] imgs) {
		mInflater = LayoutInflater.from(context);
		mItems = items;
		mImgs = imgs;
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
			convertView = mInflater.inflate(R.layout.popu_img_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.img_item)).setImageResource(mImgs[position]);
		((TextView) convertView.findViewById(R.id.tv_item)).setText(mItems[position]);
		return convertView;
	}
}
