/*
 * Shows the knowledge_detail_activity layout inside the inner-screen base, with no logic of its
 * own.
 */
package com.alvivia.edu345.os.ui;

import android.os.Bundle;

import com.alvivia.edu345.os.R;

public class KnowledgeDetail extends InnerParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.knowledge_detail_activity);
	}
}
