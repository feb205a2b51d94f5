/*
 * Splash screen that waits three seconds, checks the server for a newer build and then routes to
 * login or the main screen. upgrade runs first; every branch where no install happens ends in
 * toPage, which tries a silent login with stored credentials. When the server version is not lower
 * than the local one, a dialog offers the download. downLoadApk, getFileFromServer and installApk
 * then run in order on a worker thread. The file is only installed after
 * isSignedAsInstalledPackage confirms that it has this app's package name and signatures.
 */
package com.alvivia.edu345.os.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.UserBiz;
import com.alvivia.edu345.os.entity.SessionEntity;
import com.alvivia.edu345.os.entity.UpgradeEntity;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.TelInfo;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.file.FileUtils;
import com.igexin.sdk.PushManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

public class ShapeScreenActivity extends OutParentActivity {

    /**
     * Fixed file name, so each download overwrites the previous upgrade file in the ".attachment"
     * folder.
     */
    private static final String APK_NAME = "upgrade.apk";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.requestFullscreen(this);
        setContentView(R.layout.screen);
        //个推
        PushManager.getInstance().initialize(getApplicationContext());

        // The three-second sleep runs on a separate thread so the splash layout stays responsive
        // while it waits.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // upgrade is posted back to the main thread, because the thread that slept is not
                // the UI thread and upgrade can end up showing a dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        upgrade();
                    }
                });
            }
        }.start();
    }

    /**
     * Decides the next screen and always finishes this activity, so back never returns to the
     * splash.
     */
    private void toPage() {
        doAsync(new Callable<Integer>() {

            @Override
            public Integer call() throws Exception {
                UserEntity entity = PreferencesUtil
                        .getUserEntity(mContext);
                // With no saved user there is nothing to log in with, so 0 sends the user to
                // LoginActivity.
                if (null == entity) {
                    // 跳到登录页面
                    return 0;
                }
                UserBiz userBiz = new UserBiz(ShapeScreenActivity.this);
                String result = userBiz.login(entity.userID,
                        entity.userPwd);
                // A login result that StringHelper treats as an error also maps to 0, which means
                // the login page; any other result maps to 1, the main page.
                if (StringHelper.isError(result))
                    return 0;
                else
                    return 1;
            }
        }, new com.alvivia.edu345.os.util.callback.Callback<Integer>() {

            @Override
            public void onCallback(Integer result) {
                if (result == 0) {
                    Intent intent = new Intent();
                    intent.setClass(ShapeScreenActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(ShapeScreenActivity.this,
                            MainActivity.class);
                    startActivity(intent);
                }

                finish();
            }
        }, new com.alvivia.edu345.os.util.callback.Callback<Exception>() {

            @Override
            public void onCallback(Exception ex) {
                // If the login attempt throws, the fallback is the same as a failed login: show
                // LoginActivity.
                Intent intent = new Intent();
                intent.setClass(ShapeScreenActivity.this,
                        LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Asks the server for upgrade info, but only when a session is stored; a null result at any
     * step skips the check and calls toPage.
     */
    private void upgrade() {
        doAsync(new Callable<UpgradeEntity>() {

            @Override
            public UpgradeEntity call() throws Exception {
                SessionEntity entity = PreferencesUtil
                        .getSession(ShapeScreenActivity.this);
                if (null == entity) {
                    return null;
                }
                UserBiz userBiz = new UserBiz(ShapeScreenActivity.this);
                return userBiz.upgrade();
            }

        }, new com.alvivia.edu345.os.util.callback.Callback<UpgradeEntity>() {

            @Override
            public void onCallback(final UpgradeEntity entity) {
                if (null == entity) {
                    toPage();
                } else {
                    TelInfo info = new TelInfo(ShapeScreenActivity.this);
                    String curVersion = "";
                    try {
                        curVersion = info.getVersionName();
                    } catch (Exception e) {
                    }
                    if (TextUtils.isEmpty(curVersion))
                        curVersion = "";
                    // Equal version strings, or an empty server version, skip the prompt and go
                    // straight to toPage.
                    if (!curVersion.equals(entity.ver)
                            && !StringHelper.isEmpty(entity.ver)) {
                        // Versions are compared as integers with the dots removed; for example,
                        // local "1.2.3" becomes 123 and server "1.2.4" becomes 124.
                        int curVersionInt = StringHelper.CastToInt(curVersion
                                .replaceAll("\\.", ""));
                        int sevVersionInt = StringHelper.CastToInt(entity.ver
                                .replaceAll("\\.", ""));

                        // Only a strictly higher local number skips the prompt; in the example,
                        // 123 > 124 is false, so the dialog appears, and equal numbers also show
                        // it.
                        if (curVersionInt > sevVersionInt) {
                            toPage();
                        } else {
                            UI.simpleAlertDialog(ShapeScreenActivity.this,
                                    R.string.tip, R.string.is_update,
                                    new DialogInterface.OnClickListener() {
                                        // Confirming closes the dialog and starts the download
                                        // instead of navigating.
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            downLoadApk(entity);
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            toPage();
                                        }
                                    },
                                    new DialogInterface.OnKeyListener() {
                                        // Any key dismisses the dialog and is consumed by
                                        // returning true, but only the first back press (repeat
                                        // count 0) moves on to toPage.
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            dialog.dismiss();
                                            if (keyCode == KeyEvent.KEYCODE_BACK
                                                    && event.getRepeatCount() == 0) {
                                                toPage();

                                            }
                                            return true;
                                        }
                                    }, false);
                        }
                    } else
                        toPage();
                }
            }
        });
    }

    /**
     * 下载apk
     */
    protected void downLoadApk(final UpgradeEntity entity) {
        // The progress dialog is not cancelable, so the user waits until the download thread
        // either installs the file or falls back to toPage.
        final ProgressDialog pd;
        pd = new ProgressDialog(ShapeScreenActivity.this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        String message = ShapeScreenActivity.this.getResources().getString(
                R.string.down_ing_update);
        pd.setMessage(message);
        pd.setCancelable(false);
        pd.show();
        new Thread() {
            @Override
            public void run() {
                // getFileFromServer returns null for any failure, including a failed signature
                // check, so both cases continue to the normal start page.
                File file = getFileFromServer(entity.fileUrl, pd);
                if (file == null)
                    toPage();
                else
                    installApk(file);
            }
        }.start();

    }

    /**
     * 安装新的应用
     */
    protected void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.fromFile(file));
        // The activity is started from the application context rather than an activity, so
        // NEW_TASK is needed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package-archive MIME type makes the system package installer handle the file; this
        // call sets the data and the type together.
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        this.getApplicationContext().startActivity(intent);
        // 弹出当前界面
        ShapeScreenActivity.this.finish();
    }

    /**
     * 从服务器获取apk文件
     */
    @SuppressLint("NewApi")
    public File getFileFromServer(String path, final ProgressDialog pd) {
        // Downloads path into the SD attachment file, updating pd as it goes, and returns the file
        // only if it passes the signature check; on any exception it returns null.
        File file = null;
        HttpURLConnection conn = null;
        FileOutputStream fos = null;
        try {
            file = FileUtils.createSDFile(".attachment", APK_NAME);
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            // HttpURLConnection returns -1 here when the server sends no length, and that value
            // then becomes the progress bar's maximum.
            int sum = conn.getContentLength();
            pd.setMax(sum);
            String sumStr = Formatter.formatFileSize(ShapeScreenActivity.this,
                    sum);

            int sysVersion = android.os.Build.VERSION.SDK_INT;
            // The guard keeps setProgressNumberFormat off older API levels, in line with the
            // NewApi suppression on this method.
            if (sysVersion > 11)
                pd.setProgressNumberFormat(Formatter.formatFileSize(
                        ShapeScreenActivity.this, 0) + "/" + sumStr);
            InputStream is = conn.getInputStream();
            fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                // Progress is the running byte total, so it fills against the content length set
                // as the maximum.
                pd.setProgress(total);

                if (sysVersion > 11)
                    pd.setProgressNumberFormat(Formatter.formatFileSize(
                            ShapeScreenActivity.this, total) + "/" + sumStr);
            }
            fos.flush();
            fos.close();
            bis.close();
            is.close();
            // A file that fails verification is deleted so it cannot be installed, and null sends
            // the caller to toPage.
            if (!isSignedAsInstalledPackage(file)) {
                file.delete();
                return null;
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The finally block makes sure the output stream is closed and the connection dropped
            // on both the success path and the exception path.
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conn != null)
                conn.disconnect();
        }
    }

    /**
     * 校验apk的包名与签名和当前应用一致
     */
    private boolean isSignedAsInstalledPackage(File file)
            throws PackageManager.NameNotFoundException {
        // NameNotFoundException from getPackageInfo propagates to getFileFromServer's catch, which
        // turns it into a null result.
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        // The archive is rejected if it cannot be parsed, has no signatures, or declares a package
        // name other than this app's.
        if (archive == null || archive.signatures == null
                || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName))
            return false;
        PackageInfo installed = pm.getPackageInfo(getPackageName(),
                PackageManager.GET_SIGNATURES);
        // The two signature arrays are compared as sets, so order and duplicates do not matter,
        // but both must hold exactly the same certificates.
        return installed.signatures != null
                && new HashSet<>(Arrays.asList(installed.signatures))
                .equals(new HashSet<>(Arrays.asList(archive.signatures)));
    }
}
