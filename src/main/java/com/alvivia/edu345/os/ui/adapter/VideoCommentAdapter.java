/*
 * Shows video comments with the author's avatar, name, identity label, a short date and the
 * comment text. Tapping the avatar or the name opens the author's page, chosen by the identity
 * tag. Photos go through setPhoto, which resolves the URL and tags the ImageView with it. It then
 * takes the bitmap from the loader's cache, or starts a load whose listener finds the view again
 * by that tag. changeDataSources adopts the first page, or clears on refresh and appends, and then
 * redraws.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.entity.VideoComment;
import com.alvivia.edu345.os.ui.ExpertDetailActivity;
import com.alvivia.edu345.os.ui.UserCenterActivity;
import com.alvivia.edu345.os.ui.viewholder.VideoCommentViewHolder;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.List;

/**
 * 视频评论列表adapter
 * 
 */
public class VideoCommentAdapter extends BaseAdapter {
	private List<VideoComment> mList;
	private LayoutInflater mInflater;
	private Context mContext;
	private ListView mListView;
	private AsyncImageLoader mImageLoader;
	/**
	 * Base host, used only by setPhoto for directories other than .header.
	 */
	private String mImgPathHost;

	public VideoCommentAdapter(Context context, List<VideoComment> list, ListView videoCommentListView) {
		mContext = context;
		// Reads the stored user to choose the image host; with no stored user, a fixed default
		// host is used.
		UserEntity user = PreferencesUtil.getUserEntity(context);
		// 图片域名
		mImgPathHost = user == null ? "http://images.example:345" : user.uploadUrl;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = list;
		mListView = videoCommentListView;
		mImageLoader = new AsyncImageLoader(context);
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
		VideoCommentViewHolder holder;
		if (convertView != null) {
			holder = (VideoCommentViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.video_comment_listview_item, parent, false);
			holder = new VideoCommentViewHolder();

			holder.headPhotoImageView = (ImageView) convertView.findViewById(R.id.img_header);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_author_name);
			holder.tvIdentity = (TextView) convertView.findViewById(R.id.tv_identity);
			holder.tvDelivertTime = (TextView) convertView.findViewById(R.id.tv_deliverytime);
			holder.tvArticleTitle = (TextView) convertView.findViewById(R.id.tv_article_title);
		}
		final VideoComment comment = mList.get(position);
		if (comment == null) {
			return null;
		}

		// 设置头像
		setPhoto(holder.headPhotoImageView, comment.itemBlogUserPhoto_r, R.mipmap.default_head_image, ".header");
		// A new listener is made on each bind and captures this row's comment, so a reused view
		// opens the author now shown, not an earlier one.
		holder.headPhotoImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An expert opens ExpertDetailActivity. Anyone else opens UserCenterActivity with
				// "_type" 1. Both receive the author's itemBlogUserID as "_item_id".
				Intent intent = new Intent();
				// 根据身份不同跳转
				if (DataTypeEnum.Identity.EXPERT.getName().equals(comment.itemIdentifytags_r)) {
					// 专家
					intent.setClass(mContext, ExpertDetailActivity.class);
				} else {
					// 非专家
					intent.putExtra("_type", 1);
					intent.setClass(mContext, UserCenterActivity.class);
				}

				intent.putExtra("_item_id", comment.itemBlogUserID);
				mContext.startActivity(intent);
			}
		});

		// 设置名称
		if (comment.itemBlogUserName == null) {
			// A missing author name shows the unknown_author string instead of empty text.
			String unknownAuther = mContext.getResources().getString(R.string.unknown_author);
			holder.tvName.setText(unknownAuther);
		} else {
			holder.tvName.setText(comment.itemBlogUserName);
		}

		// Routes exactly as the avatar click does.
		holder.tvName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// 根据身份不同跳转
				if (DataTypeEnum.Identity.EXPERT.getName().equals(comment.itemIdentifytags_r)) {
					// 专家
					intent.setClass(mContext, ExpertDetailActivity.class);
				} else {
					// 非专家
					intent.putExtra("_type", 1);
					intent.setClass(mContext, UserCenterActivity.class);
				}

				intent.putExtra("_item_id", comment.itemBlogUserID);
				mContext.startActivity(intent);
			}
		});
		// 设置身份
		if (DataTypeEnum.Identity.TEACHER.getName().equals(comment.itemIdentifytags_r)) {
			holder.tvIdentity.setText(R.string.teacher);
		} else if (DataTypeEnum.Identity.PARENT.getName().equals(comment.itemIdentifytags_r)) {
			holder.tvIdentity.setText(R.string.parents);
		} else if (DataTypeEnum.Identity.EXPERT.getName().equals(comment.itemIdentifytags_r)) {
			holder.tvIdentity.setText(R.string.expert);
		} else {
			// Any other or missing tag clears the label, so a reused row does not keep an old
			// identity.
			holder.tvIdentity.setText("");
		}

		// 设置时间
		String date = DateUtils.formatToSortDate(mContext, comment.itemBlogDate);
		holder.tvDelivertTime.setText(date);
		// 内容
		holder.tvArticleTitle.setText(comment.itemBlogName);
		// The processed URL rebinds the avatar through setPhoto, and its tag replaces the one set
		// earlier in this method.
		String photoStr = StringHelper.disposeImg(comment.itemBlogUserPhoto_r);

		if (photoStr != null) {
			setPhoto(holder.headPhotoImageView, photoStr, R.mipmap.default_head_image, ".header");
		}

		convertView.setTag(holder);

		return convertView;
	}

	public void changeDataSources(List<VideoComment> list, boolean isOnRefresh) {
		// An empty adapter adopts the caller's list object. After that, pages are copied in, and a
		// null or empty page only matters when isOnRefresh clears the list.
		if (mList == null || mList.isEmpty()) {
			mList = list;
		} else {
			if (isOnRefresh) {
				mList.clear();
			}
			if (list != null && !list.isEmpty()) {
				mList.addAll(list);
			}
		}

		notifyDataSetChanged();
	}

	AsyncImageLoader.OnImageLoadListener imageLoadListener = new AsyncImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(String url, Bitmap bm, String dirName) {
			// The lookup uses the URL tag that setPhoto set; a null result means no visible row
			// shows that URL now.
			View view = mListView.findViewWithTag(url);

			if (view != null) {
				ImageView iv = (ImageView) view;
				// A load that returns no bitmap falls back to the default for its directory: the
				// annex image for .attachment, and the head image for everything else.
				if (bm == null) {
					if (".attachment".equals(dirName)) {
						iv.setImageResource(R.mipmap.default_annex_image);
					} else {
						iv.setImageResource(R.mipmap.default_head_image);
					}
				} else {
					iv.setImageBitmap(bm);
				}
			}
		}

		@Override
		public void onError(String url, String loadType) {
			// An error restores the same per-directory default as an empty result.
			View view = mListView.findViewWithTag(url);
			if (view != null) {
				ImageView iv = (ImageView) view;
				if (".attachment".equals(loadType)) {
					iv.setImageResource(R.mipmap.default_annex_image);
				} else {
					iv.setImageResource(R.mipmap.default_head_image);
				}
			}

		}
	};

	public void setPhoto(ImageView iv, String photoUrl, int defId, String dirName) {
		String url = StringHelper.disposeImg(photoUrl);
		// A .header photo resolves from the photo string alone, while any other directory joins
		// the string with mImgPathHost.
		if (dirName.equals(".header")) {
			url = StringHelper.disposeImg(photoUrl);
		} else {
			url = StringHelper.disposeImg(this.mImgPathHost, photoUrl);
		}
		// The default goes on first and the tag second, so a reused view shows no stale picture
		// and only a load for this URL can replace it.
		iv.setImageResource(defId);
		iv.setTag(url);

		// The check is on the raw argument, so an empty photo leaves the default image and starts
		// no load.
		if (!TextUtils.isEmpty(photoUrl)) {
			Bitmap b = mImageLoader.getBitmapFromCache(url, dirName);
			if (b == null) {
				mImageLoader.loadImage(dirName, url, imageLoadListener);
			} else {
				iv.setImageBitmap(b);
			}
		}
	}
}
