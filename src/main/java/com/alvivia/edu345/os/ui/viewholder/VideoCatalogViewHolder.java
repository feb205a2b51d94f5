/*
 * Holds a title view and a play flag that starts as false.
 */
package com.alvivia.edu345.os.ui.viewholder;

import android.widget.TextView;

public class VideoCatalogViewHolder {
    public TextView tvVideoTitle;
    public boolean isPlayer;//标记是否正在播放 true: 播放
}
