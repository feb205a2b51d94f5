/*
 * Screen that only displays the tip layout, with behaviour inherited from InnerParentActivity.
 */
package com.alvivia.edu345.os.ui;

import android.os.Bundle;

import com.alvivia.edu345.os.R;

public class TipActivity extends InnerParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tip);
    }
}
