/*
 * Declares an activity that adds no members to OutParentActivity.
 */
package com.alvivia.edu345.os.ui;

public class RegisterActivity extends OutParentActivity {


}
