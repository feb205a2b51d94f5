/*
 * Feeds a GridView of attachment thumbnails from an array of strings. Path entries get a visible
 * delete button that hands the path to DelClickListener, and their bitmaps come from the
 * ".attachment" cache or from an async load. Resource entries are drawn directly. changeSources
 * swaps in a new array and redraws the grid.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;

/**
 * 本地相册GridView的适配器
 */
public class GvLocalImageAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private AsyncImageLoader mImageLoader;
    /**
     * Each entry is either an image path or, where StringHelper.isInteger is true, a drawable resource
     * id in text form.
     */
    private String[] mImgPaths;
    /**
     * Searched for the ImageView tagged with a loaded path, because the load finishes after
     * getView has returned.
     */
    private GridView mGridView;
    /**
     * May be null, in which case delete buttons are shown but no click handler is set for them.
     */
    private DelClickListener mClickListener;

    public GvLocalImageAdapter(Context context, String[] imgPaths,
                               GridView gridView, DelClickListener delListener) {
        mImgPaths = imgPaths;
        mGridView = gridView;
        mClickListener = delListener;
        mInflater = LayoutInflater.from(context);
        mImageLoader = new AsyncImageLoader(context);
    }

    public int getCount() {
        // A null array shows an empty grid.
        return mImgPaths == null ? 0 : mImgPaths.length;
    }

    public Object getItem(int position) {
        return mImgPaths == null || mImgPaths.length == 0 ? null
                : mImgPaths[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewImageHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewImageHolder();
            convertView = mInflater.inflate(R.layout.gv_img_item, parent,
                    false);
            viewHolder.imgView = (ImageView) convertView
                    .findViewById(R.id.img_item);
            viewHolder.imgDel = (ImageView) convertView
                    .findViewById(R.id.isselected);

        } else {
            viewHolder = (ViewImageHolder) convertView.getTag();
        }

        Object objPath = getItem(position);
        // Resets to the default image before anything else, so a recycled cell never keeps the
        // previous picture.
        viewHolder.imgView.setImageResource(R.mipmap.default_annex_image);
        if (objPath != null) {
            final String imgPath = objPath.toString();
            viewHolder.imgPath = imgPath;
            // Tagging with the path lets the async callback find this view. A cell that has since
            // been reused for another path no longer matches the old result.
            viewHolder.imgView.setTag(imgPath);
            // Entries for which isInteger is true are parsed as a resource id and drawn directly. They
            // get no delete button and are never passed to the image loader.
            if (StringHelper.isInteger(imgPath)) {
                UI.hideView(viewHolder.imgDel);
                int resId = Integer.parseInt(imgPath);
                viewHolder.imgView.setImageResource(resId);
            } else {
                // Shown again because a recycled cell may have hidden the button for a resource
                // entry.
                UI.showView(viewHolder.imgDel);
                Bitmap bitmap = mImageLoader.getBitmapFromCache(imgPath, ".attachment");
                if (bitmap == null) {
                    // A new listener is made for each load. It applies a result only through the
                    // tag lookup, and a null bitmap or an error leaves the default image.
                    mImageLoader.loadImage(".attachment",imgPath,
                            new AsyncImageLoader.OnImageLoadListener() {
                                @Override
                                public void onImageLoad(String imageUrl, Bitmap bm, String loadType) {
                                    if (bm != null) {
                                        View view = mGridView.findViewWithTag(imageUrl);
                                        if (view instanceof ImageView) {
                                            ((ImageView) view).setImageBitmap(bm);
                                        }
                                    }
                                }

                                @Override
                                public void onError(String imageUrl, String loadType) {

                                }
                            });
                } else {
                    viewHolder.imgView.setImageBitmap(bitmap);
                }

                if (mClickListener != null) {
                    // Set on every bind, capturing this cell's imgPath, so a recycled delete
                    // button reports the path now shown.
                    viewHolder.imgDel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mClickListener.onDelClick(imgPath);
                        }
                    });
                }
            }
        }
        // Attaches the holder to freshly inflated cells; for reused cells it stores the same
        // holder again.
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Keeps the given array itself, then notifyDataSetChanged makes the grid rebuild its cells
     * from the new entries.
     */
    public void changeSources(String[] imgPaths) {
        mImgPaths = imgPaths;
        notifyDataSetChanged();
    }

    public static class ViewImageHolder {
        private ImageView imgView;
        private ImageView imgDel;
        public String imgPath;
    }

    public interface DelClickListener {
        void onDelClick(String imagePath);
    }
}
