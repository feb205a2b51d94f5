/*
 * Field-only holder for a course comment row: head photo plus title, name, identity and time
 * texts.
 */
package com.alvivia.edu345.os.ui.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * @description： 课程评论viewHolder
 */

public class VideoCommentViewHolder {
    public ImageView headPhotoImageView;
    public TextView tvArticleTitle, tvName, tvIdentity, tvDelivertTime;

} // end class VideoCommentViewHolder
