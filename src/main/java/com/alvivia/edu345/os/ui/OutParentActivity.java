/*
 * Empty subclass of BaseFragmentActivity. NavPageActivity extends it, and it adds no behaviour of
 * its own.
 */
package com.alvivia.edu345.os.ui;

public class OutParentActivity extends BaseFragmentActivity {

}
