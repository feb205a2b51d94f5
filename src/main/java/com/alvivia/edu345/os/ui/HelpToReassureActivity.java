/*
 * Hosts a three-page ViewPager of question and response lists, with a horizontal strip of experts
 * loaded in the background. The radio buttons, the pager and the back key are kept in step.
 * Tapping a button moves the pager, and a page change re-checks the matching button and recolours
 * the three labels. Back first closes any open response view in either question list before
 * leaving. Adding a record is launched with the current page index as request code, and any result
 * refreshes all three lists.
 */
package com.alvivia.edu345.os.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.ExpertBiz;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.Person;
import com.alvivia.edu345.os.ui.adapter.HelpToReassureViewPagerAdapter;
import com.alvivia.edu345.os.ui.adapter.ReassureHorizontallListViewAdapter;
import com.alvivia.edu345.os.ui.control.HorizontialListView;
import com.alvivia.edu345.os.ui.fragment.BaseFragment;
import com.alvivia.edu345.os.ui.fragment.QuestionListFragment;
import com.alvivia.edu345.os.ui.fragment.ResponseListFragment;
import com.alvivia.edu345.os.ui.viewholder.ExpertDetailViewHolder;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.callback.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 【一起帮助】,我要提问，我要回答
 */
public class HelpToReassureActivity extends InnerParentActivity implements
		View.OnClickListener {
	private ViewPager viewPager;
	private HorizontialListView horizontallListView;

	private TextView tvQuestion;

	private RadioGroup radioGroup;

	private RadioButton rbtnEveryoneButton, rbtnMineQuesButton,
			rbtnMineResponseButton;

	private ReassureHorizontallListViewAdapter horizontallAdapter;

	private HelpToReassureViewPagerAdapter viewPagerAdapter;

	/**
	 * Page 0. This reference is kept so the page listener, the back key and results can reach the
	 * fragment directly.
	 */
	private QuestionListFragment everyoneFragment;

	/**
	 * Page 1, the same fragment type as page 0 but built with the MINE search type.
	 */
	private QuestionListFragment mineQuestionFragment;

	/**
	 * Page 2, the only page with no response view to hide.
	 */
	private ResponseListFragment responseFragment;

	private TextView tvMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_to_reassure);
		// initControl must run before addListener, because the listeners attach to the views and
		// fragments it creates.
		initControl();
		addListener();
		loadExpertsData();
	}

	private void initControl() {
		horizontallListView = (HorizontialListView) findViewById(R.id.horizontall_listview);

		tvQuestion = (TextView) findViewById(R.id.tv_next_question);

		radioGroup = (RadioGroup) findViewById(R.id.rbtn_group);

		// 三个RadionButton
		rbtnEveryoneButton = (RadioButton) findViewById(R.id.rbtn_everyone_questions);
		rbtnMineQuesButton = (RadioButton) findViewById(R.id.rbtn_mine_questions);
		rbtnMineResponseButton = (RadioButton) findViewById(R.id.rbtn_mine_reponses);

		viewPager = (ViewPager) findViewById(R.id.fragment_viewpager);
		List<BaseFragment> list = new ArrayList<BaseFragment>();
		everyoneFragment = new QuestionListFragment();
		Bundle bundle = new Bundle();
		// The "bundle_data" array holds an empty first entry and the search type name. Page 0 uses
		// ALL and page 1 below uses MINE.
		String[] parmas = { "", DataTypeEnum.QuestionSearchType.ALL.getName() };
		bundle.putStringArray("bundle_data", parmas);
		everyoneFragment.setArguments(bundle);
		list.add(everyoneFragment);

		mineQuestionFragment = new QuestionListFragment();
		Bundle mineQuestionBundle = new Bundle();
		String mParmas[] = { "", DataTypeEnum.QuestionSearchType.MINE.getName() };
		mineQuestionBundle.putStringArray("bundle_data", mParmas);
		mineQuestionFragment.setArguments(mineQuestionBundle);
		list.add(mineQuestionFragment);

		responseFragment = new ResponseListFragment();
		Bundle responseBundle = new Bundle();
		// The responses page is keyed by the signed-in user's id from stored preferences, under
		// the same "_item_id" key that HisResponseListviewActivity fills with another user's id.
		String userId = PreferencesUtil.getUserEntity(this).userID;
		responseBundle.putString("_item_id", userId);
		responseFragment.setArguments(responseBundle);
		list.add(responseFragment);

		viewPagerAdapter = new HelpToReassureViewPagerAdapter(
				getSupportFragmentManager(), list);
		viewPager.setAdapter(viewPagerAdapter);
		// With three pages, a limit of 2 keeps every other page within the offscreen range, so
		// swiping does not tear any page down.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setCurrentItem(0);

		tvMore = (TextView) findViewById(R.id.tv_more);
	}

	private void addListener() {
		tvQuestion.setOnClickListener(this);
		rbtnEveryoneButton.setOnClickListener(this);
		rbtnMineQuesButton.setOnClickListener(this);
		rbtnMineResponseButton.setOnClickListener(this);

		horizontallListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The item view's tag must be an ExpertDetailViewHolder; its expertId goes
						// to the detail screen under "_item_id".
						ExpertDetailViewHolder viewHolder = (ExpertDetailViewHolder) view
								.getTag();
						Intent intent = new Intent();
						intent.setClass(HelpToReassureActivity.this,
								ExpertDetailActivity.class);
						intent.putExtra("_item_id",
								viewHolder.expertId);
						HelpToReassureActivity.this.startActivity(intent);
					}
				});

		tvMore.setOnClickListener(this);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {

				// Keeps the radio group in step when the user swipes. The selected label gets
				// main_color and the others get title. Pages 0 and 1 also close their response
				// view when reached.
				switch (pos) {
				case 0:
					radioGroup.check(R.id.rbtn_everyone_questions);
					rbtnEveryoneButton.setTextColor(getResources().getColor(
							R.color.main_color));
					rbtnMineQuesButton.setTextColor(getResources().getColor(
							R.color.title));
					rbtnMineResponseButton.setTextColor(getResources()
							.getColor(R.color.title));
					everyoneFragment.hideResponseView();
					break;
				case 1:
					radioGroup.check(R.id.rbtn_mine_questions);
					rbtnMineQuesButton.setTextColor(getResources().getColor(
							R.color.main_color));
					rbtnEveryoneButton.setTextColor(getResources().getColor(
							R.color.title));
					rbtnMineResponseButton.setTextColor(getResources()
							.getColor(R.color.title));
					mineQuestionFragment.hideResponseView();
					break;
				case 2:
					radioGroup.check(R.id.rbtn_mine_reponses);
					rbtnMineResponseButton.setTextColor(getResources()
							.getColor(R.color.main_color));
					rbtnEveryoneButton.setTextColor(getResources().getColor(
							R.color.title));
					rbtnMineQuesButton.setTextColor(getResources().getColor(
							R.color.title));
					break;
				default:
					break;
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void loadExpertsData() {
		ActivityUtils.doAsync(new Callable<List<Person>>() {
			public List<Person> call() throws Exception {
				// Runs through ActivityUtils.doAsync. The adapter is created only in the callback,
				// so the strip has no adapter until the list arrives.
				return new ExpertBiz(HelpToReassureActivity.this)
						.getExpertList("", true);
			}
		}, new Callback<List<Person>>() {
			public void onCallback(List<Person> expertList) {
				horizontallAdapter = new ReassureHorizontallListViewAdapter(
						HelpToReassureActivity.this, horizontallListView,
						expertList);
				horizontallListView.setAdapter(horizontallAdapter);
			}
		}, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next_question:
			Intent intent = new Intent();
			intent.putExtra("_type", 2);
			intent.setClass(HelpToReassureActivity.this,
					AddRecordActivity.class);

			// The current page index (0 to 2) becomes the request code. onActivityResult ignores
			// it and refreshes every list.
			int pageNum = viewPager.getCurrentItem();
			HelpToReassureActivity.this.startActivityForResult(intent, pageNum);
			break;

		case R.id.tv_more:
			Intent mIntent = new Intent(HelpToReassureActivity.this,
					ExpertListActivity.class);
			HelpToReassureActivity.this.startActivity(mIntent);
			break;

		case R.id.rbtn_everyone_questions:
			viewPager.setCurrentItem(0);
			break;
		case R.id.rbtn_mine_questions:
			viewPager.setCurrentItem(1);
			break;
		case R.id.rbtn_mine_reponses:
			viewPager.setCurrentItem(2);
			break;

		default:
			break;
		}
	}

	/* 重载返回按钮事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeated back press is intercepted. An open response view in the
		// everyone list is closed before one in the mine list, and the event is consumed; with
		// neither open, the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (everyoneFragment != null && everyoneFragment.isResponseViewShow())
				everyoneFragment.hideResponseView();
			else if (mineQuestionFragment != null && mineQuestionFragment.isResponseViewShow())
				mineQuestionFragment.hideResponseView();
			else 
				return super.onKeyDown(keyCode, event);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three lists refresh for any request or result code, including a cancelled add.
		everyoneFragment.refresh();
		mineQuestionFragment.refresh();
		responseFragment.refresh();
	}
}
