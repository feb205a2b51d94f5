package com.alvivia.edu345.os.util.letv;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import com.letv.skin.v4.V4PlaySkin;

/**
 * Drives the player skin for one play bundle ("playMode", then "uuid"/"vuid"/... or "path"):
 * init opens the bundle on the skin, the activity's lifecycle is forwarded to it, and a landscape
 * configuration makes the skin fill its parent's height until portrait brings back the height
 * it had at the first init. After stopAndRelease or onDestroy, init may be called again.
 */
public class LetvNormalAndPanoHelper {
    private V4PlaySkin mSkin;
    private Integer mPortraitHeight;

    public void init(Context context, Bundle data, V4PlaySkin skin) {
        mSkin = skin;
        if (mPortraitHeight == null && skin.getLayoutParams() != null) {
            mPortraitHeight = skin.getLayoutParams().height;
        }
        skin.play(data);
    }

    public void stopAndRelease() {
        if (mSkin != null) {
            mSkin.onDestroy();
        }
    }

    public void onResume() {
        if (mSkin != null) {
            mSkin.resume();
        }
    }

    public void onPause() {
        if (mSkin != null) {
            mSkin.pause();
        }
    }

    public void onDestroy() {
        stopAndRelease();
        mSkin = null;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mSkin == null || mSkin.getLayoutParams() == null || mPortraitHeight == null) {
            return;
        }
        ViewGroup.LayoutParams lp = mSkin.getLayoutParams();
        lp.height = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ViewGroup.LayoutParams.MATCH_PARENT : mPortraitHeight;
        mSkin.setLayoutParams(lp);
    }
}
