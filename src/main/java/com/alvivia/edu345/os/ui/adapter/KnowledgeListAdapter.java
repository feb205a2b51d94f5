/*
 * Binds a list of Article entries to rows that show the delivery date, title, like and comment
 * counts, and an optional thumbnail. getView reuses rows through an ArticleViewHolder kept in the
 * row's tag. For the picture, setPhoto resolves the path against an upload host read from the
 * stored user at construction, puts a default image in place, and then either shows a cached
 * bitmap or starts an async load. The shared imageLoadListener finishes those loads by searching
 * the owning ListView for the view tagged with the resolved URL, so only a row still showing that
 * URL is updated. changeDataSources appends or replaces data and redraws.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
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
import com.alvivia.edu345.os.entity.Article;
import com.alvivia.edu345.os.entity.FileBean;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.ui.viewholder.ArticleViewHolder;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;

import java.util.List;

public class KnowledgeListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private AsyncImageLoader mImageLoader;
    private List<Article> mList;
    /**
     * Searched by the load callbacks for the ImageView whose tag equals a finished URL.
     */
    private ListView mListView;
    /**
     * Host put in front of non-header picture paths in setPhoto. It is taken once from the stored
     * user's uploadUrl, with a fixed fallback when no user is stored.
     */
    private String mImgPathHost;

    public KnowledgeListAdapter(Context context, List<Article> list,
                                ListView listView) {
        mContext = context;
        UserEntity entity = PreferencesUtil.getUserEntity(context);
        mImgPathHost = entity != null ? entity.uploadUrl : "http://app.example:345";
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = list;
        mListView = listView;
        mImageLoader = new AsyncImageLoader(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        if (mList != null && !mList.isEmpty())
            return mList.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {

        // Only a null or empty list yields null; an out-of-range position still throws from
        // List.get.
        if (mList != null && !mList.isEmpty())
            return mList.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<Article> getAdapterData() {
        return mList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArticleViewHolder viewHolder = null;
        // A recycled row already carries its holder in the tag set at the end of the earlier call.
        if (convertView != null) {
            viewHolder = (ArticleViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.knowledge_item, parent,
                    false);
            viewHolder = new ArticleViewHolder();

            viewHolder.tvDelivertTime = (TextView) convertView
                    .findViewById(R.id.tv_deliverytime);
            viewHolder.tvArticleTitle = (TextView) convertView
                    .findViewById(R.id.tv_article_title);
            viewHolder.tvLikeNum = (TextView) convertView
                    .findViewById(R.id.tv_support_num);
            viewHolder.tvCommmentsNum = (TextView) convertView
                    .findViewById(R.id.tv_comments_num);
            viewHolder.imgSignle = (ImageView) convertView
                    .findViewById(R.id.img_signle);
        }

        Article article = mList.get(position);
        if (article != null) {
            String formatDate = DateUtils.formatToSortDate(mContext, article.itemLastDate);
            viewHolder.tvDelivertTime.setText(formatDate);
            viewHolder.tvArticleTitle.setText(article.itemName);
            viewHolder.tvLikeNum.setText(article.itemLikesCount_r);
            viewHolder.tvCommmentsNum.setText(article.itemCommentsCount_r);
            viewHolder.articleId = article.itemID;
            FileBean fileBean = new FileBean();
            // The same path goes into both fields; only gres_miniurl is read afterwards.
            fileBean.gres_miniurl = article.itemFirstPicture_r;
            fileBean.gres_local = article.itemFirstPicture_r;
            // A row without a first picture hides the image view, so a recycled row does not keep
            // another article's thumbnail.
            if (StringHelper.isEmpty(fileBean.gres_miniurl)) {
                UI.hideView(viewHolder.imgSignle);
            } else {
                UI.showView(viewHolder.imgSignle);
                setPhoto(viewHolder.imgSignle, fileBean.gres_miniurl, R.mipmap.default_annex_image, ".attachment");

            }
        }

        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Header pictures (dirName ".header") use the URL as disposeImg returns it; any other dirName
     * is resolved against mImgPathHost. The view first gets the default resource and a tag equal
     * to the resolved URL. A cache hit replaces the default at once; otherwise the loader is
     * asked, and imageLoadListener later finds the view by that tag. With an empty url nothing is
     * loaded and the default stays.
     */
    public void setPhoto(ImageView view, String url, int defaultPhotoRes, String dirName) {
        StringHelper.disposeImg(url);
        String headUrl = "";
        if (dirName.equals(".header")) {
            headUrl = StringHelper.disposeImg(url);
        } else {
            headUrl = StringHelper.disposeImg(mImgPathHost, url);
        }
        view.setImageResource(defaultPhotoRes);
        // The tag must be set before loading starts, because the callback finds the view only
        // through findViewWithTag on this value. A recycled view is retagged, so a late result for
        // its old URL finds no view.
        view.setTag(headUrl);
        if (!TextUtils.isEmpty(url)) {
            Bitmap bm = mImageLoader.getBitmapFromCache(headUrl, dirName);
            if (bm == null) {
                mImageLoader.loadImage(dirName, headUrl, imageLoadListener);
            } else {
                view.setImageBitmap(bm);
            }
        }

    }

    /**
     * When the bitmap is null or the load fails, both callbacks fall back to the attachment
     * default for ".attachment" loads and to the head default for anything else.
     */
    AsyncImageLoader.OnImageLoadListener imageLoadListener = new AsyncImageLoader.OnImageLoadListener() {

        @Override
        public void onImageLoad(String imageUrl, Bitmap bm, String dirName) {
            View view = mListView.findViewWithTag(imageUrl);
            if (view != null) {
                ImageView iv = (ImageView) view;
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
        public void onError(String imageUrl, String loadType) {
            View view = mListView.findViewWithTag(imageUrl);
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

    /**
     * When the adapter holds rows, a refresh clears them before appending; otherwise the new rows
     * go after the old ones. When it holds no rows, it adopts the caller's list object itself, so
     * later appends change that list. E.g. 10 rows plus 5 new with isOnRefresh false gives 15.
     */
    public void changeDataSources(List<Article> list, boolean isOnRefresh) {
        if (mList != null && !mList.isEmpty()) {
            if (isOnRefresh) {
                mList.clear();
            }
            if (list != null && !list.isEmpty()) {
                mList.addAll(list);
            }
        } else {
            mList = list;
        }
        notifyDataSetChanged();
    }

}
