/*
 * Screen that only displays the appraise layout, with no logic beyond what InnerParentActivity
 * provides.
 */
package com.alvivia.edu345.os.ui;

import android.os.Bundle;

import com.alvivia.edu345.os.R;

public class UserAppraiseActivity extends InnerParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appraise);
    }
}
