/*
 * Shows the collections list by putting a CollectionListFragment into frame_content under a fixed
 * title, with the margin image made visible. The fragment receives "bundle_data" set to "0" in its
 * arguments.
 */
package com.alvivia.edu345.os.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ui.fragment.CollectionListFragment;
import com.alvivia.edu345.os.util.UI;

public class MineCollectionListviewActivity extends InnerParentActivity {
    private TextView tvTitleName;
    private CollectionListFragment fragment;
    private ImageView imageMargin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_activity);
        initControl();
        loadSources();
    }

    private void initControl() {
        tvTitleName = (TextView) findViewById(R.id.tv_title_name);
        imageMargin = (ImageView)findViewById(R.id.image_margin);
        UI.showView(imageMargin);
    }

    private void loadSources() {
        tvTitleName.setText(getString(R.string.collections));
        // The fragment and its arguments are created only when the field is still null.
        if (fragment == null) {
            fragment = new CollectionListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("bundle_data", "0");
            fragment.setArguments(bundle);
        }
        changeFragment(R.id.frame_content, fragment, true);
    }
}
