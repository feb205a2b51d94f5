/*
 * Shows the score, level, status and comment of one evaluated sub-paper, chosen by the _data index
 * triple into EvaluateModeActivity.mList. From there it either moves on to the next sub-paper or,
 * after the last one, closes with RESULT_OK. loadSources decides which case applies and sets
 * mIsOver, which the button's listener reads.
 */
package com.alvivia.edu345.os.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.entity.TestResult;
import com.alvivia.edu345.os.entity.TestSubPaper;

/**
 * 评审结果页面
 * 
 */
public class EvaluateResultActivity extends InnerParentActivity {
	private TextView tvNextQuestion, testResult, tvResultStatus, tvResultLeval,
			tvResultEval;
	/**
	 * True only for the last sub-paper of the subject's last paper.
	 */
	private boolean mIsOver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared list is gone once the process was killed, so a recreated screen closes.
		if (EvaluateModeActivity.mList == null) {
			finish();
			return;
		}
		setContentView(R.layout.evaluate_result_radiogroup);

		initControl();
		addListener();
		loadSources();
	}

	private void initControl() {
		tvNextQuestion = (TextView) findViewById(R.id.tv_next_question);
		testResult = (TextView) findViewById(R.id.test_result);
		tvResultStatus = (TextView) findViewById(R.id.tv_result_status);
		tvResultLeval = (TextView) findViewById(R.id.tv_result_leval);
		tvResultEval = (TextView) findViewById(R.id.tv_result_eval);
	}

	private void loadSources() {
		int[] values = getIntent().getIntArrayExtra("_data");
		// The indices are {subject, paper, sub-paper}; they are not range-checked here.
		TestSubPaper paper = EvaluateModeActivity.mList.get(values[0]).papers[values[1]].testBody[values[2]];
		String  gradeStr = getString(R.string.test_result_grade);
		// The grade string is a format pattern filled with the summed score.
		testResult.setText(String.format(gradeStr, paper.getSumScore())); // 设置结果
		
		TestResult result = paper.getTestResult();
		// 添加评讲等级
		tvResultLeval.setText(result.resultLevelName);
		
		int sublen = EvaluateModeActivity.mList.get(values[0]).papers[values[1]].testBody.length;
		int paperLen = EvaluateModeActivity.mList.get(values[0]).papers.length;
		// At the last position the button text becomes save instead of moving on.
		if(values[1] == paperLen -1 && values[2] == sublen-1) {
			mIsOver = true;
			tvNextQuestion.setText(R.string.save);
		} else {
			mIsOver = false;
		}
		
		
		// 添加结果状态
		tvResultStatus.setText(result.resultStatus);
		// 添加评语
		tvResultEval.setText(result.resultEval);

	}

	private void addListener() {
		tvNextQuestion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsOver) {
					setResult(RESULT_OK);
					finish();
				} else {
					Intent intent = new Intent(EvaluateResultActivity.this,
							EvaluatingActivity.class);

					// Cloned so the intent's own array stays as sent and every click starts from
					// the same position. Example with 3 sub-papers per paper: {0,0,2} becomes
					// {0,1,0}, and {0,0,1} becomes {0,0,2}.
					int[] values = getIntent().getIntArrayExtra("_data").clone();
					int sublen = EvaluateModeActivity.mList.get(values[0]).papers[values[1]].testBody.length;
					if(values[2] == sublen-1) {
						values[1] +=1;
						values[2] = 0;
					} else {
						values[2] += 1;
					}
					
					intent.putExtra("_data", values);
					startActivityForResult(intent, 105);
				}
			}
		});
	}

	@Override
	public void back(View view) {
		// Back also reports RESULT_OK, the same as finishing after the last sub-paper.
		setResult(RESULT_OK);
		finish();
	}

}
