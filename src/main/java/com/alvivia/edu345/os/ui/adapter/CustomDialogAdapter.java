package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvivia.edu345.os.R;

/**
 * CustomDialog列表adapter: one text row per item. Rows listed in filterItems take no click in the
 * dialog, so they are shown greyed.
 */
public class CustomDialogAdapter extends PopuAdapter {

	private Resources mRes;
	private int[] mFilterItems;

	public CustomDialogAdapter(Context context, String[] items, int[] filterItems) {
		super(context, items);
		mRes = context.getResources();
		mFilterItems = filterItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		TextView tvItem = (TextView) convertView.findViewById(R.id.tv_item);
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
