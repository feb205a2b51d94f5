/*
 * Displays the i_want_question layout, with no behaviour beyond what InnerParentActivity provides.
 */
package com.alvivia.edu345.os.ui;

import android.os.Bundle;

import com.alvivia.edu345.os.R;

/**
 * 我要提问
 */
public class IWantQuestionActivity extends InnerParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.i_want_question);
	}
}
