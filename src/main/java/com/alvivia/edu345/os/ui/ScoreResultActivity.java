/*
 * Shows score charts for one user and month, split into a parent area and a teacher area, each
 * with a total, plus an add-score button. The user and month travel in the intent's _data array as
 * user ID, user name and month, at indexes 0, 1 and 2. A parent account gets a MonthFragment whose
 * clicks rewrite _data for the logged-in user and reload. Other accounts hide the month area and
 * load once from the _data they were started with. After a successful return from AddScoreActivity
 * (request 105), the charts are reloaded.
 */
package com.alvivia.edu345.os.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.ScoreBiz;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.KpiScore;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.ui.fragment.MonthFragment;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StatisticReport;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.callback.Callback;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 积分图形统计
 * 
 *
 */
public class ScoreResultActivity extends InnerParentActivity implements MonthFragment.MonthItemClickListener {
	public FrameLayout frameParent;// 家长图表区
	public FrameLayout frameTeacher;// 老师图表区
	public TextView tvParent;// 家长
	public TextView tvTeacher;// 老师
	public TextView tvParentScore;// 家长评分
	public TextView tvTeacherScore;// 老师评分
	private TextView tvTitle;
	private FrameLayout frameAdd;
	private TextView tvAddRecord;
	private FrameLayout frameMonth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_statics);
		initControl();
		addListener();
	}

	private void initControl() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		frameParent = (FrameLayout) findViewById(R.id.frame_parent);
		frameTeacher = (FrameLayout) findViewById(R.id.frame_teacher);
		tvParent=(TextView) findViewById(R.id.tv_parent);
		tvTeacher=(TextView) findViewById(R.id.tv_teacher);
		tvParentScore=(TextView) findViewById(R.id.tv_parent_score);
		tvTeacherScore=(TextView) findViewById(R.id.tv_teacher_score);
		frameAdd = (FrameLayout) findViewById(R.id.frame_bottom);
		frameMonth=(FrameLayout) findViewById(R.id.frame_month);
		
		// Both totals show 0 until a load replaces them.
		tvAddRecord=(TextView) frameAdd.findViewById(R.id.tv_add_score);
		tvParent.setText(R.string.parents);
		tvParentScore.setText(getResources().getString(R.string.sum_score, 0));
		tvTeacher.setText(R.string.teacher);
		tvTeacherScore.setText(getResources().getString(R.string.sum_score, 0));
		UserEntity entity = PreferencesUtil.getUserEntity(this);
		if(DataTypeEnum.Identity.PARENT.getName().equals(entity.userType)){
			MonthFragment fragment=new MonthFragment();
			changeFragment(R.id.frame_month, fragment, true);
			fragment.setOnMonthItemClick(this);
		}else{
			UI.hideView(frameMonth);
			String[] params = getIntent().getStringArrayExtra("_data");
			// Without _data, a non-parent view stays empty and nothing is loaded.
			if (!StringHelper.isEmpty(params)) {
				tvTitle.setText(getResources().getString(R.string.user_comment_score, params[1]));
				loadSources();
			}
		}
	}

	private void addListener() {
		frameAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();		
				// Passes on the current _data, which after a month click holds the logged-in user
				// and the chosen month.
				String[] params = getIntent().getStringArrayExtra("_data");
				intent.putExtra("_data", params);
				intent.setClass(ScoreResultActivity.this, AddScoreActivity.class);
				startActivityForResult(intent, 105);
			}
		});
	}

	private void loadSources() {
		doAsync(new Callable<List<KpiScore>>() {
			@Override
			public List<KpiScore> call() throws Exception {
				// _data is read at call time, so a month click that rewrote the intent beforehand
				// is picked up. params[2] is the month and params[0] the user ID.
				String[] params = getIntent().getStringArrayExtra("_data");
				ScoreBiz scoreBiz = new ScoreBiz(ScoreResultActivity.this);
				return scoreBiz.getKpiScore(params[2], params[0]);
			}
		}, new Callback<List<KpiScore>>() {
			@Override
			public void onCallback(List<KpiScore> list) {
				// Resets both totals and clears both chart areas so a reload does not stack
				// charts. Each KpiScore then becomes a fixed-height white chart: in the parent
				// area when its owner type is PARENT, otherwise in the teacher area, and it sets
				// that area's total. If two entries land in the same area, both charts are added
				// and the last total wins.
				if (list != null) {
					tvParentScore.setText(getResources().getString(R.string.sum_score, 0));
					tvTeacherScore.setText(getResources().getString(R.string.sum_score, 0));
					if(frameParent.getChildCount()>0){
						frameParent.removeAllViews();
					}	
					if(frameTeacher.getChildCount()>0){
						frameTeacher.removeAllViews();
					}	
					int fontColor=getResources().getColor(R.color.other);
					int fontSize=getResources().getDimensionPixelSize(R.dimen.time_size);
					int height=getResources().getDimensionPixelSize(R.dimen.statics_height);
					boolean isShowAdd=false;
					UserEntity entity = PreferencesUtil.getUserEntity(ScoreResultActivity.this);
					for (int i = 0; i < list.size(); i++) {
						int colorSale=0;
						KpiScore kpiScore = list.get(i);
						// isShowAdd becomes true when any entry's owner type equals the logged-in
						// user's type.
						if(entity.userType!=null && entity.userType.equals(kpiScore.itemOwnType_r)){
							isShowAdd=true;
						}
						if(DataTypeEnum.Identity.PARENT.getName().equals(kpiScore.itemOwnType_r)){
							colorSale=Color.rgb( 145, 228, 203);	
						}else{
							colorSale=Color.rgb( 145, 218, 223);	
						}
						View view=StatisticReport.getChartView(ScoreResultActivity.this, colorSale, fontColor, fontSize, kpiScore.kpiList);
						view.setBackgroundColor(Color.WHITE);
						ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
						view.setLayoutParams(params);
						if(DataTypeEnum.Identity.PARENT.getName().equals(kpiScore.itemOwnType_r)){
							frameParent.addView(view);
							tvParentScore.setText(getResources().getString(R.string.sum_score, kpiScore.getKpiScores()));
						}else{
							frameTeacher.addView(view);
							tvTeacherScore.setText(getResources().getString(R.string.sum_score, kpiScore.getKpiScores()));
						}							
					}
					// Adding is disabled when the user's type has already scored, or when the
					// month in _data[2] parses to a time later than now. Otherwise it is enabled
					// and shown in the main color.
					if(isShowAdd){
						frameAdd.setEnabled(false);
						tvAddRecord.setTextColor(getResources().getColor(R.color.gray));
					}else{
						long d = DateUtils.getTime((getIntent().getStringArrayExtra("_data"))[2]);
						long c = new Date().getTime();
						if(d>c){
							frameAdd.setEnabled(false);
							tvAddRecord.setTextColor(getResources().getColor(R.color.gray));
						}else{
							frameAdd.setEnabled(true);
							tvAddRecord.setTextColor(getResources().getColor(R.color.main_color));
						}
						
					}					
				}			
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for request 105 reloads.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 105:
				loadSources();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onMonthItemClick(String month) {
		UserEntity entity = PreferencesUtil.getUserEntity(this);
		this.getIntent().putExtra("_data", new String[]{entity.userID,entity.userName,month});
		loadSources();
	}

}
