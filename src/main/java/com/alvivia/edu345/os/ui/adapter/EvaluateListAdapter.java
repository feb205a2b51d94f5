/*
 * Shows one image per TestSubject row. Each row first gets a built-in icon chosen by position
 * parity. When testImgPath is non-empty, the resolved URL becomes the view's tag and a cached
 * bitmap is used, or else the image is loaded asynchronously as ".attachment". The callback then
 * finds the view in mListView by that tag and shows the bitmap.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.entity.TestSubject;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.List;

public class EvaluateListAdapter extends BaseAdapter {
	private ListView mListView;
	private List<TestSubject> mList;
	private LayoutInflater mInflater;
	private AsyncImageLoader mImageLoader;

	public EvaluateListAdapter(Context ctx, ListView listView, List<TestSubject> list) {
		mListView = listView;
		mList = list;
		mImageLoader = new AsyncImageLoader(ctx);
		mInflater = LayoutInflater.from(ctx);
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.evaluate_item, parent, false);
			viewHolder.imgView = (ImageView) convertView.findViewById(R.id.img_icon);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		TestSubject data = (TestSubject) getItem(position);
		String action = data.testImgPath;
		// Even positions show the edu icon and odd positions the parent icon; for example,
		// position 0 gets edu and position 3 gets parent. This is reset on every bind, so a
		// recycled row never keeps an old image.
		if(position%2==0){
			viewHolder.imgView.setImageResource(R.mipmap.edu);
		}else{
			viewHolder.imgView.setImageResource(R.mipmap.parent);
		}
		if (StringHelper.isEmpty(action)) {
			// The empty tag stops a pending load for this view's earlier URL from matching it.
			viewHolder.imgView.setTag("");
		} else {
			action = StringHelper.disposeImg(action);
			viewHolder.imgView.setTag(action);
			// 异步获取照片
			Bitmap bitmap = mImageLoader.getBitmapFromCache(action, ".attachment");
			if (bitmap == null) {
				mImageLoader.loadImage(".attachment", action, new AsyncImageLoader.OnImageLoadListener() {

					@Override
					public void onImageLoad(String imageUrl, Bitmap bm, String loadType) {
						// A null bitmap, or an error, which onError ignores, leaves the parity
						// icon in place.
						if (bm == null)
							return;
						View view = mListView.findViewWithTag(imageUrl);
						// The instanceof check skips the update when no view carries the URL any
						// more.
						if (view instanceof ImageView) {
							ImageView img = (ImageView) view;
							img.setImageBitmap(bm);
						}
					}

					@Override
					public void onError(String imageUrl, String loadType) {

					}
				});
			} else {
				viewHolder.imgView.setImageBitmap(bitmap);
			}
		}
		// Set on every bind; this also stores the holder on a freshly inflated view.
		convertView.setTag(viewHolder);
		return convertView;
	}

	private static class ViewHolder {
		ImageView imgView;
	}
}
