package com.alvivia.edu345.os.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.entity.ImageItem;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.UI;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地图片多选grid的adapter. A tap on a cell selects or unselects it; at most 9 images count in
 * all, those chosen before opening the picker included. Going past 9 posts what == 0 to the handler.
 */
public class ImageGridAdapter extends BaseAdapter {

	private static final int MAX_COUNT = 9;

	private LayoutInflater mInflater;
	private List<ImageItem> mList;
	private Handler mHandler;
	private AsyncImageLoader mImageLoader;
	private TextCallback mTextCallback;

	/** Images chosen before the picker opened. */
	private int mSelectCount;

	/** imagePath -> imagePath of the images selected here, in the order chosen. */
	private Map<String, String> mSelectionMap = new LinkedHashMap<String, String>();

	public ImageGridAdapter(Activity activity, List<ImageItem> list, Handler handler) {
		mInflater = LayoutInflater.from(activity);
		mList = list;
		mHandler = handler;
		mImageLoader = new AsyncImageLoader(activity);
	}

	public void setSelectCount(int count) {
		mSelectCount = count;
	}

	public void setTextCallback(TextCallback callback) {
		mTextCallback = callback;
	}

	public Map<String, String> getSelectionItem() {
		return mSelectionMap;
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
		final Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.image_grid_item, parent, false);
			holder = new Holder();
			holder.imgView = (ImageView) convertView.findViewById(R.id.img_item);
			holder.imgSelected = (ImageView) convertView.findViewById(R.id.isselected);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ImageItem item = mList.get(position);
		showImage(holder.imgView, item.thumbnailPath != null ? item.thumbnailPath : item.imagePath);
		showSelected(holder, item.isSelected);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.isSelected) {
					item.isSelected = false;
					mSelectionMap.remove(item.imagePath);
				} else if (mSelectCount + mSelectionMap.size() >= MAX_COUNT) {
					mHandler.sendEmptyMessage(0);
					return;
				} else {
					item.isSelected = true;
					mSelectionMap.put(item.imagePath, item.imagePath);
				}
				showSelected(holder, item.isSelected);
				if (mTextCallback != null) {
					mTextCallback.onListen(mSelectCount + mSelectionMap.size());
				}
			}
		});
		return convertView;
	}

	private void showSelected(Holder holder, boolean selected) {
		if (selected) {
			UI.showView(holder.imgSelected);
		} else {
			UI.hideView(holder.imgSelected);
		}
	}

	private void showImage(ImageView imgView, String path) {
		imgView.setImageResource(R.mipmap.default_annex_image);
		// The path is the tag the load callback looks for, so a recycled cell ignores late results.
		imgView.setTag(path);
		Bitmap bitmap = mImageLoader.getBitmapFromCache(path, ".attachment");
		if (bitmap != null) {
			imgView.setImageBitmap(bitmap);
			return;
		}
		final View root = imgView;
		mImageLoader.loadImage(".attachment", path, new AsyncImageLoader.OnImageLoadListener() {
			@Override
			public void onImageLoad(String imageUrl, Bitmap bm, String loadType) {
				if (bm != null && imageUrl.equals(root.getTag())) {
					((ImageView) root).setImageBitmap(bm);
				}
			}

			@Override
			public void onError(String imageUrl, String loadType) {
			}
		});
	}

	private static class Holder {
		ImageView imgView;
		ImageView imgSelected;
	}

	public interface TextCallback {
		void onListen(int count);
	}
}
