/*
 * Lists a video's episodes, each row titled with its order number and name and coloured to mark
 * the one now playing. changeDataSources adopts the first page as the list, or clears on refresh
 * and appends non-empty later pages, and then redraws.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.entity.Video;
import com.alvivia.edu345.os.ui.callback.OpenVideoUrlListener;
import com.alvivia.edu345.os.ui.viewholder.VideoCatalogViewHolder;

import java.util.List;

/**
 * 视频目录Listview列表适配器
 * 
 */
public class VideoCatalogAdapter extends BaseAdapter {
	private List<Video> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	private OpenVideoUrlListener videoListener;

	public VideoCatalogAdapter(Context context, List<Video> list,OpenVideoUrlListener videoListener) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = list;
		this.videoListener=videoListener;
	}
	@Override
	public int getCount() {
		if (mList == null || mList.isEmpty()) {
			return 0;
		}
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		if (mList == null || mList.isEmpty()) {
			return null;
		}
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Video video = mList.get(position);
		VideoCatalogViewHolder holder;
		if (convertView != null) {
			holder = (VideoCatalogViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.video_catalog_fragment_item, parent, false);
			holder = new VideoCatalogViewHolder();
			holder.tvVideoTitle = (TextView) convertView.findViewById(R.id.tv_video_title);
			
			holder.tvVideoTitle.setTag(position);
		}
		// For example, itemOrder 3 and itemName "Intro" give "[第3集]Intro".
		holder.tvVideoTitle.setText("[第"+video.itemOrder+"集]"+video.itemName);
		
		//正在播放的视频，字体高亮
		if(video.isPlayer){
			holder.tvVideoTitle.setTextColor(mContext.getResources().getColor(R.color.main_color));
		}else{
			// Both branches set a colour, because a reused row would otherwise keep the highlight
			// of the episode it showed before.
			holder.tvVideoTitle.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * 改变数据源
	 * 
	 * @param list
	 * @param isOnRefresh
	 */
	public void changeDataSources(List<Video> list, boolean isOnRefresh) {
		// An empty adapter takes the caller's list object itself. From then on items are copied
		// into it, so a null or empty page changes nothing except after a refresh has cleared the
		// list.
		if (mList == null || mList.isEmpty()) {
			// 首次加载
			mList = list;
		} else {
			if (isOnRefresh) {
				// 刷新
				mList.clear();
			}
			if (list != null && !list.isEmpty()) {
				mList.addAll(list);
			}
		}

		// Runs in every case, even when nothing was added.
		notifyDataSetChanged();
	}
}
