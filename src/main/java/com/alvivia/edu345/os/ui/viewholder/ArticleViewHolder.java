/*
 * Plain holder of one article row's widget references plus its article id, like flag and list
 * position; it has no methods, so each field stays null or 0 until a caller sets it.
 */
package com.alvivia.edu345.os.ui.viewholder;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvivia.edu345.os.ui.control.ExpandGridView;

/**
 * @description： 文章viewHolder
 */

public class ArticleViewHolder {
	public ImageView headPhotoImageView, imgSignle, imgLink;
	public ExpandGridView imgGridView;
	public TextView tvArticleTitle, tvExperienceContent, tvName, tvIdentity, tvDelivertTime, tvCommmentsNum,tvLikeNum,tvDelete,tvGps;
	public String articleId;
	public String isLike; // 是否喜欢
	public FrameLayout frameGv;

    public int pos;// 点击的list 索引
} // end class ArticleViewHolder
