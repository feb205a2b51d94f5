/*
 * Mirrors the widget fields of QuestionViewHolder except tvResponseInfo, and leaves out its
 * questionId and itemIsAccept_r strings, so a row built on it carries no question id or acceptance
 * state.
 */
package com.alvivia.edu345.os.ui.viewholder;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvivia.edu345.os.ui.control.ExpandGridView;

/**
 * @description： 顶部安心通告viewHolder
 */

public class ReassureViewHolder {

    public TextView tvArticleTitle ,// 问题标题
            tvAnswerTip, tvPublishTime, tvRewardMoney ,tvResponseNumber, tvResponse;

    public LinearLayout llToAnswer,llResponseNumber;

    public RelativeLayout rlResponse;

    public ImageView imgSignle;
    public ExpandGridView imgGridView;

    public FrameLayout frameGv;


} // end class ReassureViewHolder
