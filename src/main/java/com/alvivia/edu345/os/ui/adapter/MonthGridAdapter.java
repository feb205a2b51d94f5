package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvivia.edu345.os.R;

import java.util.List;

/**
 * 半年月份grid的adapter: items are "yyyy-MM-01"; each cell shows its month number and the
 * selected month is highlighted.
 */
public class MonthGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Resources mRes;
	private List<String> mList;
	private String mSelectDate;

	public MonthGridAdapter(Context context, List<String> list) {
		mInflater = LayoutInflater.from(context);
		mRes = context.getResources();
		mList = list;
	}

	public void setSelectDate(String date) {
		mSelectDate = date;
	}

	public void changeDataSources(List<String> list) {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.month_grid_item, parent, false);
			holder = new ViewHolder();
			holder.tvMonth = (TextView) convertView.findViewById(R.id.tv_month);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.monthStr = mList.get(position);
		holder.tvMonth.setText(String.valueOf(Integer.parseInt(holder.monthStr.split("-")[1])));
		holder.tvMonth.setTextColor(mRes.getColor(holder.monthStr.equals(mSelectDate) ? R.color.main_color : R.color.black));
		return convertView;
	}

	public static class ViewHolder {
		TextView tvMonth;
		public String monthStr;
	}
}
