/*
 * Lists friends with an avatar, a name and a checkbox, and tracks the friends the user has picked
 * in a map from friend id to processed photo URL. A row is drawn checked when the friend is
 * already in the current group, read from the static member list on GroupDetailsActivity, or is in
 * the picked map. changeCheckBox moves a friend in or out of the map and redraws, so each box
 * follows the map and group membership rather than its own state. Avatars load from the cache or
 * asynchronously, and are matched back to rows by their URL tag.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.entity.msg.FriendModel;
import com.alvivia.edu345.os.ui.GroupDetailsActivity;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 勾选好友后保存勾选的项目
 * 
 */
public class SelectFriendAdapter extends BaseAdapter {
    private List<FriendModel> mList;
    private ListView mListView;
    private AsyncImageLoader mImageLoader;
    private LayoutInflater mInflater;

    // key为id，value为photo
    private Map<String, String> mHashMap = new HashMap<String, String>();


    public SelectFriendAdapter(Context context, ListView listView, List<FriendModel> list) {
        mList = list;
        mListView = listView;
        mImageLoader = new AsyncImageLoader(context);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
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
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.friend_item, parent, false);
            holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.cbox = (CheckBox) convertView.findViewById(R.id.cbox_select);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FriendModel model = (FriendModel) getItem(position);
        holder.tvName.setText(model.friendName);

        String photo = model.friendHead;
        // The processed URL is what changeCheckBox stores in the selection map. The raw value is
        // still used for the tag and the load.
        holder.photo = StringHelper.disposeImg(photo);
        holder.itemId = model.friendId;

        // 已在该组中或已勾选的好友显示为勾选
        if (isConstains(model.friendId)) {
            holder.cbox.setChecked(true);
        } else if (mHashMap.containsKey(model.friendId)) {
            holder.cbox.setChecked(true);
        } else {
            // Set explicitly because a reused checkbox keeps the state of the friend it showed
            // before.
            holder.cbox.setChecked(false);
        }

        holder.ivHead.setImageResource(R.mipmap.default_head_image);
        // The raw photo string is both the tag and the load key, so the listener's findViewWithTag
        // lookup matches this view.
        holder.ivHead.setTag(photo);
        if (!StringHelper.isEmpty(photo)) {
            Bitmap b = mImageLoader.getBitmapFromCache(photo, ".header");
            if (b == null) {
                mImageLoader.loadImage(".header", photo, mLoadListener);
            } else {
                holder.ivHead.setImageBitmap(b);
            }
        }
        convertView.setTag(holder);

        return convertView;
    }

    /**
     * 图片异步加载，刷新相应的itemView
     */
    private AsyncImageLoader.OnImageLoadListener mLoadListener = new AsyncImageLoader.OnImageLoadListener() {

        @Override
        public void onImageLoad(String url, Bitmap bm, String dirName) {
            if (bm != null) {
                View view = mListView.findViewWithTag(url);
                if (view != null) {
                    if (view instanceof ImageView) {
                        ImageView iv = (ImageView) view;
                        iv.setImageBitmap(bm);
                    }
                }
            }
        }

        @Override
        public void onError(String url, String loadType) {
        }
    };

    public void changeCheckBox(ViewHolder holder) {
        // The box is read before the redraw: a checked box means the friend was picked and is now
        // removed, and an unchecked box means the friend is added. For example, an unchecked
        // friend with id "7" is put into the map, and the redraw then shows the box checked.
        if (holder.cbox.isChecked()) {
            mHashMap.remove(holder.itemId);
        } else {
            mHashMap.put(holder.itemId, holder.photo);
        }
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public ImageView ivHead;
        public TextView tvName;
        public CheckBox cbox;
        public String photo;
        public String itemId;
    }

    public Map<String, String> getSelectItemMap() {
        // Returns the live map, so later toggles change what the caller holds.
        return mHashMap;
    }

    /**
     * 是否在当前群中
     *
     * @param friendId
     */
    public boolean isConstains(String friendId) {
        // When no member list is loaded, nobody counts as a group member.
        if (GroupDetailsActivity.mListGroupMembers == null || GroupDetailsActivity.mListGroupMembers.isEmpty()) {
            return false;
        }

        for (ContentValues v : GroupDetailsActivity.mListGroupMembers) {
            // Each member entry is matched on its members_user value, in a linear scan run once
            // for every bound row.
            String m = v.getAsString("members_user");
            if (m != null && m.equals(friendId)) {
                return true;
            }
        }
        return false;
    }
}
