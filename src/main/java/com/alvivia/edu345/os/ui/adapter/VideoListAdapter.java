/*
 * Binds a list of VideoSets to rows inflated from video_list_item, showing each set's name,
 * description, video count and a thumbnail. Thumbnails come from AsyncImageLoader: the cache is
 * checked first, and otherwise a background load is started. The row's ImageView is tagged with
 * the image URL, and when the load finishes the list view is searched by that tag. Because of
 * this, a row that has since been recycled for another URL is not found and does not get the wrong
 * bitmap. changeDataSources appends or replaces the data and then redraws. setPhoto and
 * imageLoadListener give a second tag-based loading path that falls back to a placeholder chosen
 * by image type.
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
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.entity.VideoSets;
import com.alvivia.edu345.os.ui.control.CustomListView;
import com.alvivia.edu345.os.ui.viewholder.EDUSchoolViewHolders;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {

    private Context mContext;

    LayoutInflater mInflater;

    /**
     * Searched by tag when an image arrives, so it must be the list view that shows this adapter's
     * rows.
     */
    CustomListView mListView;

    /**
     * Handed out as-is by both getters and changed in place by changeDataSources, so the caller's
     * list and the adapter's list are the same object.
     */
    List<VideoSets> mVideoSetsList;

    private AsyncImageLoader mImageLoader;

    public VideoListAdapter(Context context, List<VideoSets> videoSetsList, CustomListView customListView) {
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListView = customListView;
        mVideoSetsList = videoSetsList;
        mImageLoader = new AsyncImageLoader(context);
    }
    @Override
    public int getCount() {
        // A null list and an empty list both count as 0 rows.
        return mVideoSetsList != null && mVideoSetsList.size() != 0 ? mVideoSetsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mVideoSetsList != null ? mVideoSetsList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EDUSchoolViewHolders viewHolder;

        // Recycled rows carry the holder that was stored in their tag at the end of an earlier
        // getView.
        if (convertView != null) {
            viewHolder = (EDUSchoolViewHolders) convertView.getTag();
        }
        else {
            convertView = mInflater.inflate(R.layout.video_list_item, parent, false);
            viewHolder = new EDUSchoolViewHolders();
            viewHolder.imageViewPlayer = (ImageView) convertView.findViewById(R.id.imageview_player);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tvIntroduction = (TextView) convertView.findViewById(R.id.tv_introduction);
            viewHolder.tvCount= (TextView) convertView.findViewById(R.id.tv_count);
        }

        // Reached only when getCount was above 0, so the list is non-null here.
        VideoSets videoSets = mVideoSetsList.get(position);

        if(videoSets != null){
            // Only the first resource's URL, if the set has one, is used as the thumbnail.
            String imgPath = videoSets.itemRes_r != null && videoSets.itemRes_r.length > 0
                    ? videoSets.itemRes_r[0].gres_url : null;
            // The placeholder goes in first, so a recycled row does not keep showing the previous
            // set's picture while the new one loads.
            viewHolder.imageViewPlayer.setImageResource(R.mipmap.default_annex_image);
            if(StringHelper.isEmpty(imgPath)){
                // Clearing the tag stops a pending load for the row's old URL from finding this
                // view.
                viewHolder.imageViewPlayer.setTag("");
            }else {
                UserEntity entity = PreferencesUtil.getUserEntity(mContext);
                // With a stored user, the path is resolved against that user's uploadUrl;
                // otherwise the one-argument form is used.
                imgPath = entity != null ? StringHelper.disposeImg(entity.uploadUrl, imgPath) : StringHelper.disposeImg(imgPath);
                // Set before loadImage, so the tag is already in place when the callback searches
                // for it.
                viewHolder.imageViewPlayer.setTag(imgPath);
                Bitmap bitmap = mImageLoader.getBitmapFromCache(imgPath, ".attachment");
                if(bitmap == null){
                    mImageLoader.loadImage(".attachment", imgPath, new AsyncImageLoader.OnImageLoadListener() {
                        @Override
                        public void onImageLoad(String imageUrl, Bitmap bm, String dirName) {
                            if(bm != null){
                                // The view is looked up by URL rather than through viewHolder,
                                // because the row may have been reused for another item by the
                                // time the load ends.
                                View view = mListView.findViewWithTag(imageUrl);
                                if(view instanceof ImageView){
                                    ImageView img = (ImageView)view;
                                    img.setImageBitmap(bm);
                                }
                            }
                        }

                        @Override
                        public void onError(String imageUrl, String loadType) {

                        }
                    });
                }else{
                    viewHolder.imageViewPlayer.setImageBitmap(bitmap);
                }
            }
            viewHolder.tvTitle.setText(videoSets.itemName);
            viewHolder.tvIntroduction.setText(videoSets.itemAbout);
            viewHolder.tvCount.setText("" + videoSets.itemVideoCount);
        }

        // Harmless on recycled views, where the tag already holds this same holder.
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Shows resid, tags the view with the processed URL, then uses the cached bitmap or starts a
     * load that reports to imageLoadListener. The emptiness check uses the raw imgUrl, so an empty
     * URL leaves only the placeholder and the tag.
     */
    public void setPhoto(ImageView imgUser, String imgUrl, int resid, String type) {
        String singleUrl = StringHelper.disposeImg(imgUrl);
        imgUser.setImageResource(resid);
        imgUser.setTag(singleUrl);
        if (!TextUtils.isEmpty(imgUrl)) {
            Bitmap bm = mImageLoader.getBitmapFromCache(singleUrl, type);
            if (bm == null) {
                mImageLoader.loadImage(type, singleUrl, imageLoadListener);
            }
            else {
                imgUser.setImageBitmap(bm);
            }
        }
    }

    /**
     * Shared by every setPhoto call. A null bitmap or an error shows the annex placeholder for
     * type ".attachment" and the head placeholder for any other type. Any view found by the tag is
     * cast straight to ImageView, so only ImageViews may carry these URL tags.
     */
    AsyncImageLoader.OnImageLoadListener imageLoadListener = new AsyncImageLoader.OnImageLoadListener() {

        @Override
        public void onImageLoad(String url, Bitmap bitmap, String type) {
            View view = mListView.findViewWithTag(url);
            if (view != null) {
                ImageView iv = (ImageView) view;
                if (bitmap == null) {
                    if (".attachment".equals(type)) {
                        iv.setImageResource(R.mipmap.default_annex_image);
                    }
                    else {
                        iv.setImageResource(R.mipmap.default_head_image);
                    }
                }
                else {
                    iv.setImageBitmap(bitmap);
                }
            }
        }

        @Override
        public void onError(String url, String type) {
            View view = mListView.findViewWithTag(url);
            if (view != null) {
                ImageView iv = (ImageView) view;
                if (".attachment".equals(type)) {
                    iv.setImageResource(R.mipmap.default_annex_image);
                }
                else {
                    iv.setImageResource(R.mipmap.default_head_image);
                }
            }
        }
    };

    public List<VideoSets> getVideoSetsList() {
        return mVideoSetsList;
    }

    /**
     * When the current list has items, the new items are appended, after a clear if refreshing.
     * For example, 10 items plus 5 new gives 15, or 5 on refresh, and a refresh with no new items
     * leaves 0. When the current list is null or empty, the list reference is replaced by video,
     * which may be null.
     */
    public void changeDataSources(List<VideoSets> video, boolean isOnRefresh){
        if(mVideoSetsList != null && !mVideoSetsList.isEmpty()){
            if(isOnRefresh){
                mVideoSetsList.clear();
            }
            // Null or empty input adds nothing. After a refresh this leaves the list empty.
            if(video == null || video.isEmpty()){
            }else {
                mVideoSetsList.addAll(video);
            }
        }else{
            mVideoSetsList = video;
        }

        // Runs on every path, including when nothing changed.
        this.notifyDataSetChanged();
    }

    public List<VideoSets> getVideoList(){
        return mVideoSetsList;
    }

}
