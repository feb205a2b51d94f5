/*
 * Shows the experience list of the user whose id is the first entry of the string array extra
 * "_data", hosting an ExperienceListFragment that receives that id as "_item_id". The title names
 * the logged-in user's own list, or takes the second entry as the other user's name.
 */
package com.alvivia.edu345.os.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ui.fragment.ExperienceListFragment;
import com.alvivia.edu345.os.util.PreferencesUtil;

public class ExperienceListiVewActivity extends InnerParentActivity {

    private TextView tvTitleName;
    private ExperienceListFragment fragment;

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
        String[] params = getIntent().getStringArrayExtra("_data");
        String userId = params[0];
        String loginUserId = PreferencesUtil.getUserEntity(this).userID;
        // equals is called on the logged-in id, so a null first entry counts as another user and
        // the name at index 1 is read.
        if (!loginUserId.equals(userId)) {
            String userName = params[1];
            tvTitleName.setText(userName + getString(R.string.who_experience_list));
        } else {
            tvTitleName.setText(getString(R.string.mine_experience));
        }

        if (fragment == null) {
            fragment = new ExperienceListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("_item_id", userId);
            fragment.setArguments(bundle);
        }
        changeFragment(R.id.frame_content, fragment, true);
    }
}
