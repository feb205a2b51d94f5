/*
 * Shows a list of responses, each row holding a comment body and the title of its question, with
 * the row's question id kept on the holder attached to the view. LoadMoreData appends a page,
 * refreshData replaces the contents in place, and both then redraw.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.entity.Response;

import java.util.List;

public class ResponseListListViewAdapter extends BaseAdapter{
	private List<Response> mList;
	private LayoutInflater mInflater;
	private Context mContext;
	public ResponseListListViewAdapter(Context context,List<Response> list){
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		mList=list;
	}
	
	@Override
	public int getCount() {
		if(mList == null || mList.isEmpty()){
			return 0;
		}
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		if(mList == null || mList.isEmpty()){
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
		ResponseViewHolder holder;
		if (convertView != null) {
			holder = (ResponseViewHolder)convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.response_list_listview_item, parent, false);
			holder= new ResponseViewHolder();
			holder.tvCommentText=(TextView) convertView.findViewById(R.id.tv_comment_text);
			holder.tvArticleTitle=(TextView) convertView.findViewById(R.id.tv_article_title);
			holder.imgLink=(ImageView) convertView.findViewById(R.id.img_link);
		}
		// Reads mList directly rather than through getItem, so it relies on the framework asking
		// only for positions below getCount.
		Response item = mList.get(position);
		holder.tvCommentText.setText(item.itemBody);
		holder.tvArticleTitle.setText(item.itemQuestionBody_r);
		holder.questionId=item.itemQuestion;
		
		// Storing the holder on every bind keeps getTag valid when this row view is reused.
		convertView.setTag(holder);
		return convertView;
	}
	
	/**
	 * 加载更多数据
	 * 
	 * @param list
	 */
	public void LoadMoreData(List<Response> list) {
		// Appends into the list given to the constructor. That list and the argument must both be
		// non-null, since addAll throws on a null collection.
		mList.addAll(list);
		this.notifyDataSetChanged();
	}
	/**
	 * 刷新数据
	 * 
	 * @param list
	 */
	public void refreshData(List<Response> list) {
		// Clears and refills the same list object, so a reference taken from getAdapterData stays
		// current.
		mList.clear();
		mList.addAll(list);
		this.notifyDataSetChanged();
	}
	 public List<Response> getAdapterData(){
		 // Returns the live backing list, not a copy; changes made through it show after
		 // notifyDataSetChanged.
		 return mList;
	 }
	 public class ResponseViewHolder {
		 public TextView tvCommentText;
		 public TextView tvArticleTitle;
		 public ImageView imgLink;
		 public String questionId;
	}
}
