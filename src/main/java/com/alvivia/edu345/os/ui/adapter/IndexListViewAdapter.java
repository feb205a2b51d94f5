/*
 * Renders Article items as rows showing the author's head picture and name, an identity label, a
 * short date, the title, like and comment counts, and an optional first picture. getView fills an
 * ArticleViewHolder and passes both pictures to setPhoto. setPhoto shows a default, tags the
 * ImageView with the resolved address, and uses either the cache or an async load.
 * imageLoadListener then finds the view by that tag within the ListView. Tapping the head picture
 * or the name opens the author's page. changeDataSources appends pages of articles or, on refresh,
 * replaces them.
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
import com.alvivia.edu345.os.entity.Article;
import com.alvivia.edu345.os.entity.FileBean;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.ui.ExpertDetailActivity;
import com.alvivia.edu345.os.ui.UserCenterActivity;
import com.alvivia.edu345.os.ui.viewholder.ArticleViewHolder;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;

import java.util.List;

/**
 * <h1>ListView——adapter</h1>
 */
public class IndexListViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Article> mList;
    private ListView mListView;
    private AsyncImageLoader mImageLoader;
    /**
     * Host used to resolve attachment pictures. It comes from the stored user's uploadUrl, or from
     * the fixed default when no user is stored; head pictures do not use it.
     */
    private String mImgPathHost;
    /**
     * Used for date formatting and as the source of every intent started from a row click.
     */
    private Context mContext;

    public IndexListViewAdapter(Context context, List<Article> list,
                                ListView listView) {
        mContext = context;
        UserEntity entity = PreferencesUtil.getUserEntity(mContext);
        if (entity == null) {
            mImgPathHost = "http://app.example:345";
        } else {
            mImgPathHost = entity.uploadUrl;
        }
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = list;
        mListView = listView;
        mImageLoader = new AsyncImageLoader(context);
    }

    public int getCount() {
        // A null or empty list gives zero rows.
        return mList == null || mList.isEmpty() ? 0 : mList.size();
    }

    public Object getItem(int position) {
        return mList == null || mList.isEmpty() ? null : mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取适配器当前数据，以便以后处理
     */
    public List<Article> getAdapterData() {
        // Returns the adapter's own list, so changes made by the caller appear after the next
        // notifyDataSetChanged.
        return mList;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ArticleViewHolder viewHolder;
        if (convertView == null) {// 加载xml文件
            convertView = mInflater.inflate(R.layout.index_listview_item_new,
                    parent, false);
            viewHolder = new ArticleViewHolder();// 创建ViewHolder
            // 初始化ViewHolder
            viewHolder.headPhotoImageView = (ImageView) convertView
                    .findViewById(R.id.img_header);
            viewHolder.tvName = (TextView) convertView
                    .findViewById(R.id.tv_author_name);
            viewHolder.tvIdentity = (TextView) convertView
                    .findViewById(R.id.tv_identity);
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
        } else {
            viewHolder = (ArticleViewHolder) convertView.getTag();
        }
        final Article article = mList.get(position);
        if (article != null) {
            setPhoto(viewHolder.headPhotoImageView, article.itemPhoto_r,
                    R.mipmap.default_head_image, ".header");

            // The listener is replaced on each bind and captures this article, so a recycled row
            // opens the right author.
            viewHolder.headPhotoImageView
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // Experts open ExpertDetailActivity. Any other identity, including
                            // none, opens UserCenterActivity with _type 1. Both intents carry the
                            // owner id as _item_id.
                            if (DataTypeEnum.Identity.EXPERT.getName().equals(article.itemIdentifytags_r)) {
                                intent.setClass(mContext, ExpertDetailActivity.class);
                            } else {
                                intent.putExtra("_type", 1);
                                intent.setClass(mContext, UserCenterActivity.class);
                            }
                            intent.putExtra("_item_id", article.itemOwn);
                            mContext.startActivity(intent);
                        }
                    });

            viewHolder.tvName.setText(article.itemOwnName_r);
            // Opens the same target as tapping the head picture.
            viewHolder.tvName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    if (DataTypeEnum.Identity.EXPERT.getName().equals(article.itemIdentifytags_r)) {
                        intent.setClass(mContext, ExpertDetailActivity.class);
                    } else {
                        intent.putExtra("_type", 1);
                        intent.setClass(mContext, UserCenterActivity.class);
                    }
                    intent.putExtra("_item_id", article.itemOwn);
                    mContext.startActivity(intent);
                }
            });

            // Shows teacher, parent or expert text based on itemIdentifytags_r. Any other value
            // clears the label, so a recycled row drops its old one.
            if (DataTypeEnum.Identity.TEACHER.getName().equals(
                    article.itemIdentifytags_r)) {
                viewHolder.tvIdentity.setText(R.string.teacher);
            } else if (DataTypeEnum.Identity.PARENT.getName().equals(
                    article.itemIdentifytags_r)) {
                viewHolder.tvIdentity.setText(R.string.parents);
            } else if (DataTypeEnum.Identity.EXPERT.getName().equals(
                    article.itemIdentifytags_r)) {
                viewHolder.tvIdentity.setText(R.string.expert);
            } else {
                viewHolder.tvIdentity.setText("");
            }

            String formateTime = DateUtils.formatToSortDate(mContext,
                    article.itemLastDate);
            viewHolder.tvDelivertTime.setText(formateTime);

            viewHolder.tvArticleTitle.setText(article.itemName);
            viewHolder.tvLikeNum.setText(article.itemLikesCount_r);
            viewHolder.tvCommmentsNum.setText(article.itemCommentsCount_r);
            viewHolder.articleId = article.itemID;

            // The first picture address goes into both the mini and local fields; only
            // gres_miniurl is read below.
            FileBean fileBean = new FileBean();
            fileBean.gres_miniurl = article.itemFirstPicture_r;
            fileBean.gres_local = article.itemFirstPicture_r;

            // With no first picture the image view is hidden. A recycled row shows it again when
            // the next article has a picture.
            if (StringHelper.isEmpty(fileBean.gres_miniurl)) {
                UI.hideView(viewHolder.imgSignle);
            } else {
                UI.showView(viewHolder.imgSignle);
                setPhoto(viewHolder.imgSignle, fileBean.gres_miniurl,
                        R.mipmap.default_annex_image, ".attachment");
            }
        }
        // Attaches the holder to freshly inflated rows; reused rows get the same holder again.
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * <h1>设置本地化离线化、防多线程刷新</h1>
     * <p>
     * 为适配器的异步图片加载getView(int position, View convertView, ViewGroup
     * parent)方法服务
     * </p>
     */
    public void setPhoto(ImageView view, String url, int defaultPhotoRes,
                         String dirName) {
        StringHelper.disposeImg(url);
        String headUrl;
        // Head pictures are resolved with the one-argument disposeImg. Any other directory, such
        // as ".attachment", is resolved against mImgPathHost.
        if (dirName.equals(".header")) {
            headUrl = StringHelper.disposeImg(url);
        } else {
            headUrl = StringHelper.disposeImg(mImgPathHost, url);
        }
        // The default and the tag are set even when url is empty, so a recycled view loses both
        // its old picture and its old tag.
        view.setImageResource(defaultPhotoRes);
        view.setTag(headUrl);
        // Tests the raw url, not headUrl: an empty url ends with only the default picture shown.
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
     * Handles a null bitmap and errors by putting back a default chosen by directory:
     * ".attachment" gets the annex image, and every other directory gets the head image.
     */
    AsyncImageLoader.OnImageLoadListener imageLoadListener = new AsyncImageLoader.OnImageLoadListener() {
        @Override
        public void onImageLoad(String imageUrl, Bitmap bm, String dirName) {
            // Finds the view by tag; a null result means the row has scrolled off or was rebound
            // to another address.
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
     * 改变数据源
     */
    public void changeDataSources(List<Article> list, boolean isOnRefresh) {

        // A null or empty current list is replaced by the given list object. Otherwise the new
        // items are appended after an optional clear. For example, 10 current items plus a page of
        // 10 gives 20, or gives 10 when isOnRefresh is true.
        if (mList == null || mList.isEmpty()) {
            mList = list;
        } else {
            if (isOnRefresh) {
                // Clearing happens only when the current list already has items; a refresh with an
                // empty page then leaves no rows.
                mList.clear();
            }
            if (list != null && !list.isEmpty()) {
                mList.addAll(list);
            }
        }
        // Notifies in every case, even when nothing was added.
        notifyDataSetChanged();
    }
}
