/*
 * Shows a list of Person records as rows with a round head photo, name, about text, score, fan
 * count and a follow button. getView inflates or reuses a row through ExpertDetailViewHolder,
 * fills it from mList and gets photos from AsyncImageLoader; a photo that finishes loading later
 * is placed by finding the ImageView whose tag equals its URL. Rows whose online field does not
 * match EduStatus.YES get a grey photo and another name colour. Follow clicks go to the
 * OnAttentionListener set through setAttentionListener, and changeDataSources replaces or appends
 * rows and then refreshes the list.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.Person;
import com.alvivia.edu345.os.ui.viewholder.ExpertDetailViewHolder;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.file.ImageUtil;

import java.util.List;

public class ExpertListListViewAdapter extends BaseAdapter{
	
	private Context mContext;
	
	private List<Person> mList;
	
	private LayoutInflater mInflater;
	
	private AsyncImageLoader mImageLoader;
	
	/**
	 * Used only to find a row's photo view by its URL tag when an asynchronous load completes.
	 */
	private ListView mListView;
	
	private Resources resources;
	
	
	/**
	 * The given list is kept as is, not copied, so later changeDataSources calls may clear or
	 * extend the caller's list.
	 */
	public ExpertListListViewAdapter(Context context,ListView listView, List<Person> items){
		mContext = context;
		mList = items;
		mListView = listView;
		resources = context.getResources();
		mInflater = LayoutInflater.from(mContext);
		mImageLoader = new AsyncImageLoader(mContext);
	}
	
	/**
	 * A null list and an empty list both give zero rows.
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

	public View getView(int position, View convertView, ViewGroup parent) {
		 ExpertDetailViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ExpertDetailViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.expert_list_listview_item,parent,false);
			viewHolder = new ExpertDetailViewHolder();
			viewHolder.llExpertList=(LinearLayout) convertView.findViewById(R.id.ll_expert_list);
			viewHolder.imgHeadPhoto = (ImageView)convertView.findViewById(R.id.img_head_photo);
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.tv_ownerName);
			viewHolder.tvSpeciality = (TextView) convertView.findViewById(R.id.tv_speciality);
			viewHolder.tvSatisfactionDegree = (TextView) convertView.findViewById(R.id.tv_satisfaction_degree);
			viewHolder.tvFansNum = (TextView) convertView.findViewById(R.id.tv_fans_num);
			viewHolder.btnFocus = (Button) convertView.findViewById(R.id.btn_focus);
		}
		// The row is always filled from mList, whether the view is new or reused.
		final Person expert = mList.get(position);
		String action = expert.itemPhoto;
		viewHolder.imgHeadPhoto.setTag(action);
		// An empty photo path clears the tag to an empty string, so a load still running for this
		// reused view's old URL can no longer find it.
		if(StringHelper.isEmpty(action)){
			viewHolder.imgHeadPhoto.setTag("");
			viewHolder.imgHeadPhoto.setImageResource(R.mipmap.default_head_image);
		}else{
			action = StringHelper.disposeImg(expert.itemPhoto);
			viewHolder.imgHeadPhoto.setTag(action);
			// The placeholder is shown first, so a reused row does not show the previous person's
			// photo while the new one loads.
			viewHolder.imgHeadPhoto.setImageResource(R.mipmap.default_head_image);
			Bitmap bm = mImageLoader.getBitmapFromCache(action, ".header");
			if(bm == null){
				 mImageLoader.loadImage(".header",action,new AsyncImageLoader.OnImageLoadListener() {
					@Override
					public void onImageLoad(String imageUrl, Bitmap bm,String loadType) {
						if(bm != null){
							// The row may have been reused for someone else by now; looking it up
							// by URL tag means the bitmap only lands on a view still bound to this
							// URL.
							View view = mListView.findViewWithTag(imageUrl);
							if(view instanceof ImageView){
								ImageView imgView = (ImageView) view;
								imgView.setImageBitmap(getBitmap(bm));
							}
						}
					}
					
					public void onError(String url, String loadType) {}
				});
			}else{
				// Cached bitmaps are scaled and made round again on every bind, the same as
				// freshly loaded ones.
				bm = getBitmap(bm);
				viewHolder.imgHeadPhoto.setImageBitmap(bm);
			}
		}
		
		if(DataTypeEnum.EduStatus.YES.getName().equals(expert.itemIsOnline_r)){
			viewHolder.tvName.setTextColor(resources.getColor(R.color.response_blue));
			// Clearing the filter matters because a reused view may still carry the grey filter
			// from an offline row.
			viewHolder.imgHeadPhoto.setColorFilter(null);
		}else{
			viewHolder.tvName.setTextColor(resources.getColor(R.color.other));
			//把头像由彩色变成灰色
			ColorMatrix colorMatrix = new ColorMatrix();   
			colorMatrix.setSaturation(0);  
			ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);   
			viewHolder.imgHeadPhoto.setColorFilter(colorMatrixFilter);  
		}
		viewHolder.tvName.setText(expert.itemName);
		viewHolder.tvSpeciality.setText(expert.itemAbout);
		viewHolder.tvSatisfactionDegree.setText(expert.itemScores_r+"");
		viewHolder.tvFansNum.setText(expert.itemFansCount+"");
		// Only 0 shows the normal follow colour and label; any other value shows the
		// already-followed state.
		if(expert.itemIsFocus == 0){
			viewHolder.btnFocus.setBackgroundColor(resources.getColor(R.color.main_color));
			viewHolder.btnFocus.setText(mContext.getString(R.string.focus));
		}else{
			viewHolder.btnFocus.setBackgroundColor(resources.getColor(R.color.gray));
			viewHolder.btnFocus.setText(mContext.getString(R.string.focus_already));
		}
		viewHolder.btnFocus.setTag(position);
		viewHolder.expertId = expert.itemID;
		viewHolder.btnFocus.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so it can be set after the rows are bound,
				// and clicks do nothing while it is null.
				if(mListener != null){
					if(expert.itemIsFocus == 1){
						mListener.unAttention(v, expert);
					}else{
						mListener.setAttention(v, expert);
					}
				}
			}
		});
		// The holder is tagged again on every call; new views get their tag only here.
		convertView.setTag(viewHolder);
		return convertView;
	}
	
	public interface OnAttentionListener{
		public void setAttention(View view,Person person);
		public void unAttention(View view,Person person);
	}
	
	
	/**
	 * If the current list is null or empty, the given list is used as the new data. Otherwise it
	 * is appended, after a clear when isOnRefresh is set. For example, with 10 rows shown and 5
	 * new items, a refresh leaves 5 rows and a non-refresh leaves 15.
	 */
	public void changeDataSources(List<Person> items, boolean isOnRefresh){
		if(mList == null || mList.isEmpty()){
			mList = items;
		} else {
			if(isOnRefresh){
				mList.clear();
			}
			if(items != null && !items.isEmpty()){
				mList.addAll(items);
			}
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Scales the bitmap to a square whose side is the expert_header_image dimension in pixels,
	 * then passes it to ImageUtil.getCycleBitmap.
	 */
	private Bitmap getBitmap(Bitmap bm){
		int width = resources.getDimensionPixelSize(R.dimen.expert_header_image);
		int height = width;
		return ImageUtil.getCycleBitmap(ImageUtil.zoomBitmap(bm, width, height));
	}
	
	private OnAttentionListener mListener;
	public void setAttentionListener(OnAttentionListener l){
		mListener = l;
	}
	
}
