/*
 * Field-only holder for a question row's widgets, including an image grid inside a frame and a
 * response area, plus the question id and acceptance flag kept as strings.
 */
package com.alvivia.edu345.os.ui.viewholder;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvivia.edu345.os.ui.control.ExpandGridView;

/**
 * @描述： 问题ViewHolder
 */

public class QuestionViewHolder {
	public ImageView imgSignle;

	public ExpandGridView imgGridView;

	public LinearLayout llToAnswer, llResponseNumber;

	public TextView tvArticleTitle, // 问题标题
			tvAnswerTip, tvPublishTime, tvRewardMoney, tvResponseNumber, // 响应个数
			tvResponseInfo, tvResponse;

	public RelativeLayout rlResponse; // 再次响应

	/**
	 * Kept as a String rather than a boolean, so any check on it compares text.
	 */
	public String itemIsAccept_r; // item的响应是否被接受
	public String questionId; // 问题ID
	public FrameLayout frameGv;


} // end class QuestionViewHolder
