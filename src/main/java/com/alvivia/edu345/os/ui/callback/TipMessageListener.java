/*
 * Extends the fragment tip listener with coded errors and resource tips.
 */
package com.alvivia.edu345.os.ui.callback;

import com.alvivia.edu345.os.ui.fragment.BaseFragment;

public interface TipMessageListener extends BaseFragment.TipMessageListener {
    void sendErrorMessage(int resultCode ,String msg);
    void sendTipMessage(int resId);
}
