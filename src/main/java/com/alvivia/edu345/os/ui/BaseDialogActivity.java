/*
 * Subclass of BaseFragmentActivity that adds nothing of its own.
 */
package com.alvivia.edu345.os.ui;

public class BaseDialogActivity extends BaseFragmentActivity {
    
}
