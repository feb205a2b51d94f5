/*
 * Shows a horizontal strip of Person avatars with names. Each row first shows a circular default
 * head, then replaces it with the person's photo taken from the ".header" cache or loaded
 * asynchronously; getBitmap scales the photo to a square and crops it to a circle. The async
 * callback finds the target ImageView again in mListView by its URL tag. People who are not online
 * get a grayscale avatar and the "other" name colour, while online people get response_blue and no
 * filter.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.Person;
import com.alvivia.edu345.os.ui.control.HorizontialListView;
import com.alvivia.edu345.os.ui.viewholder.ExpertDetailViewHolder;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.file.ImageUtil;

import java.util.List;

/**
 * <p/>
 * 专家提问详情去放心
 */
public class ReassureHorizontallListViewAdapter extends BaseAdapter {
    private List<Person> mList;
    private LayoutInflater mInflater;

    private HorizontialListView mListView;
    private Resources mRes;
    private AsyncImageLoader mImageLoader;


    public ReassureHorizontallListViewAdapter(Context context, HorizontialListView mListView,List<Person> list) {
        this.mListView = mListView;
        this.mList = list;
        mRes = context.getResources();
        mImageLoader = new AsyncImageLoader(context);
        this.mInflater = LayoutInflater.from(context);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ExpertDetailViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (ExpertDetailViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.help_to_reassure_horizontall_listview_item, parent, false);
            viewHolder = new ExpertDetailViewHolder();
            viewHolder.imgHeadPhoto = (ImageView) convertView.findViewById(R.id.image_head);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
        }

        // Reads mList directly; getCount returns 0 for an empty list, so a position is always in
        // range.
        Person expert = mList.get(position);
        String photoUrl = expert.itemPhoto;
        viewHolder.expertId = expert.itemID;

        // The default head is set before any load so a recycled row never keeps showing the
        // previous person's photo while the new one loads.
        Drawable drawable = mRes.getDrawable(R.mipmap.default_head_image);
        Bitmap bm = ImageUtil.getCycleBitmap(drawable);

        viewHolder.imgHeadPhoto.setImageBitmap(bm);
        if (StringHelper.isEmpty(photoUrl)) {
            // An empty tag means a late callback for a URL this view showed before will no longer
            // find it.
            viewHolder.imgHeadPhoto.setTag("");
        } else {
            // The processed URL serves as both the tag and the cache key, so the imageUrl returned
            // by the callback matches the tag.
            photoUrl = StringHelper.disposeImg(photoUrl);
            viewHolder.imgHeadPhoto.setTag(photoUrl);
            Bitmap bitmap = mImageLoader.getBitmapFromCache(photoUrl, ".header");
            if (bitmap == null) {
                mImageLoader.loadImage(".header", photoUrl, new AsyncImageLoader.OnImageLoadListener() {
                    @Override
                    public void onImageLoad(String imageUrl, Bitmap bm, String loadType) {
                        // A null bitmap or an error leaves the circular default in place.
                        if (bm != null) {
                            View view = mListView.findViewWithTag(imageUrl);
                            if (view instanceof ImageView) {
                                ImageView img = (ImageView) view;
                                img.setImageBitmap(getBitmap(bm));
                            }
                        }
                    }

                    @Override
                    public void onError(String imageUrl, String flag) {
                    }
                });

            } else {
                bitmap = getBitmap(bitmap);
                viewHolder.imgHeadPhoto.setImageBitmap(bitmap);
            }
        }

        if (DataTypeEnum.EduStatus.YES.getName().equals(expert.itemIsOnline_r)) {
            // The filter is cleared explicitly because a recycled view may still have the
            // grayscale filter from an offline person.
            viewHolder.imgHeadPhoto.setColorFilter(null);
            viewHolder.tvName.setTextColor(mRes.getColor(R.color.response_blue));
        }else {
            viewHolder.tvName.setTextColor(mRes.getColor(R.color.other));
            //改为黑白
            ColorMatrix colorMatrix = new ColorMatrix();
            // Saturation 0 removes all colour, turning the avatar grayscale.
            colorMatrix.setSaturation(0);

            ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
            viewHolder.imgHeadPhoto.setColorFilter(colorMatrixFilter); //让Drawable重新绘制，使更改的属性生效
        }

        viewHolder.tvName.setText(expert.itemName);
        convertView.setTag(viewHolder);
        return convertView;
    }

    private Bitmap getBitmap(Bitmap bm) {
        // Both sides are scaled to the max_header_image dimension in pixels before the circular
        // crop, so every avatar has the same size.
        int size = mRes.getDimensionPixelSize(R.dimen.max_header_image);
        return ImageUtil.getCycleBitmap(ImageUtil.zoomBitmap(bm, size, size));
    }
}
