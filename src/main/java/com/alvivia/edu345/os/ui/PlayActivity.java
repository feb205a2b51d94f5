package com.alvivia.edu345.os.ui;

import android.content.res.Configuration;
import android.os.Bundle;

import com.alvivia.edu345.os.util.letv.LetvNormalAndPanoHelper;
import com.letv.skin.v4.V4PlaySkin;

/**
 * Full-screen player for the play bundle passed as extra "data" (see LetvNormalAndPanoHelper).
 */
public class PlayActivity extends BaseFragmentActivity {
    private LetvNormalAndPanoHelper playHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        V4PlaySkin skin = new V4PlaySkin(this);
        setContentView(skin);
        Bundle data = getIntent().getBundleExtra("data");
        if (data != null) {
            playHelper = new LetvNormalAndPanoHelper();
            playHelper.init(getApplicationContext(), data, skin);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playHelper != null) {
            playHelper.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playHelper != null) {
            playHelper.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playHelper != null) {
            playHelper.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (playHelper != null) {
            playHelper.onConfigurationChanged(newConfig);
        }
    }
}
