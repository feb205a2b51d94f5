/*
 * Base activity for the app's screens. onCreate drops the title bar, stores the application
 * context and screen size in static fields, and keeps a FragmentManager for changeFragment. The
 * doAsync overloads forward to ActivityUtils, with or without dialog strings and an exception
 * callback. Errors from subclasses or TipMessageListener callers go to a BaseHandler, which turns
 * message codes into toasts or tips using the static context. onResume and onPause report to Umeng
 * MobclickAgent.
 */
package com.alvivia.edu345.os.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ui.callback.TipMessageListener;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.TelInfo;
import com.alvivia.edu345.os.util.ToastUtils;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.callback.Callback;
import com.alvivia.edu345.os.util.network.MessageCode;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.Callable;

public class BaseFragmentActivity extends FragmentActivity implements TipMessageListener {

    private FragmentManager fm;

    /**
     * Each activity gets its own handler, created at construction on the main thread.
     */
    protected BaseHandler mHandler = new BaseHandler();
    /**
     * Overwritten by every onCreate, always with the application context; the static BaseHandler
     * reads it for toasts.
     */
    public static Context mContext;

    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    /**
     * Width times height, e.g. 1080 × 1920 gives 2073600.
     */
    public static int screenPix;

    public static final int RESULT_CROP_IMAGE = 101;
    public static final int RESULT_CAPTURE_IMAGE = 102;
    public static final int SELECT_PICTURE_FILE = 103;

    public static final int REQUEST_FINISH = 1;
    public static final int REQUEST_BACK = 105;

    public static final String INTENT_TYPE = "_type";
    public static final String INTENT_DATA = "_data";
    public static final String INTENT_ITEMID = "_item_id";
    public static final String INTENT_FORWAD_ID = "_forwad_id";

    public int operateNum = 0;

    public static final int TEXT_LEN = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before subclasses call setContentView, which they do after super.onCreate, as the
        // title-bar request has to come first.
        ActivityUtils.requestNotTitleBar(this);

        mContext = getApplicationContext();

        fm = getSupportFragmentManager();

        TelInfo info = new TelInfo(this);
        SCREEN_WIDTH = info.getWindowWidth();
        SCREEN_HEIGHT = info.getWindowHeight();
        screenPix = SCREEN_WIDTH * SCREEN_HEIGHT;

    }

    public void back(View view) {
        // Hides the soft keyboard before closing so it does not stay over the previous screen.
        UI.hideInput(this);
        finish();
    }

    public void onImageClick(View v) {

    }

    public <T> void doAsync(final int pTitleResourceID, final int pMessageResourceID,
            final Callable<T> pCallable, final Callback<T> pCallback) {
        // Same as the five-argument form, with no exception callback.
        doAsync(pTitleResourceID, pMessageResourceID, pCallable, pCallback, null);
    }

    public <T> void doAsync(final int pTitleResourceID, final int pMessageResourceID,
            final Callable<T> pCallable, final Callback<T> pCallback,
            final Callback<Exception> pExceptionCallback, boolean pCancelable) {
        // This form resolves both strings itself and passes the cancelable flag; the five-argument
        // form passes the resource ids on unresolved.
        ActivityUtils.doAsync(this, this.getString(pTitleResourceID),
                this.getString(pMessageResourceID), pCallable, pCallback, pExceptionCallback,
                pCancelable);
    }

    public <T> void doAsync(final int pTitleResourceID, final int pMessageResourceID,
            final Callable<T> pCallable, final Callback<T> pCallback,
            final Callback<Exception> pExceptionCallback) {
        ActivityUtils.doAsync(this, pTitleResourceID, pMessageResourceID, pCallable, pCallback,
                pExceptionCallback);
    }

    public <T> void doAsync(final Callable<T> pCallable, final Callback<T> pCallback) {
        // Variant without title or message, and with no exception callback.
        doAsync(pCallable, pCallback, null);
    }

    public <T> void doAsync(final Callable<T> pCallable, final Callback<T> pCallback,
            final Callback<Exception> pExceptionCallback) {
        ActivityUtils.doAsync(pCallable, pCallback, pExceptionCallback);
    }

    protected void changeFragment(int id, Fragment fragment, boolean initFlag) {
        FragmentTransaction tran = fm.beginTransaction();

        // Replaces whatever is in container id. Only when initFlag is false is the change put on
        // the back stack, so Back can undo it.
        tran.replace(id, fragment);
        if (!initFlag) {
            tran.addToBackStack(null);
        }
        // Allows committing after the state has been saved, at the cost of the change being lost
        // if that state is restored.
        tran.commitAllowingStateLoss();
    }

    protected String getItemId() {
        // Returns null when the launching intent carries no INTENT_ITEMID.
        return getIntent().getStringExtra(INTENT_ITEMID);
    }

    /**
     * Empty hooks for subclasses to override.
     */
    public void onChildOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onChildResume() {
    }

    @Override
    public void sendTipMessage(int resId) {
        mHandler.sendErrorMessage(resId);
    }

    @Override
    public void sendErrorMessage(int errorCode, String errorMsg) {
        mHandler.sendErrorMessage(errorCode, errorMsg);
    }

    protected Activity getTopActivity() {
        // When this activity is hosted inside another activity, the host is returned; otherwise
        // this one.
        Activity activity = getParent();
        if (activity != null) {
            return activity;
        } else {
            return BaseFragmentActivity.this;
        }
    }

    /**
     * Static nested class, so it holds no reference to the activity; it uses the static mContext
     * instead.
     */
    public static class BaseHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes not listed here are ignored.
            switch (msg.what) {
                case MessageCode.MSG_TIMEOUT:
                    ToastUtils.showToast(mContext, R.string.error_timeout);
                    break;
                case MessageCode.MSG_NETWORK_ERROR:
                case MessageCode.MSG_NO_WIFI:
                    ToastUtils.showToast(mContext, R.string.error_network);
                    break;
                case MessageCode.MSG_PARSE_ERROR:
                    ToastUtils.showToast(mContext, R.string.error_parse);
                    break;
                case MessageCode.MSG_DATA_ERROR:
                    ToastUtils.showToast(mContext, R.string.error_data);
                    break;
                case MessageCode.MSG_SOCKET_TIMEOUT:
                    ToastUtils.showToast(mContext, R.string.error_socket_timeout);
                    break;
                case MessageCode.MSG_NOT_NET_TOEDIT:
                    ToastUtils.showToast(mContext, R.string.not_net_toEdit);
                    break;
                case MessageCode.MSG_UNKNOWN_ERROR:
                    ToastUtils.showToast(mContext, R.string.error_unknow);
                    break;
                // With no obj, arg1 holds a string resource id. Otherwise the first "##" is
                // stripped. If StringHelper.isInteger accepts the rest, it is cast to an int and sent
                // again as that message code for the cases above; if not, the text is shown as a
                // tip.
                case MessageCode.ERROR_MESSAGE:
                    if (msg.obj == null) {
                        ToastUtils.showToast(mContext, msg.arg1);
                    } else {
                        String errorCode = msg.obj.toString().replaceFirst("##", "");

                        if (StringHelper.isInteger(errorCode)) {
                            int code = StringHelper.CastToInt(errorCode);
                            // The code is sent again with a null obj, so the next pass handles it
                            // as a plain message code.
                            sendErrorMessage(code, null);
                        } else {

                            UI.showTip(mContext, errorCode);
                        }
                    }
                    break;
            }
        }

        /**
         * For example, "##Save failed" is shown as the tip "Save failed", while "##3" is sent
         * again as code 3.
         */
        public void sendErrorMessage(String msgContent) {
            Message msg = new Message();
            msg.obj = msgContent;
            msg.what = MessageCode.ERROR_MESSAGE;
            sendMessage(msg);
        }

        public void sendErrorMessage(int resId) {
            Message msg = new Message();
            // obj stays null, so the ERROR_MESSAGE case shows arg1 as a string resource.
            msg.arg1 = resId;
            msg.what = MessageCode.ERROR_MESSAGE;
            sendMessage(msg);
        }

        /**
         * The code goes straight into what; msgContent is read only by the ERROR_MESSAGE case.
         */
        public void sendErrorMessage(int errorCode, String msgContent) {
            Message msg = new Message();
            msg.what = errorCode;
            msg.obj = msgContent;

            sendMessage(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking, reported with the application context.
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
    }
}
