/*
 * Field-only holder like CommentViewHolder without tvIdentity, tvDelete or the owner string: a
 * row's images, texts and accept button plus its list position.
 */
package com.alvivia.edu345.os.ui.viewholder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ResponserViewHolder {
	public ImageView imgWasAcceptted;
	public ImageView imgHeadPhoto;
	public TextView tvOwnerName, tvPublishTime, tvReward,tvReview;
	public Button btnAccept;

	public int pos;// 点击的list 索引


} // end class ResponserViewHolder
