/*
 * Hooks for rewriting column text per tag and attribute, and for adding extra ContentValues.
 */
package com.alvivia.edu345.os.util.callback;

import android.content.ContentValues;

public interface DisposeListener {

    String disposeColumns(String tag, String attr);

    void addColumns(ContentValues values);

}
