package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alvivia.edu345.os.R;

import java.util.List;

/**
 * 表情grid的adapter: each cell shows the drawable named by its item ("ee_N" or
 * "delete_expression") and keeps that name in its tag.
 */
public class ExpressionAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<String> mList;

	public ExpressionAdapter(Context context, List<String> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExpressViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.expression_item, parent, false);
			holder = new ExpressViewHolder();
			holder.imgExpression = (ImageView) convertView.findViewById(R.id.iv_expression);
			convertView.setTag(holder);
		} else {
			holder = (ExpressViewHolder) convertView.getTag();
		}
		// The very string of the list is kept: the click handler compares it by reference.
		holder.fileName = mList.get(position);
		int resId = mContext.getResources().getIdentifier(holder.fileName, "drawable",
				mContext.getPackageName());
		holder.imgExpression.setImageResource(resId);
		return convertView;
	}

	public static class ExpressViewHolder {
		ImageView imgExpression;
		public String fileName;
	}
}
