/*
 * Binds a list of per-user record counts to rows that show an avatar, a name and a formatted
 * count, reusing row views through a holder kept in each view's tag. An avatar comes from the
 * image loader's cache when it is there. Otherwise an asynchronous load starts, and its listener
 * finds the row's ImageView by searching the ListView for a view tagged with the same URL.
 * changeDataSources adopts, replaces or extends the backing list and then redraws.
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
import com.alvivia.edu345.os.entity.RecordCountEntity;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.List;

/**
 * 日志统计列表adapter
 */
public class RecordSumListAdapter extends BaseAdapter {
    /**
     * Public and replaceable, because changeDataSources may swap in the caller's list object when
     * nothing is loaded yet.
     */
    public List<RecordCountEntity> mList;
    private LayoutInflater mInfalter;
    private AsyncImageLoader mImageLoader;
    private ListView mListView;
    private Resources mRes;

    public RecordSumListAdapter(Context context, ListView listView, List<RecordCountEntity> list) {
        mList = list;
        mListView = listView;
        mRes = context.getResources();
        mInfalter = LayoutInflater.from(context);
        mImageLoader = new AsyncImageLoader(context);
    }

    @Override
    public int getCount() {
        // A null list and an empty list both count as zero rows, so the adapter can be built
        // before any data arrives.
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
        // The position goes straight to List.get, so an index outside the list throws
        // IndexOutOfBoundsException.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SumViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new SumViewHolder();
            convertView = mInfalter.inflate(R.layout.record_sum_item, parent, false);
            viewHolder.imgHeader = (ImageView) convertView.findViewById(R.id.img_header);
            viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
            viewHolder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
        } else {
            viewHolder = (SumViewHolder) convertView.getTag();
        }

        RecordCountEntity itemData = (RecordCountEntity) getItem(position);

        viewHolder.tvUserName.setText(itemData.itemName);
        // The count is formatted into the record_count string resource, with itemPortfolioCount as
        // its argument.
        viewHolder.tvCount.setText(mRes.getString(R.string.record_count, itemData.itemPortfolioCount));
        viewHolder.userId = itemData.itemID;
        String photoUrl = itemData.itemPhoto;

        // The default avatar goes on first, so a reused row never keeps the previous user's
        // picture while a load is pending.
        viewHolder.imgHeader.setImageResource(R.mipmap.default_head_image);
        if (StringHelper.isEmpty(photoUrl)) {
            // Clearing the tag stops a late load for the row's previous URL from matching this
            // view in the listener.
            viewHolder.imgHeader.setTag("");
        } else {
            photoUrl = StringHelper.disposeImg(itemData.itemPhoto);
            // The tag must be exactly the string handed to loadImage, because the listener finds
            // the view with findViewWithTag on that path.
            viewHolder.imgHeader.setTag(photoUrl);
            Bitmap b = mImageLoader.getBitmapFromCache(photoUrl, ".header");
            if (b == null) {
                mImageLoader.loadImage(".header", photoUrl, onLoadListener);
            } else {
                viewHolder.imgHeader.setImageBitmap(b);
            }
        }
        convertView.setTag(viewHolder);

        return convertView;
    }


    /**
     * 分页改变数据源
     */
    public void changeDataSources(List<RecordCountEntity> list, boolean isOnRefresh) {
        // When nothing is loaded yet, the caller's list object is adopted as it is and isOnRefresh
        // is ignored. Otherwise items are copied in: with 10 rows loaded and a page of 5, a page
        // load gives 15 rows and a refresh gives 5.
        if (mList == null || mList.isEmpty()) {
            mList = list;
        } else if (list != null) {
            if (isOnRefresh) {
                mList.clear();
            }
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 图片异步加载listener
     */
    private AsyncImageLoader.OnImageLoadListener onLoadListener = new AsyncImageLoader.OnImageLoadListener() {

        @Override
        public void onImageLoad(String imgPath, Bitmap bm, String type) {
            if (bm != null) {
                // A null lookup means no visible row carries this URL any more, so the bitmap is
                // simply not shown.
                View view = mListView.findViewWithTag(imgPath);
                if (view != null && view instanceof ImageView) {
                    ImageView iv = (ImageView) view;
                    iv.setImageBitmap(bm);
                }
            }
        }

        @Override
        public void onError(String imgPath, String type) {
            // A failed load puts the default avatar back on any row that is still tagged with this
            // path.
            View view = mListView.findViewWithTag(imgPath);
            if (view != null && view instanceof ImageView) {
                ImageView iv = (ImageView) view;
                iv.setImageResource(R.mipmap.default_head_image);
            }
        }
    };

    public static class SumViewHolder {
        public ImageView imgHeader;
        public TextView tvUserName;
        public TextView tvCount;
        public String userId;
    }
}
