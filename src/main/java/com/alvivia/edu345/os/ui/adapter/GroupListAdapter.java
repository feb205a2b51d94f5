/*
 * Binds rows of a group cursor to list items that show a name, a member count and a group picture.
 * newView inflates the row and stores a ViewHolder as its tag, and bindView reads that holder back
 * to fill it from the current cursor row. Pictures are looked up in the loader's cache under
 * ".message". On a miss an async load starts, and the shared listener later finds the target
 * ImageView in the ListView by the path it was tagged with.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

/**
 * 我的群组list
 */
public class GroupListAdapter extends CursorAdapter {

	private LayoutInflater mInflater;
	/**
	 * Host given to StringHelper.disposeImg with a remote group_photo value. It comes from the
	 * stored user's uploadUrl, or from the fixed default host when no user is stored.
	 */
	private String mImagePathHost;
	private ListView mListView;
	private AsyncImageLoader mImageLoader;

	public GroupListAdapter(Context context, Cursor c, ListView listView) {
		// Passing true asks CursorAdapter to watch the cursor and requery it when its content
		// changes.
		super(context, c, true);
		UserEntity entity = PreferencesUtil.getUserEntity(context);
		if (entity == null) {
			mImagePathHost = "http://app.example:345";
		} else {
			mImagePathHost = entity.uploadUrl;
		}
		mListView = listView;
		mInflater = LayoutInflater.from(context);
		mImageLoader = new AsyncImageLoader(context);
	}

	@Override
	public void bindView(View convertView, Context context, Cursor cursor) {
		// newView always sets this tag, so the cast holds for any view this adapter created.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		holder.groupId = cursor.getString(cursor.getColumnIndex("group_id"));
		String name = cursor.getString(cursor.getColumnIndex("group_name"));
		// When StringHelper.isEmpty reports the name as empty, the group_alias column is shown
		// instead.
		if (StringHelper.isEmpty(name)) {
			name = cursor.getString(cursor.getColumnIndex("group_alias"));
		}
		holder.tvName.setText(name);

		// The count is wrapped in parentheses, so a value of 12 is shown as "(12)".
		holder.tvCount.setText("("
				+ cursor.getString(cursor.getColumnIndex("group_memberscount")) + ")");
		String imgPath = cursor.getString(cursor.getColumnIndex("group_local_img"));

		// A local picture path takes precedence; only when it is empty is the remote group_photo
		// resolved against mImagePathHost.
		if (TextUtils.isEmpty(imgPath)) {
			imgPath = cursor.getString(cursor.getColumnIndex("group_photo"));
			imgPath = StringHelper.disposeImg(mImagePathHost, imgPath);
		}
		// The tag is set before any load so onImageLoad can find this view. A recycled row carries
		// its new path, so a late result for the old path no longer matches it.
		holder.imgView.setTag(imgPath);
		if (TextUtils.isEmpty(imgPath)) {
			holder.imgView.setImageResource(R.mipmap.group);
		} else {
			holder.imgView.setImageResource(R.mipmap.group);
			// Resets the recycled row to the placeholder before the cache lookup, so it never
			// keeps the previous group's picture.
			Bitmap bm = mImageLoader.getBitmapFromCache(imgPath, ".message");
			if (bm == null) {
				mImageLoader.loadImage(".message", imgPath, mLoadListener);
			} else {
				holder.imgView.setImageBitmap(bm);
			}
		}
	}

	/**
	 * One listener serves every row and reaches views only through the tag lookup. A null bitmap
	 * or an error leaves the placeholder in place.
	 */
	private AsyncImageLoader.OnImageLoadListener mLoadListener = new AsyncImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(String imageUrl, Bitmap bm, String loadType) {
			if (bm != null) {
				View view = mListView.findViewWithTag(imageUrl);
				if (view != null && view instanceof ImageView) {
					ImageView img = (ImageView) view;
					img.setImageBitmap(bm);
				}
			}
		}

		@Override
		public void onError(String imageUrl, String loadType) {

		}

	};

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		View convertView = null;
		convertView = mInflater.inflate(R.layout.group_list_item, parent, false);
		viewHolder.imgView = (ImageView) convertView
				.findViewById(R.id.img_group);
		viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
		viewHolder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
		convertView.setTag(viewHolder);
		return convertView;
	}

	public static class ViewHolder {
		/** 群头像 */
		ImageView imgView;
		TextView tvCount;
		public TextView tvName;

		/** 群组id */
		public String groupId;
	}
}
