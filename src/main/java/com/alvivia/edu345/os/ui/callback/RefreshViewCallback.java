/*
 * Lets a view ask for an initial refresh or a logout.
 */
package com.alvivia.edu345.os.ui.callback;

public interface RefreshViewCallback {
    public void onInitRefresh();
    void sysLogOut(String arg);
}
