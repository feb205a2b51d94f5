package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvivia.edu345.os.R;

/**
 * 弹出菜单adapter: one icon and text row per item.
 */
public class PopuImgAdapter extends PopuAdapter {

	private int[] mImgs;

	public PopuImgAdapter(Context context, String[] items, int[] imgs) {
		super(context, items, R.layout.popu_img_item);
		mImgs = imgs;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		((ImageView) convertView.findViewById(R.id.img_item)).setImageResource(mImgs[position]);
		return convertView;
	}
}
