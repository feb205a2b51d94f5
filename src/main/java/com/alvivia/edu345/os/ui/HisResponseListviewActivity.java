/*
 * Shows one user's responses in a ResponseListFragment keyed by the user id from the "_data"
 * extra. The title uses the name when it is given and falls back to the own-responses text when it
 * is empty.
 */
package com.alvivia.edu345.os.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ui.fragment.ResponseListFragment;
import com.alvivia.edu345.os.util.StringHelper;

public class HisResponseListviewActivity extends InnerParentActivity {
	private ResponseListFragment fragment;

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
		// Entry order is the same as in HisQuestionListviewActivity, index 0 id and index 1 name,
		// even though they are read in the opposite order there.
		String[] params = this.getIntent().getStringArrayExtra("_data");
		String userId = params[0];
		String userName = params[1];
		if (!StringHelper.isEmpty(userName)) {
			tvTitleName.setText(userName + this.getString(R.string.who_response));
		}else {
			tvTitleName.setText(this.getString(R.string.mine_reponses));
		}
		
		if (fragment == null) {
			fragment = new ResponseListFragment();
			Bundle bundle = new Bundle();
			
			// ResponseListFragment reads the user id under "_item_id", the key
			// HelpToReassureActivity also uses.
			bundle.putString("_item_id", userId);
			fragment.setArguments(bundle);
		}
		
		
		changeFragment(R.id.frame_content, fragment, true);
	}

}
