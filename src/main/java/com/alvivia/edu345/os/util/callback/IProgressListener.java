/*
 * Receives progress updates as plain integers.
 */
package com.alvivia.edu345.os.util.callback;

public interface IProgressListener {
    void onProgressChanged(int progress);
}
