/*
 * Field-only holder for one home-list row: head photo, single and link images, an image grid
 * inside a frame, an answer container and seven text views; it keeps no id or position.
 */
package com.alvivia.edu345.os.ui.viewholder;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvivia.edu345.os.ui.control.ExpandGridView;

/**
 * @description： 首页 ViewHolder
 */

public class IndexViewHolder {
	public ImageView headPhotoImageView, imgSignle, imgLink;

	public ExpandGridView imgGridView;

	public LinearLayout llToAnswer;

	public TextView tvName, tvIdentity, tvArticleTitle, tvExperienceContent, // 互助文章
			tvDelivertTime, tvCommmentsNum, tvSupportNum; // 互助文章

	public FrameLayout frameGv;


} // end class IndexViewHolder
