/*
 * Lists friends from a Cursor with a head photo, name and check box, and keeps track of which
 * friends are selected. bindView checks a row when the friend id is in
 * GroupDetailsActivity.mListGroupMembers or in mHashMap. It loads photos through AsyncImageLoader
 * using the shared mLoadListener, which finds the target ImageView by its URL tag. changeCheckBox
 * adds or removes a row's id in mHashMap and rebinds every row, and getSelectItemMap returns that
 * map.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ui.GroupDetailsActivity;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新建分组选择好友适配器
 */
public class FriendListAdapter extends CursorAdapter {

	public static class ViewHolder{
		public ImageView ivHead;
		public TextView tvName;
		public CheckBox cbox;
		public String userPhoto;
		public String friendId;
	}
	
	private LayoutInflater mInflater;
	
	/**
	 * Maps each selected friend id to that friend's raw photo path, before disposeImg is applied.
	 */
	private Map<String,String> mHashMap = new HashMap<String,String>();
	private ListView	mListView;
	
	public FriendListAdapter(Context context, Cursor c, ListView listView) {
		// The true flag turns on automatic requery for this cursor.
		super(context, c, true);
		mInflater = LayoutInflater.from(context);
		mImageLoader = new AsyncImageLoader(context);
		this.mListView = listView;
	}

	@Override
	public void bindView(View convertView, Context context, Cursor cursor) {
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.tvName.setText(cursor.getString(cursor.getColumnIndex("friends_name")));
		String usurPhoto = cursor.getString(cursor.getColumnIndex("friends_photo"));
		viewHolder.userPhoto = usurPhoto;
		String friendId = cursor.getString(cursor.getColumnIndex("friends_goodid"));
		viewHolder.friendId = friendId;
		// Friends already in the group always show as checked, whatever mHashMap holds.
		if(isConstains(friendId)){
			viewHolder.cbox.setChecked(true);
		}else{
			if(mHashMap.containsKey(friendId)){
				viewHolder.cbox.setChecked(true);
			}else{
				viewHolder.cbox.setChecked(false);
			}
		}
		
		String actionUrl = StringHelper.disposeImg(usurPhoto);
		// The placeholder is set before the tag, so a reused row never shows the previous friend's
		// photo while loading.
		viewHolder.ivHead.setImageResource(R.mipmap.default_head_image);
		viewHolder.ivHead.setTag(actionUrl);
		if(!StringHelper.isEmpty(actionUrl)){
			Bitmap bm = mImageLoader.getBitmapFromCache(actionUrl, ".header");
			if(bm == null){
				mImageLoader.loadImage(".header",actionUrl,mLoadListener);
			}else{
				viewHolder.ivHead.setImageBitmap(bm);
			}
		}
	}
	
	/**
	 * 选择框改变状态
	 * @param v
	 */
	public void changeCheckBox(ViewHolder v){
		// Acts on the box's current checked state. For example, an unchecked row adds the id, and
		// the rebind then shows it checked. Group members stay checked, because removing an id
		// that was never in the map changes nothing.
		if(v.cbox.isChecked()){
			mHashMap.remove(v.friendId);
		}else{
			mHashMap.put(v.friendId, v.userPhoto);
		}
		notifyDataSetChanged();
	}

	@Override
	public View newView(Context context, Cursor arg1, ViewGroup viewGroup) {
		
		ViewHolder viewHolder = new ViewHolder();
		View v = mInflater.inflate(R.layout.friend_item, viewGroup,false);
		viewHolder.ivHead = (ImageView)v.findViewById(R.id.iv_head);
		viewHolder.tvName = (TextView)v.findViewById(R.id.tv_name);
		viewHolder.cbox = (CheckBox)v.findViewById(R.id.cbox_select);
		
		v.setTag(viewHolder);
		return v;
	}
	
	public Map<String,String> getSelectItemMap(){
		// Returns the live map, so later toggles show up in what the caller holds.
		return mHashMap;
	}
	
	private AsyncImageLoader mImageLoader;
	
	private AsyncImageLoader.OnImageLoadListener mLoadListener = new AsyncImageLoader.OnImageLoadListener(){
		@Override
		public void onImageLoad(String url, Bitmap b, String loadType) {
			if(b != null){
				// Looked up by tag because the row may now show another friend; the bitmap is only
				// placed on a view still tagged with this URL.
				View v = mListView.findViewWithTag(url);
				if(v != null && v instanceof ImageView){
					ImageView iv = (ImageView) v;
					iv.setImageBitmap(b);
				}
			}
		}
		
		@Override
		public void onError(String url, String loadType) { }
	};
	
	/**
	 *判断该好友是否已在群组内
	 * @param friendId
	 * @return
	 */
	public boolean isConstains(String friendId){
		// Reads this static list each time it is called, so membership reflects whatever the list
		// holds at bind time.
		List<ContentValues> listContenValue = GroupDetailsActivity.mListGroupMembers;
		if(null == listContenValue || listContenValue.isEmpty()){
			return false;
		}else{
			for(ContentValues v:listContenValue){
				 String uUserId = v.getAsString("members_user");
				 if(uUserId != null && uUserId.equals(friendId)){
					return true;
				}
			}
		  return false;
		}
	}
}
