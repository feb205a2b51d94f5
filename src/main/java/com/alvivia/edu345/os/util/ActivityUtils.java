package com.alvivia.edu345.os.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;

import com.alvivia.edu345.os.ui.LoginActivity;
import com.alvivia.edu345.os.ui.MusicDialogActivity;
import com.alvivia.edu345.os.util.callback.Callback;
import com.alvivia.edu345.os.util.file.FileUtils;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Background work with results on the UI thread, and the app's common screen actions.
 */
public final class ActivityUtils {

    private static final int RESULT_CAPTURE_IMAGE = 102;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Runs the callable off the UI thread, then the callback (or the exception callback) on it. */
    public static <T> void doAsync(final Callable<T> callable, final Callback<T> callback,
            final Callback<Exception> exceptionCallback) {
        run(null, callable, callback, exceptionCallback);
    }

    public static <T> void doAsync(Context context, int titleResId, int messageResId,
            Callable<T> callable, Callback<T> callback) {
        doAsync(context, titleResId, messageResId, callable, callback, null);
    }

    public static <T> void doAsync(Context context, int titleResId, int messageResId,
            Callable<T> callable, Callback<T> callback, Callback<Exception> exceptionCallback) {
        doAsync(context, context.getString(titleResId), context.getString(messageResId), callable,
                callback, exceptionCallback, false);
    }

    /** Same, with a progress dialog while the callable runs. */
    public static <T> void doAsync(Context context, CharSequence title, CharSequence message,
            Callable<T> callable, Callback<T> callback, Callback<Exception> exceptionCallback,
            boolean cancelable) {
        ProgressDialog dialog = null;
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = ProgressDialog.show(context, title, message, true, cancelable);
        }
        run(dialog, callable, callback, exceptionCallback);
    }

    private static <T> void run(final ProgressDialog dialog, final Callable<T> callable,
            final Callback<T> callback, final Callback<Exception> exceptionCallback) {
        ThreadPoolFactory.submit(new Runnable() {
            @Override
            public void run() {
                T result = null;
                Exception error = null;
                try {
                    result = callable.call();
                } catch (Exception e) {
                    e.printStackTrace();
                    error = e;
                }
                final T outcome = result;
                final Exception failure = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (failure == null) {
                            if (callback != null) {
                                callback.onCallback(outcome);
                            }
                        } else if (exceptionCallback != null) {
                            exceptionCallback.onCallback(failure);
                        }
                    }
                });
            }
        });
    }

    public static void requestNotTitleBar(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static void requestFullscreen(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static boolean CheckNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Sends the app to the background like the HOME key. */
    public static void backHome(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /** Ends the login: forgets the signed-in user, closes the inner screens, opens the login. */
    public static void logoutAccount(Activity activity) {
        PreferencesUtil.setUserEntity(activity, null);
        activity.sendBroadcast(new Intent("android.edu345.tologin"));
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Takes a photo into .attachment/fileName (request code 102). */
    public static void cameraMethod(Activity activity, String fileName) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(FileUtils.getFullName(".attachment", fileName))));
        activity.startActivityForResult(intent, RESULT_CAPTURE_IMAGE);
    }

    public static void chooserImage(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void chooserFile(Activity activity, String mimeType, int titleResId, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(titleResId)),
                requestCode);
    }

    /** Opens a local file with an app that views its type. */
    public static void openFileActivity(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), FileUtils.getFileMimeType(context, filePath));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void playMusic(Context context, String filePath) {
        Intent intent = new Intent(context, MusicDialogActivity.class);
        intent.putExtra("_data", filePath);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
