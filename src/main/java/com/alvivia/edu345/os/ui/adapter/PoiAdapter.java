package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.baidu.location.Poi;

import java.util.List;

/**
 * 附近地点列表adapter: one row per place name.
 */
public class PoiAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Poi> mList;

	public PoiAdapter(Context context, List<Poi> list) {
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
		PoiViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.poi_item, parent, false);
			holder = new PoiViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (PoiViewHolder) convertView.getTag();
		}
		holder.tvName.setText(mList.get(position).getName());
		return convertView;
	}

	public static class PoiViewHolder {
		public TextView tvName;
	}
}
