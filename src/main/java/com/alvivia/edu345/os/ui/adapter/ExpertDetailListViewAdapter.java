/*
 * Lists UserEvaluation reviews of an expert, showing an avatar, reviewer name, score, date and
 * review text. Avatars are cached under ".header" and scaled to R.dimen.min_header_image both on a
 * cache hit and when an async load completes. Each ImageView is tagged with its URI so the load
 * listener can find it in mListView. Data changes go through changeDataSources, which also
 * refreshes the list.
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
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.entity.UserEvaluation;
import com.alvivia.edu345.os.ui.viewholder.ExpertDetailViewHolder;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.file.ImageUtil;

import java.util.List;

public class ExpertDetailListViewAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<UserEvaluation> mList;
    private AsyncImageLoader mImageLoader;
    private ListView mListView;

    public ExpertDetailListViewAdapter(Context context,ListView listView, List<UserEvaluation> data) {
        mContext = context;
        mList = data;
        mListView=listView;
        mInflater = LayoutInflater.from(context);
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

        ExpertDetailViewHolder viewHolder;

        if (convertView != null) {
            viewHolder = (ExpertDetailViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.expert_detail_listview_item, parent, false);
            viewHolder = new ExpertDetailViewHolder();
            viewHolder.imgHeadPhoto = (ImageView) convertView.findViewById(R.id.img_head_photo);
            viewHolder.tvOwnerName = (TextView) convertView.findViewById(R.id.tv_ownerName);
            viewHolder.tvSatisfactionDegree = (TextView) convertView.findViewById(R.id.tv_satisfaction_degree);
            viewHolder.tvPublishTime = (TextView) convertView.findViewById(R.id.tv_publish_time);
            viewHolder.tvReview = (TextView) convertView.findViewById(R.id.tv_review);

        }

        // Reads mList directly rather than through getItem, relying on the list only asking for
        // positions below getCount.
        UserEvaluation userEvaluation = mList.get(position);

        if (userEvaluation != null) {
            String uri;
            uri = userEvaluation.itemBlogUserPhoto_r;
            if (StringHelper.isEmpty(uri)) {
                // Replacing the tag means a load still pending for the URI this recycled view used
                // to show no longer finds it.
                viewHolder.imgHeadPhoto.setTag("");
                viewHolder.imgHeadPhoto.setImageResource(R.mipmap.default_head_image);
            } else {
                uri = StringHelper.disposeImg(uri);
                viewHolder.imgHeadPhoto.setTag(uri);
                Bitmap bm = mImageLoader.getBitmapFromCache(uri, ".header");
                if (bm == null) {
                    // The placeholder stays until the background load finds this view by its tag.
                    viewHolder.imgHeadPhoto.setImageResource(R.mipmap.default_head_image);
                    mImageLoader.loadImage(".header", uri, mImageLoadListener);
                } else {
                    bm=getBitmap(bm);
                    viewHolder.imgHeadPhoto.setImageBitmap(bm);
                }
            }
            viewHolder.tvOwnerName.setText(userEvaluation.itemBlogUserName);
            viewHolder.tvSatisfactionDegree.setText(userEvaluation.itemBlogScore);
            String formateTime = DateUtils.formatToSortDate(mContext, userEvaluation.itemBlogDate);
            viewHolder.tvPublishTime.setText(formateTime);
            viewHolder.tvReview.setText(userEvaluation.itemBlogName);
        }

        convertView.setTag(viewHolder);

        return convertView;
    }

    /**
     * Asks ImageUtil.zoomBitmap for a square of the dimension's pixel size, so a 48px dimension
     * requests 48 by 48.
     */
    private Bitmap getBitmap(Bitmap bm){
        int avator_size=mContext.getResources().getDimensionPixelSize(R.dimen.min_header_image);
        bm= ImageUtil.zoomBitmap(bm,avator_size, avator_size);
        return bm;
    }

    private AsyncImageLoader.OnImageLoadListener mImageLoadListener = new AsyncImageLoader.OnImageLoadListener() {
        @Override
        public void onImageLoad(String uri, Bitmap bitmap, String dirName) {
            // A null result or an error leaves the placeholder in place, because onError does
            // nothing.
            if (bitmap == null) {
                return;
            }
            if(mListView!=null){
                View view=mListView.findViewWithTag(uri);
                // The type check guards against another view in the list carrying the same tag.
                if(view instanceof  ImageView){
                    ImageView imgView=(ImageView)view;
                    imgView.setImageBitmap(getBitmap(bitmap));
                }
            }
        }

        @Override
        public void onError(String uri, String loadType) {

        }
    };

    /**
     * An empty or null current list is replaced by the given list object. Otherwise items are
     * appended, after clearing first when onRefresh is set. In both cases the list is then
     * notified.
     */
    public void changeDataSources(List<UserEvaluation> list, boolean onRefresh) {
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
}
