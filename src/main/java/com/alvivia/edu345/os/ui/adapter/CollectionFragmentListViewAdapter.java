/*
 * Binds favorite entries to list rows, choosing between two row layouts: an entry whose itemKind
 * equals ARTICLE_FLAG gets the article layout (type 1), and any other entry gets the question
 * layout (type 0). Each image goes through setPhoto, which shows a placeholder, tags the ImageView
 * with the resolved URL, and then uses either a cached bitmap or an AsyncImageLoader request. That
 * request's shared listener finds the view again by that tag in mListView. Tapping an image starts
 * PhotoBrowser with FileBeans in a Bundle keyed by index. changeSourceData replaces or extends the
 * backing list and then notifies the list.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.entity.FavoriteEntity;
import com.alvivia.edu345.os.entity.FileBean;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.ui.PhotoBrowser;
import com.alvivia.edu345.os.ui.control.CustomListView;
import com.alvivia.edu345.os.ui.control.ExpandGridView;
import com.alvivia.edu345.os.ui.viewholder.ArticleViewHolder;
import com.alvivia.edu345.os.ui.viewholder.QuestionViewHolder;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;

import java.util.ArrayList;
import java.util.List;

public class CollectionFragmentListViewAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<FavoriteEntity> mList;
	/**
	 * Used only to find an ImageView by its URL tag when an asynchronous load finishes.
	 */
	private CustomListView mListView;
	/**
	 * Upload base URL of the stored user, or empty when there is none; setPhoto joins it to every
	 * non-".header" image URL.
	 */
	private String mImgPathHost;
	/**
	 * Prepended to each question body; the first two characters are highlighted in getView.
	 */
	private static String ANSWER = "问：";
	private final static String ARTICLE_FLAG = "100";
	public AsyncImageLoader mImageLoader;

	// 异步加载图片监听对象
	AsyncImageLoader.OnImageLoadListener imageLoadListener = new AsyncImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(String imageUrl, Bitmap bm, String dirName) {
			View view = mListView.findViewWithTag(imageUrl);
			if (view != null) {
				ImageView iv = (ImageView) view;
				// A null bitmap falls back to a placeholder chosen by directory name:
				// ".attachment" gets the annex image, and any other name gets the head image.
				if (bm == null) {
					if (".attachment".equals(dirName)) {
						iv.setImageResource(R.mipmap.default_annex_image); // 附件
					} else {
						iv.setImageResource(R.mipmap.default_head_image); // 头像
					}
				} else {
					iv.setImageBitmap(bm);
				}
			}
		}

		@Override
		public void onError(String imageUrl, String loadType) {
			View view = mListView.findViewWithTag(imageUrl);
			if (view != null) {
				ImageView iv = (ImageView) view;
				if (".attachment".equals(loadType)) {
					iv.setImageResource(R.mipmap.default_annex_image); // 附件
				} else {
					iv.setImageResource(R.mipmap.default_head_image); // 头像
				}
			}
		}
	};

	public CollectionFragmentListViewAdapter(Context context, List<FavoriteEntity> list, CustomListView listView) {
		mContext = context;
		UserEntity userEntity = PreferencesUtil.getUserEntity(context);
		if (userEntity == null) {
			mImgPathHost = "";
		} else {
			mImgPathHost = userEntity.uploadUrl;
		}
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = list;
		mListView = listView;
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
		// With a non-empty list the position is not range-checked here.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		FavoriteEntity item = (FavoriteEntity) getItem(position);
		String type = item.itemKind;
		// Example: itemKind "100" gives 1 (article), while any other value, including null, gives
		// 0 (question).
		return ARTICLE_FLAG.equals(type) ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, so ListView keeps a separate recycle
		// pool per layout and the getTag casts below always meet the matching holder type.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stays null when a view is reused; the method returns convertView, which holds either the
		// reused view or the freshly inflated one.
		View view = null;
		int type = getItemViewType(position);

		switch (type) {
		case 0: // question
			QuestionViewHolder qViewHolder = null;
			if (convertView != null) {
				qViewHolder = (QuestionViewHolder) convertView.getTag();
			} else {
				view = mInflater.inflate(R.layout.collection_question_list_listview_item, parent, false);
				qViewHolder = new QuestionViewHolder();
				qViewHolder.tvArticleTitle = (TextView) view.findViewById(R.id.tv_article_title);
				qViewHolder.tvPublishTime = (TextView) view.findViewById(R.id.tv_publish_time);
				qViewHolder.imgSignle = (ImageView) view.findViewById(R.id.img_signle);
				qViewHolder.imgGridView = (ExpandGridView) view.findViewById(R.id.gv_imgs);
				qViewHolder.frameGv = (FrameLayout) view.findViewById(R.id.frame_gv_imgs);
				// Attached once, at inflation. It reads the image list from the tapped cell's
				// holder, so it serves whatever data the recycled row shows now. Example: three
				// images with the third tapped gives keys "0", "1", "2" and image_index 2.
				qViewHolder.imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						GridViewImageAdapter.ViewImageHolder mViewImageHolder = (GridViewImageAdapter.ViewImageHolder) view.getTag();
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						int index = 0;
						for (FileBean bean : mViewImageHolder.list) {
							bundle.putSerializable("" + index++, bean);
						}
						intent.putExtra("image_index", position);
						intent.putExtra("_data", bundle);
						// Lets startActivity work when mContext is not an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setClass(mContext, PhotoBrowser.class);
						mContext.startActivity(intent);
					}
				});
				convertView = view;
				convertView.setTag(qViewHolder);
			}
			FavoriteEntity question = mList.get(position);
			if (question != null) {
				String formateTime = DateUtils.formatToSortDate(mContext, question.itemLastDate);
				qViewHolder.tvPublishTime.setText(formateTime);
				// The highlight range 0 to 2 covers exactly the two-character ANSWER prefix and
				// tints it with main_color.
				SpannableStringBuilder spannableStr = StringHelper.highlight(mContext, 0, 2, ANSWER + question.itemBody, R.color.main_color);
				qViewHolder.tvArticleTitle.setText(spannableStr);
				qViewHolder.questionId = question.itemID;

				// Rebuilt from itemRes on every bind, keeping the same order; a null or empty
				// itemRes leaves it empty.
				question.fileBeanList = new ArrayList<FileBean>();
				if (question.itemRes != null && question.itemRes.length > 0) {
					for (int i = 0; i < question.itemRes.length; i++) {
						question.fileBeanList.add(question.itemRes[i]);
					}
				}

				List<FileBean> fileBeanList = question.fileBeanList;
				// With no images the image views are hidden and the switch ends here.
				if (fileBeanList == null || fileBeanList.size() == 0) {
					UI.hideView(qViewHolder.imgSignle);
					UI.hideView(qViewHolder.frameGv);
					break;
				}
				// One image uses the single ImageView inside the frame. Two or more images switch
				// to the grid, which gets a new GridViewImageAdapter on each bind.
				if (fileBeanList.size() == 1) {
					UI.showView(qViewHolder.frameGv);
					UI.showView(qViewHolder.imgSignle);
					UI.hideView(qViewHolder.imgGridView);
					setPhoto(qViewHolder.imgSignle, fileBeanList.get(0).gres_miniurl, R.mipmap.default_annex_image, ".attachment");
				} else if (fileBeanList.size() > 1) {
					UI.showView(qViewHolder.frameGv);
					UI.showView(qViewHolder.imgGridView);
					UI.hideView(qViewHolder.imgSignle);
					GridViewImageAdapter gridAdapter = new GridViewImageAdapter(mContext, fileBeanList, qViewHolder.imgGridView);
					qViewHolder.imgGridView.setAdapter(gridAdapter);
				}
			}
			break;
		case 1:
			// 文章收藏信息
			ArticleViewHolder aViewHolder = null;
			if (convertView != null) {
				aViewHolder = (ArticleViewHolder) convertView.getTag();
			} else {
				view = mInflater.inflate(R.layout.collection_article_listview_item, parent, false);
				aViewHolder = new ArticleViewHolder();
				aViewHolder.headPhotoImageView = (ImageView) view.findViewById(R.id.img_header);
				aViewHolder.tvName = (TextView) view.findViewById(R.id.tv_author_name);
				aViewHolder.tvDelivertTime = (TextView) view.findViewById(R.id.tv_deliverytime);
				aViewHolder.tvArticleTitle = (TextView) view.findViewById(R.id.tv_article_title);
				aViewHolder.imgSignle = (ImageView) view.findViewById(R.id.img_signle);
				convertView = view;
				convertView.setTag(aViewHolder);
			}
			final FavoriteEntity article = mList.get(position);
			if (article != null) {
				// Loaded as ".header", so the author photo URL is resolved without mImgPathHost.
				setPhoto(aViewHolder.headPhotoImageView, article.itemOwnPhoto, R.mipmap.default_head_image, ".header");
				aViewHolder.tvName.setText(article.itemOwnName);
				String formateTime = DateUtils.formatToSortDate(mContext, article.itemLastDate);
				aViewHolder.tvDelivertTime.setText(formateTime);
				aViewHolder.tvArticleTitle.setText(article.itemName);
				aViewHolder.articleId = article.itemID;

				article.fileBeanList = new ArrayList<FileBean>();
				if (article.itemRes != null && article.itemRes.length > 0) {
					for (int i = 0; i < article.itemRes.length; i++) {
						article.fileBeanList.add(article.itemRes[i]);
					}
				}

				final List<FileBean> photoEntityList = article.fileBeanList;
				// Only the first resource is shown. It is also hidden when that resource has no
				// mini URL.
				if (photoEntityList == null || photoEntityList.isEmpty() || photoEntityList.get(0).gres_miniurl == null) {
					UI.hideView(aViewHolder.imgSignle);
				} else {
					UI.showView(aViewHolder.imgSignle);
					setPhoto(aViewHolder.imgSignle, photoEntityList.get(0).gres_miniurl, R.mipmap.default_annex_image, ".attachment");
					// Replaced on every bind, and it captures this bind's list. It opens
					// PhotoBrowser with just the first image under key "0" and index 0.
					aViewHolder.imgSignle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("0", photoEntityList.get(0));
							intent.putExtra("image_index", 0);
							intent.putExtra("_data", bundle);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setClass(mContext, PhotoBrowser.class);
							mContext.startActivity(intent);
						}
					});
				}
			}
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * 设置显示图片
	 * 
	 * @param icon
	 *            当前ImageView控件
	 * @param url
	 *            当前图片Url
	 * @param defaultIcon
	 *            默认图片
	 * @param loadType
	 *            加载的类型 .header或.attachment
	 */
	public void setPhoto(ImageView icon, String url, int defaultIcon, String loadType) {
		StringHelper.disposeImg(url);
		String headUrl;
		// A ".header" URL goes through the one-argument disposeImg; any other load type is
		// combined with mImgPathHost. The tag must equal the string given to loadImage, or the
		// callback cannot find the view.
		if (loadType.equals(".header")) {
			headUrl = StringHelper.disposeImg(url);
		} else {
			headUrl = StringHelper.disposeImg(mImgPathHost, url);
		}


		// The placeholder is shown first, so a recycled view does not keep the previous row's
		// image while loading.
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), defaultIcon);
		icon.setImageBitmap(bitmap);
		icon.setTag(headUrl);
		// For a null or empty url only the placeholder stays, though the tag is still set.
		if (!TextUtils.isEmpty(url)) {
			// A cache hit is shown at once; a miss starts a load whose result arrives through
			// imageLoadListener.
			bitmap = mImageLoader.getBitmapFromCache(headUrl, loadType);
			if (bitmap == null) {
				mImageLoader.loadImage(loadType, headUrl, imageLoadListener);
			} else {
				icon.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * 改变adapter数据源
	 * 
	 * @param list
	 *            新数据源
	 * @param isOnRefresh
	 *            是否刷新标志.ture刷新，false加载更多
	 */
	public void changeSourceData(List<FavoriteEntity> list, boolean isOnRefresh) {
		// When the current list is null or empty, the given reference is adopted as is, even if it
		// is null. Otherwise a refresh clears only when new data exists, and then the new data is
		// appended. Example: 10 rows refreshed with 5 leaves 5; a refresh with an empty list keeps
		// the 10; loading 5 more onto 10 gives 15.
		if (mList == null || mList.isEmpty()) {
			mList = list;
		} else {
			if (isOnRefresh) {
				if (list != null && !list.isEmpty()) {
					mList.clear();
				}
			}
			if (list != null && !list.isEmpty()) {
				mList.addAll(list);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 获取适配器数据源
	 * 
	 * @return 当前数据源
	 */
	public List<FavoriteEntity> getAdapterData() {
		// Returns the live backing list, not a copy.
		return mList;
	}
}
