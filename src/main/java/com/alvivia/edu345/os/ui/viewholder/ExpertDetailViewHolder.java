/*
 * Field-only holder for an expert row's head photo, texts, list container, focus button and expert
 * id, all public and unset until a caller assigns them.
 */
package com.alvivia.edu345.os.ui.viewholder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ExpertDetailViewHolder {
    public ImageView imgHeadPhoto;
    public TextView tvOwnerName, tvName, tvPublishTime,
            tvSpeciality, tvSatisfactionDegree, tvFansNum,tvReview;

    public LinearLayout llExpertList;

    public String expertId; //专家id

    public Button btnFocus;
}
