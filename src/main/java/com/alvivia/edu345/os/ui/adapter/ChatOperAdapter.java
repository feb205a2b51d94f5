package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;

import java.util.List;

/**
 * 聊天"更多"操作grid的adapter: cell i shows icon i above label i.
 */
public class ChatOperAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> mLabels;
	private List<Integer> mIcons;

	public ChatOperAdapter(Context context, List<String> labels, List<Integer> icons) {
		mInflater = LayoutInflater.from(context);
		mLabels = labels;
		mIcons = icons;
	}

	@Override
	public int getCount() {
		return mLabels == null ? 0 : mLabels.size();
	}

	@Override
	public Object getItem(int position) {
		return mLabels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.chat_oper_item, parent, false);
		}
		ImageView icon = (ImageView) convertView.findViewById(R.id.img_oper);
		TextView label = (TextView) convertView.findViewById(R.id.tv_oper);
		if (mIcons != null && position < mIcons.size()) {
			icon.setImageResource(mIcons.get(position));
		}
		label.setText(mLabels.get(position));
		return convertView;
	}
}
