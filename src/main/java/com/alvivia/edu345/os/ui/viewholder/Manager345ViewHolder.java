/*
 * Field-only holder for one item row: a type container, an icon, title and content texts, and a
 * type string.
 */
package com.alvivia.edu345.os.ui.viewholder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Manager345ViewHolder {
    public LinearLayout llItemType;
    public ImageView imageIcon;
    public TextView tvTitle, tvContent;

    public String type; // item's type
}
