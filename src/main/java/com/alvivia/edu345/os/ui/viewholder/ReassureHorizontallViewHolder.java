/*
 * Holds only a name text view and a head image for one horizontal item.
 */
package com.alvivia.edu345.os.ui.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * @description： 顶部安心通告viewHolder
 */

public class ReassureHorizontallViewHolder {
    public TextView tvName  ;
    public ImageView imageHead ;

} // end class ReassureHorizontallViewHolder
