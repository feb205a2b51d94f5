/*
 * Fills a grid of group members from ContentValues rows. Each cell shows the name with either a
 * fixed icon for special entries or the member's photo. Photos are resolved with
 * StringHelper.disposeImg, shown from the loader's cache when present, and otherwise loaded
 * asynchronously into the ".header" directory. A GridViewHolder in each cell's tag keeps the
 * views, the member's user id and the entry type for later lookups.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.List;

public class MemberGroupAdapter extends BaseAdapter {
    private List<ContentValues> mList;
    private AsyncImageLoader mImageLoader;
    private LayoutInflater mInflater;

    public MemberGroupAdapter(Context context, List<ContentValues> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
        mImageLoader = new AsyncImageLoader(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells.
        return mList != null && !mList.isEmpty() ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList != null && !mList.isEmpty() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new GridViewHolder();
            convertView = mInflater.inflate(R.layout.member_group_item, parent, false);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvMain);
            viewHolder.imgHead = (ImageView) convertView.findViewById(R.id.item_icon);
        } else {
            viewHolder = (GridViewHolder) convertView.getTag();
        }

        // getItem returns null only for an empty list, and then getCount is 0, so the grid asks
        // for no position.
        ContentValues values = (ContentValues) getItem(position);
        viewHolder.tvName.setText(values.getAsString("members_name"));
        viewHolder.memberId = values.getAsString("members_user");
        String photo = values.getAsString("members_photo");
        // getAsInteger returns null for a missing key, and unboxing that into the int field
        // throws, so each row must carry members_type.
        viewHolder.type = values.getAsInteger("members_type");
        // type -1: "more" icon, 0: "remove" icon, 3: department icon; any other type shows the member's photo
        if (viewHolder.type == -1) {
            viewHolder.imgHead.setImageResource(R.mipmap.gv_more);
        } else if (viewHolder.type == 0) {
            viewHolder.imgHead.setImageResource(R.mipmap.gv_subtract);
        } else if (viewHolder.type == 3) {
            viewHolder.imgHead.setImageResource(R.mipmap.dept_0);
        } else {
            photo = StringHelper.disposeImg(photo);
            // The tag is the resolved URL and is set before loading, so the callback's tag check
            // compares against the newest request for this view.
            viewHolder.imgHead.setTag(photo);
            // Stays shown until a cache hit or a finished load replaces it; a failed load leaves
            // it in place, since onError does nothing.
            viewHolder.imgHead.setImageResource(R.mipmap.default_head_image);
            Bitmap bm = mImageLoader.getBitmapFromCache(photo, ".header");
            final ImageView imgHead = viewHolder.imgHead;
            final String url = photo;
            if (bm == null) {
                // This callback writes to the captured ImageView only while its tag still holds
                // the requested photo.
                mImageLoader.loadImage(".header", photo, new AsyncImageLoader.OnImageLoadListener() {

                    @Override
                    public void onImageLoad(String imageUrl, Bitmap bm, String loadType) {
                        if (bm != null && url != null && url.equals(imgHead.getTag())) {
                            imgHead.setImageBitmap(bm);
                        }
                    }

                    @Override
                    public void onError(String imageUrl, String loadType) {
                    }
                });
            } else {
                viewHolder.imgHead.setImageBitmap(bm);
            }
        }
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * memberId and type are copied from the row so a click handler can read them from the cell's
     * tag.
     */
    public static class GridViewHolder {
        public TextView tvName;
        public ImageView imgHead;
        public String memberId;
        public int type;
    }
}
