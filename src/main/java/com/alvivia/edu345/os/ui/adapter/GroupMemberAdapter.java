/*
 * Lists group members, each with a head picture, a name and a check box, and keeps the set of
 * checked members while rows are recycled. The check state of each row is read from mHashMap,
 * which is keyed by members_id. Clicking a box adds or removes that entry and reports the new
 * count through OnCheckBoxListener. The row whose members_user equals curUser gets no check box.
 * Head pictures go through the ".header" cache, and async results are matched back to their
 * ImageView by tag.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群组成员适配器
 */
public class GroupMemberAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ContentValues> mList;
    private ListView mListView;
    private AsyncImageLoader mImageLoader;
    /**
     * Selected members, mapping members_id to the raw members_photo value. Because it is keyed by
     * id and not by view, selections survive row recycling.
     */
    private Map<String, String> mHashMap = new HashMap<>();
    /**
     * User id compared with members_user to hide the check box on that user's row.
     */
    private String mCurUser;

    public GroupMemberAdapter(Context context, ListView listView,
                              List<ContentValues> list, String curUser) {
        mInflater = LayoutInflater.from(context);
        mImageLoader = new AsyncImageLoader(context);
        mList = list;
        mListView = listView;
        mCurUser = curUser;
    }

    public int getCount() {
        // A null or empty list gives zero rows, so getView is not reached in either case.
        return mList == null || mList.isEmpty() ? 0 : mList.size();
    }

    public Object getItem(int position) {
        return mList == null || mList.isEmpty() ? null : mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.friend_item, parent,
                    false);
            viewHolder.ivHead = (ImageView) convertView
                    .findViewById(R.id.iv_head);
            viewHolder.tvName = (TextView) convertView
                    .findViewById(R.id.tv_name);
            viewHolder.cbox = (CheckBox) convertView
                    .findViewById(R.id.cbox_select);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ContentValues values = (ContentValues) getItem(position);
        final String url = values.getAsString("members_photo");
        String friendId = values.getAsString("members_user");
        final String members_id = values.getAsString("members_id");
        String name = values.getAsString("members_name");
        viewHolder.tvName.setText(name);
        // The match requires a non-empty members_user, so a member without one always stays
        // selectable.
        if (!TextUtils.isEmpty(friendId) && friendId.equals(mCurUser)) {
            UI.hideView(viewHolder.cbox);
        } else {
            // Visibility is restored explicitly because the recycled view may come from the
            // current user's row, where the box was hidden.
            viewHolder.cbox.setVisibility(View.VISIBLE);
            // The check state comes from the map, not from the view, so a box reused from another
            // row shows this member's own state.
            viewHolder.cbox.setChecked(mHashMap.containsKey(members_id));
            // Each bind replaces the previous listener with one that captures this row's
            // members_id and url. By the time onClick runs, the CheckBox has already toggled, so
            // isChecked returns the new state.
            viewHolder.cbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) {
                        mHashMap.put(members_id, url);
                    } else {
                        mHashMap.remove(members_id);
                    }
                    if (mListener != null) {
                        // Reports the map size after the change, for example 3 after a third
                        // member is checked.
                        mListener.onClick(mHashMap.size());
                    }
                }
            });
        }
        String actionUrl = StringHelper.disposeImg(url);
        // The default image and tag are set first. A cache hit, or a later async result whose url
        // still matches the tag, then replaces the default.
        viewHolder.ivHead.setImageResource(R.mipmap.default_head_image);
        viewHolder.ivHead.setTag(actionUrl);
        if (!StringHelper.isEmpty(actionUrl)) {
            Bitmap bm = mImageLoader
                    .getBitmapFromCache(actionUrl, ".header");

            if (bm == null) {
                mImageLoader.loadImage(".header", actionUrl, mLoadListener);
            } else {
                viewHolder.ivHead.setImageBitmap(bm);
            }

        }
        // Attaches the holder to a freshly inflated view; for a reused view it stores the same
        // holder again.
        convertView.setTag(viewHolder);
        return convertView;
    }

    private AsyncImageLoader.OnImageLoadListener mLoadListener = new AsyncImageLoader.OnImageLoadListener() {

        @Override
        public void onImageLoad(String imageUrl, Bitmap bm, String loadType) {
            if (bm != null) {
                View view = mListView.findViewWithTag(imageUrl);
                if (view != null && view instanceof ImageView) {
                    ImageView iv = (ImageView) view;
                    iv.setImageBitmap(bm);
                }
            }
        }

        @Override
        public void onError(String imageUrl, String loadType) {

        }
    };

    /**
     * Returns the adapter's own map, not a copy, so changes made by the caller appear in the check
     * boxes on the next bind.
     */
    public Map<String, String> getSelectItemMap() {
        return mHashMap;
    }

    public static class ViewHolder {
        /**
         * 好友端像
         */
        public ImageView ivHead;
        public TextView tvName;
        public CheckBox cbox;
        /**
         * 好友id
         */
        public String friendId;
    }

    private OnCheckBoxListener mListener;

    /**
     * Only one listener is kept: each call replaces the previous one, and passing null stops the
     * count callbacks.
     */
    public void setOnCheckBoxListener(OnCheckBoxListener l) {
        mListener = l;
    }

    public interface OnCheckBoxListener {
        void onClick(int count);
    }
}
