/*
 * Empty activity that takes all of its behaviour from OutParentActivity.
 */
package com.alvivia.edu345.os.ui;

public class NavPageActivity extends OutParentActivity {

}
