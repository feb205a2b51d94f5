/*
 * Field-only holder for a row's player image, three texts and an image path.
 */
package com.alvivia.edu345.os.ui.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

public class EDUSchoolViewHolders {
    public ImageView imageViewPlayer;
    public TextView tvTitle, tvIntroduction, tvCount;
    public String imgPath;
}
