/*
 * Binds RecordEntity items to list rows showing the body, a privacy marker, the last-update time,
 * an optional location, the owner name or a delete button, and an attachment grid. The delete
 * button appears only when the current user id is non-empty and equals the record's owner. Tapping
 * it passes the record id to the OperationListener; the caller is expected to call deleteRecord to
 * drop it from the list. changeDataSources replaces or appends data, and tapping a grid image
 * opens PhotoBrowser with all of the record's files.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.FileBean;
import com.alvivia.edu345.os.entity.RecordEntity;
import com.alvivia.edu345.os.ui.PhotoBrowser;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;

import java.util.List;

public class RecordListAdapter extends BaseAdapter {
    private List<RecordEntity> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Compared with each record's owner to decide between showing the owner name and showing the
     * delete button.
     */
    private String curUserId;
    private OperationListener mOpListener;

    public RecordListAdapter(Context context, List<RecordEntity> list, String userId) {
        this.mList = list;
        this.curUserId = userId;
        this.mContext = context;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final RecordViewHolder viewHolder;
        // A new holder is built only for a freshly inflated row; a recycled row returns the holder
        // stored by setTag below.
        if (convertView == null) {
            viewHolder = new RecordViewHolder();
            convertView = mInflater.inflate(R.layout.record_list_item, parent, false);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tvDel = (TextView) convertView.findViewById(R.id.tv_del);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_updtime);
            viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
            viewHolder.gvRecord = (GridView) convertView.findViewById(R.id.gv_record_imgs);
            viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
            viewHolder.tvSecret = (TextView) convertView.findViewById(R.id.tv_secret);
        } else {
            viewHolder = (RecordViewHolder) convertView.getTag();
        }

        // Non-null here, because getItem returns null only for an empty list and then getCount is
        // 0.
        final RecordEntity entity = (RecordEntity) getItem(position);
        viewHolder.tvTime.setText(DateUtils.dateFormat(mContext, entity.itemLastDate));
        viewHolder.tvUserName.setText(entity.itemOwnName_r);
        viewHolder.recordId = entity.itemID;

        //正文是不是隐私
        if (DataTypeEnum.RecordOpenStatus.CLOSE.getName().equals(entity.itemSta)) {
            UI.showView(viewHolder.tvSecret);
            viewHolder.tvContent.setText("　　" + entity.itemBody);
        } else {
            UI.hideView(viewHolder.tvSecret);
            viewHolder.tvContent.setText(entity.itemBody);
        }


        //显示地点
        if (StringHelper.isEmpty(entity.itemGpsName)) {
            UI.hideView(viewHolder.tvAddress);
        } else {
            UI.showView(viewHolder.tvAddress);
            viewHolder.tvAddress.setText(entity.itemGpsName);
        }

        // The owner name is hidden on the user's own records, because the delete button takes its
        // place.
        if (!StringHelper.isEmpty(curUserId) && curUserId.equals(entity.itemOwn)) {
            UI.hideView(viewHolder.tvUserName);
            UI.showView(viewHolder.tvDel);
            // The listener is replaced on every bind so it captures the entity now bound to the
            // row.
            viewHolder.tvDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOpListener != null) {
                        mOpListener.onDelete(entity.itemID);
                    }
                }
            });
        } else {
            UI.showView(viewHolder.tvUserName);
            UI.hideView(viewHolder.tvDel);
        }


        loadGridView(entity.mList, viewHolder.gvRecord);

        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Finds the first record whose itemID equals itemId by linear search; itemId must be non-null.
     * An unknown id changes nothing and does not refresh the list.
     */
    public void deleteRecord(String itemId) {
        RecordEntity mEntity = null;
        for (RecordEntity entity : mList) {
            if (itemId.equals(entity.itemID)) {
                mEntity = entity;
                break;
            }
        }
        if (mEntity != null) {
            mList.remove(mEntity);
            notifyDataSetChanged();
        }
    }

    /**
     * When the current list is null or empty, the given reference replaces it. Otherwise isClear
     * empties the list first and a non-null list is appended. notifyDataSetChanged runs in all
     * cases.
     */
    public void changeDataSources(List<RecordEntity> list, boolean isClear) {
        if (mList == null || mList.isEmpty()) {
            mList = list;
        } else {
            if (isClear) {
                this.mList.clear();
            }
            if (list != null) {
                this.mList.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * An empty or null file list hides the grid. Otherwise a new adapter and click listener are
     * set on every bind.
     */
    private void loadGridView(List<FileBean> list, GridView gridView) {
        if (list == null || list.isEmpty()) {
            UI.hideView(gridView);
        } else {
            UI.showView(gridView);

            GridViewImageAdapter gridAdapter = new GridViewImageAdapter(mContext, list,gridView);
            gridView.setAdapter(gridAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                    GridViewImageAdapter.ViewImageHolder viewHolder = (GridViewImageAdapter.ViewImageHolder) view.getTag();
                    Intent mIntent = new Intent();
                    Bundle data = new Bundle();
                    int index = 0;
                    // Files are bundled under the keys "0", "1" and so on, with the tapped
                    // position as "image_index". NEW_TASK lets mContext start PhotoBrowser even
                    // when it is not an Activity.
                    for (FileBean file : viewHolder.list) {
                        data.putSerializable(index + "", file);
                        index++;
                    }
                    mIntent.putExtra("image_index", position);
                    mIntent.putExtra("_data", data);
                    //启动Activity
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mIntent.setClass(mContext, PhotoBrowser.class);
                    mContext.startActivity(mIntent);
                }
            });
        }
    }

    public void setOnDeleteListener(OperationListener mListener) {
        this.mOpListener = mListener;
    }

    /**
     * Stored in the row's tag; recordId is overwritten on each bind.
     */
    public static class RecordViewHolder {
        public String recordId;
        public TextView tvUserName;
        public TextView tvContent;
        public TextView tvTime;
        public TextView tvAddress;
        public TextView tvDel;
        public TextView tvSecret;
        public GridView gvRecord;
    }

    /**
     * Receives the itemID of a record whose delete button was tapped.
     */
    public interface OperationListener {
        void onDelete(String itemId);
    }
}
