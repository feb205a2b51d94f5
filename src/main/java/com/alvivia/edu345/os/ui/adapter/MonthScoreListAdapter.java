/*
 * Builds list rows for score-judge entries, each showing the entry's name, whether a teacher and a
 * parent evaluation exists, and a header image. Row views are recycled through ViewHolder, which
 * is stored as the row's tag. The labels and colors are read from resources once in the
 * constructor. A header image comes straight from the AsyncImageLoader cache when it is there.
 * Otherwise the ImageView is tagged with the image URL, and mLoadListener later looks the view up
 * in mListView by that tag, so a row that has since been rebound to another URL does not receive
 * the stale bitmap.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.entity.ScoreJudgeEntity;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.List;

public class MonthScoreListAdapter extends BaseAdapter {

	/**
	 * Public and replaceable through changeDataSources; a null or empty list makes getCount report
	 * zero rows.
	 */
	public List<ScoreJudgeEntity> mList;
	private LayoutInflater mInflater;
	private AsyncImageLoader mImageLoader;

	private String hasComment;
	private String noComment;
	private int parentColor1;
	private int parentColor2;
	private int teacherColor1;
	private int teacherColor2;
	private ListView mListView;

	/**
	 * Colors and strings are resolved here once so that getView does no resource lookups per row.
	 */
	public MonthScoreListAdapter(Context context, ListView listView,
			List<ScoreJudgeEntity> list) {
		super();
		mInflater = LayoutInflater.from(context);
		mImageLoader = new AsyncImageLoader(context);
		mListView = listView;
		mList = list;
		Resources mRes = context.getResources();
		parentColor1 = mRes.getColor(R.color.title);
		parentColor2 = mRes.getColor(R.color.other);
		teacherColor1 = mRes.getColor(R.color.main_color);
		teacherColor2 = mRes.getColor(R.color.red);
		noComment = mRes.getString(R.string.no_comment);
		hasComment = mRes.getString(R.string.has_comment);
	}

	@Override
	public int getCount() {
		return mList == null || mList.isEmpty() ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null || mList.isEmpty() ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// A new row is inflated only when there is no recycled view; the holder is attached as the
		// tag further down for both paths.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.score_judge_item, parent,
					false);
			viewHolder.imgHeader = (ImageView) convertView
					.findViewById(R.id.img_header);
			viewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.tvUserName);
			viewHolder.tvTeacher = (TextView) convertView
					.findViewById(R.id.tvTeacher);
			viewHolder.tvParent = (TextView) convertView
					.findViewById(R.id.tvParent);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ScoreJudgeEntity entity = (ScoreJudgeEntity) getItem(position);
		viewHolder.userId = entity.itemID;
		viewHolder.tvUserName.setText(entity.itemName);
		// A value of 0 means no parent evaluation: the no-comment text is shown in parentColor2,
		// wrapped in parentheses with a leading space; any other value shows the has-comment text
		// in parentColor1.
		if (entity.itemParentsevalution == 0) {
			viewHolder.tvParent.setText(" (" + noComment + ")");
			viewHolder.tvParent.setTextColor(parentColor2);
		} else {
			viewHolder.tvParent.setText(" (" + hasComment + ")");
			viewHolder.tvParent.setTextColor(parentColor1);
		}

		// The same rule applies to the teacher evaluation, without the parentheses and using the
		// teacher colors.
		if (entity.itemTeacherevalution == 0) {
			viewHolder.tvTeacher.setText(noComment);
			viewHolder.tvTeacher.setTextColor(teacherColor2);
		} else {
			viewHolder.tvTeacher.setText(hasComment);
			viewHolder.tvTeacher.setTextColor(teacherColor1);
		}

		String imgUrl = StringHelper.disposeImg(entity.itemPhoto);

		// The tag must be set before loading starts, because the load listener finds this
		// ImageView through findViewWithTag(imgUrl).
		viewHolder.imgHeader.setTag(imgUrl);
		Bitmap bmp = mImageLoader.getBitmapFromCache(imgUrl, ".header");
		if (bmp == null) {
			// Clearing the drawable keeps a recycled row from showing the previous entry's image
			// while the new one loads.
			viewHolder.imgHeader.setImageDrawable(null);
			mImageLoader.loadImage(".header", imgUrl, mLoadListener);
		}else{
			viewHolder.imgHeader.setImageBitmap(bmp);
		}
		convertView.setTag(viewHolder);

		return convertView;
	}

	// 根据数据源改变ListView的数据
	public void changeDataSources(List<ScoreJudgeEntity> list) {
		mList = list;
	}

	public static class ViewHolder {
		public ImageView imgHeader;
		public TextView tvUserName;
		public TextView tvTeacher;
		public TextView tvParent;
		public String userId;
	}

	/**
	 * Applies a loaded bitmap only if a view tagged with that URL is still in the list; onError
	 * does nothing, so that image stays empty.
	 */
	private AsyncImageLoader.OnImageLoadListener mLoadListener = new AsyncImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(String imageUrl, Bitmap bm, String loadType) {
			if (bm != null) {
				View view = mListView.findViewWithTag(imageUrl);
				if (view instanceof ImageView) {
					ImageView img = (ImageView) view;
					img.setImageBitmap(bm);
				}
			}
		}

		@Override
		public void onError(String imageUrl, String loadType) {
		}
	};
}
