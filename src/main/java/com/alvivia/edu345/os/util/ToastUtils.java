package com.alvivia.edu345.os.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {

    public static void showToast(Context context, String text) {
        // An error result ("##text") is shown without its marker.
        Toast.makeText(context.getApplicationContext(), StringHelper.isError(text) ? text.substring(2) : text,
                Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context.getApplicationContext(), resId, duration).show();
    }
}
