/*
 * Lists manager menu entries, each a mipmap icon looked up by name plus a title, and records each
 * entry's type in the row's holder. Rows are recycled through a Manager345ViewHolder kept in the
 * view tag. LoadMoreData and refreshData edit the held list in place without calling
 * notifyDataSetChanged, so callers must ask for the redraw themselves.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.entity.ManagerItem;
import com.alvivia.edu345.os.ui.Manager345Activity;
import com.alvivia.edu345.os.ui.viewholder.Manager345ViewHolder;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.List;

public class Manager345ListViewAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<ManagerItem> list;
    private Resources resources;

    /**
     * Takes the activity itself. The list reference is kept, so changes made through getData or
     * through the caller's own reference show up here.
     */
    public Manager345ListViewAdapter(Manager345Activity context,
                                     List<ManagerItem> list) {
        this.context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        resources = context.getResources();
    }

    @Override
    public int getCount() {
        if (list != null && !list.isEmpty())
            return list.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (list != null && !list.isEmpty())
            return list.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Manager345ViewHolder viewHolder = null;
        if (convertView != null) {
            viewHolder = (Manager345ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.manager_345_listview_item, parent, false);
            viewHolder = new Manager345ViewHolder();
            viewHolder.imageIcon = (ImageView) convertView.findViewById(R.id.img_head_photo);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
        }
        ManagerItem itemType = list.get(position);
        if (itemType != null) {
            String drawableName = itemType.getItemUrl();
            // An empty name clears the icon, so a recycled row does not keep the icon it showed
            // before.
            if (!StringHelper.isEmpty(drawableName)) {
                // getIdentifier resolves the name at runtime against the app's mipmap resources
                // and returns 0 when no such resource exists.
                int resId = resources.getIdentifier(drawableName, "mipmap", context.getPackageName());
                viewHolder.imageIcon.setImageResource(resId);
            } else {
                viewHolder.imageIcon.setImageDrawable(null);
            }
        }

        viewHolder.tvTitle.setText(itemType.getItemString());
        // The type stays on the holder in the view tag, where a click handler can read it without
        // going back to the list.
        viewHolder.type = itemType.getType();
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Appends to the held list; a null list or null argument throws.
     */
    public void LoadMoreData(List<ManagerItem> addData) {
        list.addAll(addData);
    }

    /**
     * Clears and refills the same list object, so any other holder of that reference sees the new
     * contents.
     */
    public void refreshData(List<ManagerItem> newData) {
        list.clear();
        list.addAll(newData);
    }

    public List<ManagerItem> getData() {
        return list;
    }

}
