/*
 * Plain holder of a comment row's widgets, accept button, an owner string and list position; with
 * no methods, fields stay null or 0 until assigned.
 */
package com.alvivia.edu345.os.ui.viewholder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * @description： 评论viewHolder
 */

public class CommentViewHolder {
	public ImageView imgWasAcceptted;
	public ImageView imgHeadPhoto;
	public TextView tvOwnerName, tvPublishTime, tvIdentity, tvReward,tvReview,tvDelete;
	public Button btnAccept;

	public String item_own;

	public int pos;// 点击的list 索引

} // end class CommentViewHolder
