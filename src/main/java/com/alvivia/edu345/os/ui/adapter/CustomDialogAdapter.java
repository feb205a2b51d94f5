package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvivia.edu345.os.R;

/**
 * CustomDialog列表adapter: one text row per item. Rows listed in filterItems take no click in the
 * dialog, so they are shown greyed.
 */
public class CustomDialogAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Resources mRes;
	private String[] mItems;
	private int[] mFilterItems;

	public CustomDialogAdapter(Context context, String[] items, int[] filterItems) {
		mInflater = LayoutInflater.from(context);
		mRes = context.getResources();
		mItems = items;
		mFilterItems = filterItems;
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
			convertView = mInflater.inflate(R.layout.custom_dialog_item, parent, false);
		}
		TextView tvItem = (TextView) convertView.findViewById(R.id.tv_item);
		tvItem.setText(mItems[position]);
		tvItem.setTextColor(mRes.getColor(isFiltered(position) ? R.color.gray : R.color.black));
		return convertView;
	}

	private boolean isFiltered(int position) {
		if (mFilterItems != null) {
			for (int item : mFilterItems) {
				if (item == position) {
					return true;
				}
			}
		}
		return false;
	}
}
