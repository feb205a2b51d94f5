/*
 * Single-method target that is handed one outcome of type T.
 */
package com.alvivia.edu345.os.util.callback;

/**
 * 回调的目标接口
 */
public interface Callback<T> {
    void onCallback(T outcome);
}
