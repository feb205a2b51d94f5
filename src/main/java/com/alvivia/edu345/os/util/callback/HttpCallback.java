/*
 * Receives the body of an HTTP call as one string.
 */
package com.alvivia.edu345.os.util.callback;

public interface HttpCallback {
    void result(String content);
}
