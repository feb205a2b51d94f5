package com.alvivia.edu345.os.util;

import android.app.Activity;
import android.content.Context;

public final class ScreenUtils {

    /** Height of the content area with the soft keyboard hidden: screen minus status bar. */
    public static int getUseableHeight(Activity activity) {
        int statusBar = 0;
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBar = activity.getResources().getDimensionPixelSize(id);
        }
        return getScreenHeight(activity) - statusBar;
    }

    public static int getScreenHeight(Context context) {
        return new TelInfo(context).getWindowHeight();
    }
}
