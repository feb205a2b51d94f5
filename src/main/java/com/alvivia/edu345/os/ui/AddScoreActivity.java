/*
 * Lets the current user score another person against a list of KPIs for one month. The "_data"
 * intent extra is a string array: element 0 identifies the person being scored, element 1 is shown
 * in the title, and element 2 is a date that picks the month. loadSources fills the list in the
 * background, reusing an existing score set owned by a user of the same type when one exists. save
 * turns the adapter's values into a new KpiScore and closes with RESULT_OK unless the result is an
 * error.
 */
package com.alvivia.edu345.os.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.ScoreBiz;
import com.alvivia.edu345.os.entity.KpiEntity;
import com.alvivia.edu345.os.entity.KpiScore;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.ui.adapter.KpiListAdapter;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class AddScoreActivity extends InnerParentActivity {

	private KpiListAdapter mListAdapter;

	private ListView mListView;

	private TextView tvAdd;

	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_score);
		initControl();
		addListener();
		loadSources();
	}

	private void initControl() {
		mListView = (ListView) findViewById(R.id.lv_kpi);
		tvTitle = (TextView) findViewById(R.id.tv_title_score);
		tvAdd = (TextView) findViewById(R.id.tv_submit);
		String[] params = getIntent().getStringArrayExtra("_data");
		tvTitle.setText(getResources().getString(R.string.user_comment_score,
				params[1]));
	}

	private void addListener() {
		tvAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void loadSources() {
		doAsync(new Callable<KpiScore>() {
			@Override
			public KpiScore call() throws Exception {
				String[] params = getIntent().getStringArrayExtra("_data");

				// Existing scores are fetched starting one month before the given date.
				String startDate = DateUtils.add(params[2], Calendar.MONTH, -1);
				ScoreBiz scoreBiz = new ScoreBiz(AddScoreActivity.this);

				List<KpiEntity> kpiList = scoreBiz.getKpiEntity();
				List<KpiScore> monthList = scoreBiz.getKpiScore(startDate,
						params[0]);
				KpiScore kpiScore = null;
				// If there are no scores, or none owned by a user of the current user's type, a
				// blank KpiScore with the full KPI list is shown. Otherwise the first matching
				// score's list is shown.
				if (monthList == null || monthList.isEmpty()) {
					kpiScore = new KpiScore();
					kpiScore.setKpiList(kpiList);
				} else {

					UserEntity entity = PreferencesUtil
							.getUserEntity(AddScoreActivity.this);
					for (KpiScore kpi : monthList) {
						if (entity.userType.equals(kpi.itemOwnType_r)) {
							kpiScore = kpi;
							break;
						}
					}
					if (kpiScore == null) {
						kpiScore = new KpiScore();
						kpiScore.setKpiList(kpiList);
					}
				}

				return kpiScore;
			}

		}, new com.alvivia.edu345.os.util.callback.Callback<KpiScore>() {
			@Override
			public void onCallback(KpiScore kpiScore) {
				mListAdapter = new KpiListAdapter(AddScoreActivity.this,
						kpiScore.kpiList);
				mListView.setAdapter(mListAdapter);
			}
		});

	}

	private void save() {
		// Tapping submit before loadSources has set the adapter does nothing.
		if (mListAdapter == null) {
			return;
		}
		doAsync(R.string.nullvalue, R.string.saving, new Callable<String>() {
			@Override
			public String call() throws Exception {
				String[] params = getIntent().getStringArrayExtra("_data");

				Map<String, Integer> map = mListAdapter.getValues();

				KpiScore kpiScore = new KpiScore();

				ScoreBiz scoreBiz = new ScoreBiz(AddScoreActivity.this);

				kpiScore.itemScores = new KpiEntity[map.size()];

				int i = 0;

				// Each map entry becomes one KpiEntity, filling the array in map iteration order.
				// i stays below the array length because the array was sized from map.size().
				for (String key : map.keySet()) {
					KpiEntity kpi = new KpiEntity();
					kpi.dbKey = key;
					kpi.value = map.get(key);
					kpiScore.itemScores[i] = kpi;
					i++;
				}

				UserEntity user = PreferencesUtil.getUserEntity(mContext);

				kpiScore.itemID = StringHelper.getUUID();
				kpiScore.itemOwn = user.userID;
				kpiScore.itemRoot = params[0];
				// Only the year and month of the given date are kept, formatted as yyyyMM.
				kpiScore.itemMonth = DateUtils.formatDate(params[2], "yyyyMM");
				kpiScore.itemFirstDate = DateUtils.getCurrentTime();
				kpiScore.itemLastDate = DateUtils.getCurrentTime();
				return scoreBiz.saveKpiScore(kpiScore);
			}
		}, new com.alvivia.edu345.os.util.callback.Callback<String>() {
			@Override
			public void onCallback(String result) {
				if (StringHelper.isError(result)) {
					mHandler.sendErrorMessage(result);
				} else {
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}

}
