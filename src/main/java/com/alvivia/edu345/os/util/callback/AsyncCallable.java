/*
 * Task that receives success and error callbacks and returns a T.
 */
package com.alvivia.edu345.os.util.callback;

/**
 * 异步回调接口
 */
public interface AsyncCallable<T> {
    T call(Callback<T> _this, Callback<Exception> errorCallback);
}
