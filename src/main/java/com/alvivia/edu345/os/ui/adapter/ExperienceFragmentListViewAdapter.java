/*
 * Feeds ArticleExperience posts into CustomListView rows showing the author avatar, name, short
 * date, body text, a grid of attached images and a link to the source article. Avatars load
 * through AsyncImageLoader, and each ImageView is tagged with its resolved URI. When a load
 * finishes, the shared listener finds the view by that tag, so a row recycled for another post
 * does not receive the old picture. Tapping a grid image opens PhotoBrowser; tapping the title or
 * link icon opens ArticleDetailActivity. mList is the caller's list and is changed in place.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import com.alvivia.edu345.os.entity.ArticleExperience;
import com.alvivia.edu345.os.entity.FileBean;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.ui.ArticleDetailActivity;
import com.alvivia.edu345.os.ui.PhotoBrowser;
import com.alvivia.edu345.os.ui.control.CustomListView;
import com.alvivia.edu345.os.ui.control.ExpandGridView;
import com.alvivia.edu345.os.ui.viewholder.ArticleViewHolder;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;

import java.util.List;

/**
 * 经验Fragment listView的Adapter
 */
public class ExperienceFragmentListViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ArticleExperience> mList;
    private AsyncImageLoader mImageLoader;
    private String mImgPathHost;
    private CustomListView mListView;

    private Context mContext;

    public ExperienceFragmentListViewAdapter(Context context, List<ArticleExperience> data, CustomListView listView) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        UserEntity loginUser = PreferencesUtil.getUserEntity(context);
        // Host used to build non-header image URIs; it is empty when no user is stored.
        mImgPathHost = loginUser == null ? "" : loginUser.uploadUrl;
        mList = data;
        mListView = listView;
        mImageLoader = new AsyncImageLoader(context);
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

        ArticleViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (ArticleViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.experience_fragment_listview_item, parent, false);
            viewHolder = new ArticleViewHolder();
            viewHolder.headPhotoImageView = (ImageView) convertView.findViewById(R.id.img_header);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_author_name);
            viewHolder.tvDelivertTime = (TextView) convertView.findViewById(R.id.tv_publish_time);
            viewHolder.tvExperienceContent = (TextView) convertView.findViewById(R.id.tv_experience_content);

            viewHolder.frameGv = (FrameLayout) convertView.findViewById(R.id.frame_gv_imgs);
            viewHolder.imgGridView = (ExpandGridView) convertView.findViewById(R.id.gv_imgs);
            // Attached once per inflated row. It reads the file list from the tapped cell's
            // holder, so it always follows whichever grid adapter is currently bound.
            viewHolder.imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GridViewImageAdapter.ViewImageHolder viewHolder = (GridViewImageAdapter.ViewImageHolder) view.getTag();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    int i = 0;
                    for (FileBean fileBean : viewHolder.list) {
                        // Files are keyed by their position as text. Three files give the keys
                        // "0", "1" and "2", and image_index carries the tapped position.
                        bundle.putSerializable("" + i, fileBean);
                        i++;
                    }
                    intent.putExtra("image_index", position);
                    intent.putExtra("_data", bundle);
                    // Needed because mContext may not be an Activity, and starting an activity
                    // from a non-Activity context requires a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(mContext, PhotoBrowser.class);
                    mContext.startActivity(intent);
                }
            });
            viewHolder.tvArticleTitle = (TextView) convertView.findViewById(R.id.tv_article_title);
            viewHolder.imgLink = (ImageView) convertView.findViewById(R.id.img_link);

        }

        ArticleExperience articleExperience = (ArticleExperience) getItem(position);

        // getItem returns null only for an empty list, in which case the row keeps its previous
        // contents.
        if (articleExperience != null) {
            setPhoto(viewHolder.headPhotoImageView, articleExperience.itemPhoto_r, R.mipmap.default_head_image, ".header");
            viewHolder.tvName.setText(articleExperience.itemOwnName_r);
            String formateTime = DateUtils.formatToSortDate(mContext, articleExperience.itemLastDate);
            viewHolder.tvDelivertTime.setText(formateTime);
            viewHolder.tvExperienceContent.setText(articleExperience.itemBody);

            List<FileBean> beans = articleExperience.getFileBeans();
            UI.showView(viewHolder.frameGv);
            UI.showView(viewHolder.imgGridView);
            // A new grid adapter is built on every bind, so a reused row never keeps the previous
            // post's images.
            GridViewImageAdapter adapter = new GridViewImageAdapter(mContext, beans, viewHolder.imgGridView);
            viewHolder.imgGridView.setAdapter(adapter);

            viewHolder.tvArticleTitle.setText(articleExperience.itemArticleTitle_r);
            viewHolder.tvArticleTitle.setTextColor(mContext.getResources().getColor(R.color.main_color));
            // The article id travels in the view's tag, and the click handler reads it back from
            // there rather than capturing the position.
            viewHolder.tvArticleTitle.setTag(articleExperience.itemArticle);
            viewHolder.tvArticleTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String articleId = (String) v.getTag();
                    Intent intent = new Intent(mContext, ArticleDetailActivity.class);
                    intent.putExtra("_item_id", articleId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
            viewHolder.imgLink.setBackgroundResource(R.mipmap.link_main_color);
            viewHolder.imgLink.setTag(articleExperience.itemArticle);
            viewHolder.imgLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String articleId = (String) v.getTag();
                    Intent intent = new Intent(mContext, ArticleDetailActivity.class);
                    intent.putExtra("_item_id", articleId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });

        }

        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Header images resolve the URL alone; any other dirName is resolved against mImgPathHost. The
     * default image is shown and the tag set before any load starts, so the async callback can
     * find this view. An empty URL keeps the default. A cache hit is shown at once, and a miss
     * starts a background load.
     */
    public void setPhoto(ImageView view, String imgUrl, int defRes, String dirName) {
        StringHelper.disposeImg(imgUrl);
        String uri;
        if (dirName.equals(".header")) {
            uri = StringHelper.disposeImg(imgUrl);
        } else {
            uri = StringHelper.disposeImg(mImgPathHost, imgUrl);
        }

        Bitmap defaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), defRes);
        view.setImageBitmap(defaultBitmap);
        view.setTag(uri);
        if (!TextUtils.isEmpty(imgUrl)) {
            Bitmap bitmap = mImageLoader.getBitmapFromCache(uri, dirName);
            if (bitmap == null) {
                mImageLoader.loadImage(dirName, uri, imageLoadListener);
            } else {
                view.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * One listener serves every row. A null lookup means the view has since been retagged for
     * another URI or is no longer attached.
     */
    AsyncImageLoader.OnImageLoadListener imageLoadListener = new AsyncImageLoader.OnImageLoadListener() {
        @Override
        public void onImageLoad(String uri, Bitmap bitmap, String dirName) {
            View view = mListView.findViewWithTag(uri);

            if (view != null) {
                ImageView imageView = (ImageView) view;
                if (bitmap == null) {
                    // A null bitmap falls back by folder: ".attachment" gets the annex placeholder
                    // and anything else gets the head placeholder.
                    if (".attachment".equals(dirName)) {
                        imageView.setImageResource(R.mipmap.default_annex_image);
                    } else {
                        imageView.setImageResource(R.mipmap.default_head_image);
                    }

                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        @Override
        public void onError(String uri, String loadType) {
            // Failures use the same folder-based placeholder as a null bitmap.
            View view = mListView.findViewWithTag(uri);

            if (view != null) {
                ImageView imageView = (ImageView) view;
                if (".attachment".equals(loadType)) {
                    imageView.setImageResource(R.mipmap.default_annex_image);
                } else {
                    imageView.setImageResource(R.mipmap.default_head_image);
                }
            }
        }
    };

    /**
     * 加载更多
     *
     * @param list
     */
    public void LoadMoreData(List<ArticleExperience> list) {
        // Appends without notifying, so the caller must call notifyDataSetChanged. mList must not
        // be null.
        mList.addAll(list);
    }


    /**
     * 刷新Adapter数据
     *
     * @param list
     */
    public void refreshData(List<ArticleExperience> list) {
        // Replaces the contents in place, also without notifying.
        mList.clear();
        mList.addAll(list);
    }

    /**
     * 改变列表的数据源
     * @param list
     * @param onRefresh
     */
    public void changeDataSources(List<ArticleExperience> list, boolean onRefresh) {
        // An empty or null current list is replaced by the given list object itself, even if that
        // is null. Otherwise the new items are appended, after clearing first when onRefresh is
        // set. For example, 10 rows plus 5 new ones give 15, or 5 with onRefresh.
        if (mList == null || mList.isEmpty()) {
            mList = list;
        } else {
            if (onRefresh) {
                mList.clear();
            }

            if (list != null && !list.isEmpty()) {
                mList.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made by the caller show after the next notify.
     */
    public List<ArticleExperience> getAdapterData(){
        return mList;
    }
}
