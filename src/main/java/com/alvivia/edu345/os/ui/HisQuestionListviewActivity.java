/*
 * Shows one user's questions in a QuestionListFragment, reading the user id and name from the
 * "_data" string array extra and adding the name to the title when it is not empty.
 */
package com.alvivia.edu345.os.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ui.fragment.QuestionListFragment;
import com.alvivia.edu345.os.util.StringHelper;

public class HisQuestionListviewActivity extends InnerParentActivity {

	private QuestionListFragment fragment;

	private TextView tvTitleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_activity);
		initControl();
		loadSources();
	}

	private void initControl() {
		tvTitleName = (TextView) findViewById(R.id.tv_title_name);
	}

	private void loadSources() {
		// The extra must hold at least two entries: index 0 is the user id and index 1 is the
		// name. A missing extra or a shorter array throws here.
		String[] params = this.getIntent().getStringArrayExtra("_data");
		String userName = params[1];
		String userId = params[0];
		if (!StringHelper.isEmpty(userName)){
			tvTitleName.setText(userName + this.getString(R.string.who_questions));
		}
		
		// The fragment is null on first creation, so its arguments are built once. The user id
		// goes first and type "1" second, in the same two-entry layout that HelpToReassureActivity
		// uses.
		if (fragment == null) {
			fragment = new QuestionListFragment();
			Bundle bundle = new Bundle();
			String type = "1";
			String[] params1 = { userId, type };
			bundle.putStringArray("bundle_data", params1);
			fragment.setArguments(bundle);
		}
		changeFragment(R.id.frame_content, fragment, true);
	}
}
