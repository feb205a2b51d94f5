/*
 * Shows FileBean images in a GridView, sorted by title when the adapter is built. getView reuses
 * ViewImageHolder instances, chooses the thumbnail or the full URL, and shows a bundled resource,
 * a cached bitmap, or one loaded asynchronously. An asynchronous result is placed by finding the
 * ImageView whose tag equals its URL. The upload host of the stored UserEntity, or an empty string
 * when there is none, is combined with each path through StringHelper.disposeImg.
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
import com.alvivia.edu345.os.entity.FileBean;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GridViewImageAdapter extends BaseAdapter {

	private List<FileBean> mList;
	
	private LayoutInflater mInflater;

	private AsyncImageLoader mImageLoader;

	private String mImgPathHost;
	
	private GridView mGridView;
	
	public GridViewImageAdapter(Context context,List<FileBean> list,GridView gridView) {
		// Collections.sort reorders this same list in place, so the caller's list ends up sorted
		// too.
		this.mList = list;
		//根据文件名来排序
	    Collections.sort(mList,new Comparator<FileBean>(){
			@Override
			public int compare(FileBean o1, FileBean o2) {
				int i = -1;
				String tempValue1 = o1.gres_title;
				String tempValue2 = o2.gres_title;
				// Null titles count as empty, so they sort before every non-empty title.
				if(tempValue1 == null){
					tempValue1 = "";
				}
				if(tempValue2 == null){
					tempValue2 = "";
				}
				int len1 = tempValue1.length();
				int len2 = tempValue2.length();
				int n = Math.min(len1, len2);
			    int k = 0;
			    while (k < n) {
			        char c1 = tempValue1.charAt(k);
			        char c2 = tempValue2.charAt(k);
			        if (c1 - c2 != 0) {
			            break;
			        }
			        k++;
			    }
			    //前缀相同时比较长度
			    if(k == n){
			    	if(len1 < len2){
			    		i = -1;
			    	}else if(len1 == len2){
			    		i = 0;
			    	}else{
			    		i = 1;
			    	}
			    }else{
		    		// For example, "ab" against "ac" stops at k = 1 and returns -1 because 'b' <
		    		// 'c'.
		    		char c1 = tempValue1.charAt(k);
			        char c2 = tempValue2.charAt(k);
		    		if(c1 < c2){
			    		i = -1;
			    	}else if(c1 == c2){
			    		i = 0;
			    	}else{
			    		i = 1;
			    	}
			    }
				return i;
			}
		});
		mGridView = gridView;
		
		UserEntity ui = PreferencesUtil.getUserEntity(context);
		if(ui == null){
			mImgPathHost = "";
		}else{
			mImgPathHost = ui.uploadUrl;
		}
		mInflater = LayoutInflater.from(context);
		mImageLoader = new AsyncImageLoader(context);
	}

	/**
	 * A null list and an empty list both give zero cells.
	 */
	public int getCount() {
		return mList != null && !mList.isEmpty() ? mList.size() : 0;
	}

	public Object getItem(int position) {
		return mList != null && !mList.isEmpty() ? mList.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 生成一个视图
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewImageHolder viewHolder = null;
		
		if(convertView == null){
			viewHolder = new ViewImageHolder();
			convertView = mInflater.inflate(R.layout.index_gridview_item, parent, false);
			viewHolder.imgView = (ImageView) convertView.findViewById(R.id.img_item);
		}else{
			viewHolder = (ViewImageHolder) convertView.getTag();
		}
		// Every holder points at the adapter's own list, not a copy.
		viewHolder.list = this.mList;
		Object objPath = getItem(position);
		// The placeholder is set before any branch, so a reused cell shows it until its image
		// arrives, and keeps it when the item is null.
		viewHolder.imgView.setImageResource(R.mipmap.default_annex_image);
		if(objPath != null){
			FileBean bean = (FileBean) objPath;
			//有缩略图时优先使用缩略图
			if(StringHelper.isEmpty(bean.gres_miniurl)){
				viewHolder.imgPath = StringHelper.disposeImg(mImgPathHost,bean.gres_url);
			}else{
				viewHolder.imgPath = StringHelper.disposeImg(mImgPathHost,bean.gres_miniurl);
			}
			// This tag is the key the load callback uses to find the cell, so a reused cell stops
			// accepting results meant for its old path.
			viewHolder.imgView.setTag(viewHolder.imgPath);
			
			if(StringHelper.isInteger(viewHolder.imgPath)){
				// When isInteger accepts the path, it is read as a drawable resource id.
				// Integer.parseInt throws if it is not a decimal int.
				int resId = Integer.parseInt(viewHolder.imgPath);
				viewHolder.imgView.setImageResource(resId);
			}else{
				Bitmap bitmap = mImageLoader.getBitmapFromCache(viewHolder.imgPath, ".attachment");
				if(bitmap == null){
					mImageLoader.loadImage(".attachment", viewHolder.imgPath,new AsyncImageLoader.OnImageLoadListener() {
						@Override
						public void onImageLoad(String imageUrl, Bitmap bm,String loadType) {
							if(bm != null){
								// Searches the grid, not this holder, because the cell may have
								// been rebound to another path while the load ran.
								View view = mGridView.findViewWithTag(imageUrl);
								if(view instanceof ImageView){
									ImageView imgView = (ImageView) view;
									imgView.setImageBitmap(bm);
								}
							}
						}
						
						public void onError(String url, String loadType) {}
					});
				}else{
					viewHolder.imgView.setImageBitmap(bitmap);
				}
			}
		}
		// The holder is stored on every call; newly inflated views get their tag only here.
		convertView.setTag(viewHolder);
		return convertView;
	}

	public static class ViewImageHolder{
		private ImageView imgView;
		
		public String imgPath;
		
		public String localPath;
		
		public List<FileBean> list;
	}

}
