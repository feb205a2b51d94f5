/*
 * Shows one user's growth records for a chosen date, with a bottom button that opens
 * AddRecordActivity. Parent accounts get a month picker that drives RecordListFragment. Other
 * accounts have the picker hidden and start the list from the intent's "_data" array. After adding
 * a record returns RESULT_OK, the list is reloaded for mSelectDate.
 */
package com.alvivia.edu345.os.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.ui.fragment.MonthFragment;
import com.alvivia.edu345.os.ui.fragment.RecordListFragment;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;

/**
 * 成长记录子模块入口
 */
public class GrownRecordListActivity extends InnerParentActivity implements
		MonthFragment.MonthItemClickListener {

	private FrameLayout frameMonth;
	private FrameLayout frameBottom;
	private RecordListFragment listFragment;
	/** 当前选择日期 **/
	private String mSelectDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grown_record);
		initControl();
	}

	private void initControl() {
		frameBottom = (FrameLayout) findViewById(R.id.frame_bottom);
		frameMonth = (FrameLayout) findViewById(R.id.frame_month);
		UserEntity entity = PreferencesUtil.getUserEntity(this);
		// For a parent, the list is not initialised here; it waits for the first month click.
		if (DataTypeEnum.Identity.PARENT.getName().equals(entity.userType)) {
			MonthFragment fragment = new MonthFragment();
			changeFragment(R.id.frame_month, fragment, true);
			fragment.setOnMonthItemClick(this);
			listFragment = new RecordListFragment();
			changeFragment(R.id.frame_content, listFragment, true);
		} else {
			UI.hideView(frameMonth);
			listFragment = new RecordListFragment();
			changeFragment(R.id.frame_content, listFragment, true);
			String[] params = this.getIntent().getStringArrayExtra(
					"_data");
			// Reads indices 0 and 2, matching the [userId, name, date] array built in
			// GrownRecordActivity.
			if (!StringHelper.isEmpty(params)) {
				String userId = params[0];
				mSelectDate = params[2];
				listFragment.init(userId, mSelectDate);
			}
		}
		frameBottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				String[] params = GrownRecordListActivity.this.getIntent().getStringArrayExtra(
						"_data");
				if (!StringHelper.isEmpty(params) && !StringHelper.isEmpty(params[0])) {
					// Only the user id is forwarded, as a plain string under "_data", not the
					// whole array.
					intent.putExtra("_data", params[0]);
				}
				intent.setClass(GrownRecordListActivity.this,
						AddRecordActivity.class);
				// Request code 105 is matched in onActivityResult to refresh the list.
				startActivityForResult(intent, 105);
			};
		});

	}

	@Override
	public void onMonthItemClick(String date) {
		mSelectDate = date;
		refresh(date);
	}

	private void refresh(String date) {
		String[] params = this.getIntent().getStringArrayExtra(
				"_data");
		String userId = null;
		if (!StringHelper.isEmpty(params)) {
			// Without a "_data" extra the fragment is given a null user id.
			userId = params[0];
		}
		listFragment.init(userId, date);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results leave the list as it is.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 105:
				// mSelectDate holds the clicked month, or the date from the "_data" extra without the picker.
				refresh(mSelectDate);
				break;
			default:
				break;
			}
		}
	}
}
