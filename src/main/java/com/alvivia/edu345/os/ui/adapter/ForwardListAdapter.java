/*
 * Shows rows from a Cursor, each with a name and an avatar. newView inflates a row and attaches a
 * ViewHolder. bindView reads the _sname, _stype, _group_type, _group_id and _sphoto columns and
 * picks a placeholder and an image source from the group type. loadSingleImage and loadGroupImage
 * differ only in the cache directory they pass to loadImage. loadImage uses a cached bitmap if
 * there is one; otherwise it loads asynchronously and places the result on the ImageView in
 * mListView whose tag equals the URL.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

/**
 * 转发最近联系人列表adapter
 */
public class ForwardListAdapter extends CursorAdapter {
	
	/**
	 * Passed with each photo path to StringHelper.disposeImg to build the URL to load.
	 */
	private String mImagePathHost;
	
	private AsyncImageLoader mImageLoader;

	private ListView mListView;
	
	private LayoutInflater mInflater;
	
	public ForwardListAdapter(Context context, ListView listView, Cursor c) {
		// The false flag turns off automatic requery, so whoever owns the cursor must swap or
		// change it to refresh the rows.
		super(context, c, false);
		UserEntity ui  = PreferencesUtil.getUserEntity(context);
		// Without a stored user entity, a fixed host is used instead of the user's upload URL.
		if(ui == null){
			mImagePathHost = "http://upload.example:345";
		}else{
			mImagePathHost = ui.uploadUrl;
		}
		this.mListView = listView;
		this.mImageLoader = new AsyncImageLoader(context);
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View convertView, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		String sname = cursor.getString(cursor.getColumnIndex("_sname"));
		int stype = cursor.getInt(cursor.getColumnIndex("_stype"));
		//转型为int整形
		int groupType = cursor.getInt(cursor.getColumnIndex("_group_type"));
		holder.tvName.setText(sname);
		// Stored in the holder so code that reads the row's tag can get the group id.
		holder.groupId = cursor.getString(cursor.getColumnIndex("_group_id"));
		String sSphoto = cursor.getString(cursor.getColumnIndex("_sphoto"));;
		switch(groupType){
		case 7: //部门
			 // The tag is cleared first, so a load still running for this reused view's old URL
			 // cannot overwrite the bundled image.
			 holder.avatar.setTag("");
			 // When isInteger accepts sSphoto, it names a bundled "dept_" mipmap. Otherwise it is a
			 // remote path with dept_0 as placeholder.
			 if(StringHelper.isInteger(sSphoto)){
				int drawId = context.getResources().getIdentifier("dept_" + sSphoto, "mipmap", context.getPackageName());
				holder.avatar.setImageResource(drawId);
			 }else{
				 holder.avatar.setImageResource(R.mipmap.dept_0);
				 sSphoto = StringHelper.disposeImg(mImagePathHost,sSphoto);
				 holder.avatar.setTag(sSphoto);
				 loadGroupImage(sSphoto,holder.avatar);
			 }
			break;
		case 10:
			holder.avatar.setTag("");
			holder.avatar.setImageResource(R.mipmap.group);
			// An empty photo keeps the group placeholder and starts no load.
			if(!StringHelper.isEmpty(sSphoto)){
				sSphoto = StringHelper.disposeImg(mImagePathHost,sSphoto);
				holder.avatar.setTag(sSphoto);
				loadGroupImage(sSphoto,holder.avatar);
			}
			break;
		case 2:
		case 3:
		case 5:
		case 6:
		case 8:
		case 25:
			// For these group types, the avatar's image and tag are left as they were from the
			// row's previous bind.
			break;
		default:
			sSphoto = StringHelper.disposeImg(mImagePathHost,sSphoto);
			holder.avatar.setTag(sSphoto);
			// A _stype of 1 uses the friend placeholder and the .header cache; any other value
			// uses the group placeholder and the .message cache.
			if(stype == 1)
			{
				holder.avatar.setImageResource(R.mipmap.friend);
				loadSingleImage(sSphoto,holder.avatar);
			}else{
				holder.avatar.setImageResource(R.mipmap.group);
				loadGroupImage(sSphoto,holder.avatar);
			}
		}
	}

	@Override
	public View newView(Context arg0, Cursor cursor, ViewGroup viewGroup) {
		View v = mInflater.inflate(R.layout.forward_item, viewGroup, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.avatar = (ImageView)v.findViewById(R.id.img_head);
		viewHolder.tvName = (TextView)v.findViewById(R.id.tv_name);
		
		v.setTag(viewHolder);
		return v;
	}
	
	/**
	 * 加载单聊头像
	 * @param actionUrl
	 * @param imgView
	 */
	private void loadSingleImage(String actionUrl,ImageView imgView){
		loadImage(".header",actionUrl,imgView);
	}
	
	/**
	 * 加载群聊头像
	 * @param actionUrl
	 * @param imgView
	 */
	private void loadGroupImage(String actionUrl,ImageView imgView){
		loadImage(".message",actionUrl,imgView);
	}
	
	/**
	 * 加载头像
	 * @param dirName
	 * @param actionUrl
	 * @param imgView
	 */
	private void loadImage(String dirName, String actionUrl, ImageView imgView){
		 // The directory name selects which cache folder AsyncImageLoader reads from and saves to.
		 Bitmap bitmap = mImageLoader.getBitmapFromCache(actionUrl, dirName);
		if(bitmap == null){
			mImageLoader.loadImage(dirName,actionUrl,new AsyncImageLoader.OnImageLoadListener() {
				@Override
				public void onImageLoad(String imageUrl, Bitmap bm, String loadType) {
					if(bm != null){
						// The result is matched to a view by URL tag, not to imgView directly,
						// because the row may have been rebound while the load ran.
						View view = mListView.findViewWithTag(imageUrl);
						if(view instanceof ImageView){
							ImageView img = (ImageView) view;
							img.setImageBitmap(bm);
						}
					}
				}
				
				public void onError(String url, String loadType) {
				}
			});
		}else{
			imgView.setImageBitmap(bitmap);
		}
	}
	
	
	public static class ViewHolder{
		ImageView avatar;
		public TextView tvName;
		public String groupId;
	}

}
