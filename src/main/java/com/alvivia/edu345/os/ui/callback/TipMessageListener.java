package com.alvivia.edu345.os.ui.callback;

/**
 * Reports an error with result code and text, or a tip by string resource id.
 */
public interface TipMessageListener {
    void sendErrorMessage(int resultCode ,String msg);
    void sendTipMessage(int resId);
}
