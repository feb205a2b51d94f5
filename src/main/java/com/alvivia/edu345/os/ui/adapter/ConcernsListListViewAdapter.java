/*
 * Shows Person entries as rows with an avatar, a name and a follow button. Avatars come from
 * AsyncImageLoader, whose callback finds the target view in mListView by its URL tag. The button's
 * look comes from itemIsFocus and from whether the row is the logged-in user. A click goes to the
 * listener set through setOnAttentionListener: setAttention when itemIsFocus is 0, unAttention
 * otherwise. changeDataSources replaces or extends the list without notifying observers.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.entity.Person;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.List;

/**
 * 我的专注列表适配器
 * 
 */
public class ConcernsListListViewAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Person> mList;
    private ListView mListView;
    private Resources mRes;
    /**
     * The logged-in user, read once at construction; compared with each row's itemID to lock the
     * button on the user's own entry.
     */
    private UserEntity mEntity;
    /**
     * Null until setOnAttentionListener is called; clicks before that do nothing.
     */
    private ExpertListListViewAdapter.OnAttentionListener mListener;
    private AsyncImageLoader mImageLoader;

    public ConcernsListListViewAdapter(Context ctx, ListView listView, List<Person> list) {
        mList = list;
        mListView = listView;
        mRes = ctx.getResources();
        mEntity = PreferencesUtil.getUserEntity(ctx);
        mInflater = LayoutInflater.from(ctx);
        mImageLoader = new AsyncImageLoader(ctx);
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
        ConcernsViewHolder viewHolder = null;
        if (convertView != null) {
            viewHolder = (ConcernsViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.concerns_list_listview_item, parent,
                    false);
            viewHolder = new ConcernsViewHolder();
            viewHolder.rlConcernsItem = (RelativeLayout) convertView
                    .findViewById(R.id.rl_concerns_item);
            viewHolder.imgHeadPhoto = (ImageView) convertView
                    .findViewById(R.id.img_head_photo);
            viewHolder.tvUserName = (TextView) convertView
                    .findViewById(R.id.tv_ownerName);
            viewHolder.btnFocus = (Button) convertView
                    .findViewById(R.id.btn_focus);
            // Set only when the holder is created, so a reused row keeps the position it was first
            // inflated for.
            viewHolder.pos = String.valueOf(position);
        }
        final Person userEntity = mList.get(position);
        String action = userEntity.itemPhoto;
        // 设置头像
        viewHolder.imgHeadPhoto.setImageResource(R.mipmap.default_head_image);
        // An empty avatar URL gets the tag "", so a pending load for this view's earlier URL no
        // longer matches and the placeholder stays.
        if (StringHelper.isEmpty(action)) {
            viewHolder.imgHeadPhoto.setTag("");
        } else {
            action = StringHelper.disposeImg(action);
            viewHolder.imgHeadPhoto.setTag(action);
            // 异步获取照片
            Bitmap bitmap = mImageLoader.getBitmapFromCache(action, ".header");
            if (bitmap == null) {
                mImageLoader.loadImage(".header", action,
                        new AsyncImageLoader.OnImageLoadListener() {

                            @Override
                            public void onImageLoad(String imageUrl,
                                                    Bitmap bm, String loadType) {
                                // A failed load is ignored, as is onError below, which leaves the
                                // placeholder showing.
                                if (bm == null)
                                    return;
                                View view = mListView.findViewWithTag(imageUrl);
                                if (view instanceof ImageView) {
                                    ImageView imgView = (ImageView) view;
                                    imgView.setImageBitmap(bm);
                                }
                            }

                            @Override
                            public void onError(String imageUrl,
                                                String loadType) {

                            }
                        });
            } else {
                viewHolder.imgHeadPhoto.setImageBitmap(bitmap);
            }
        }
        viewHolder.tvUserName.setText(userEntity.itemName);
        viewHolder.userId = userEntity.itemID;
        viewHolder.userType = userEntity.userType;
        // An itemIsFocus of 0 means not followed and shows the follow text on main_color; any
        // other value shows the already-followed text on gray.
        if (userEntity.itemIsFocus == 0) {
            viewHolder.btnFocus.setText(R.string.focus);
            viewHolder.btnFocus.setTextColor(mRes.getColor(R.color.white));
            viewHolder.btnFocus.setBackgroundColor(mRes
                    .getColor(R.color.main_color));
        } else {
            viewHolder.btnFocus.setText(R.string.focus_already);
            viewHolder.btnFocus.setTextColor(mRes.getColor(R.color.white));
            viewHolder.btnFocus.setBackgroundColor(mRes.getColor(R.color.gray));
        }

        // Re-enabled on every bind, because a recycled row may have been disabled for the user's
        // own entry.
        viewHolder.btnFocus.setEnabled(true);
        // The user's own entry gets a disabled gray follow button. A null itemID skips this check.
        if (userEntity.itemID != null && userEntity.itemID.equals(mEntity.userID)) {
            viewHolder.btnFocus.setEnabled(false);
            viewHolder.btnFocus.setText(R.string.focus);
            viewHolder.btnFocus.setTextColor(mRes.getColor(R.color.white));
            viewHolder.btnFocus.setBackgroundColor(mRes.getColor(R.color.gray));
        }
        // A new listener on each bind captures this row's Person and reads its itemIsFocus at
        // click time, not at bind time.
        viewHolder.btnFocus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    if (userEntity.itemIsFocus == 0) {
                        mListener.setAttention(v, userEntity);
                    } else {
                        mListener.unAttention(v, userEntity);
                    }
                }
            }
        });
        // Set on every bind; this also stores the holder on a freshly inflated view.
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Unlike the other data checks here, a refresh clears even when the new list is empty.
     * Example: 8 rows refreshed with an empty list leaves 0. The display changes only after
     * notifyDataSetChanged is called.
     */
    public void changeDataSources(List<Person> list, boolean isOnRefresh) {
        if (mList == null || mList.isEmpty()) {
            mList = list;
        } else {
            if (isOnRefresh) {
                mList.clear();
            }
            if (list != null && !list.isEmpty()) {
                mList.addAll(list);
            }
        }
    }

    public class ConcernsViewHolder {
        public RelativeLayout rlConcernsItem;
        // 头像
        public ImageView imgHeadPhoto;
        // 用户名字
        public TextView tvUserName;
        // 关注按钮
        public Button btnFocus;
        public String pos;

        /**
         * Copied from the Person on each bind.
         */
        public String userId;
        public String userType;
    }

    public void setOnAttentionListener(ExpertListListViewAdapter.OnAttentionListener listener) {
        mListener = listener;
    }
}
