/*
 * Shows one question, a sub paper of a paper of a subject in the shared
 * EvaluateModeActivity.mList, chosen by the three indexes of the int array extra "_data". Moving
 * forward marks the question finished and saves the whole list. It then opens the next question,
 * or a result screen at the end, as a new screen on top with request code 105. Moving back opens
 * the previous question the same way, unless this is the first question the list screen opened.
 */
package com.alvivia.edu345.os.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.EvaluateBiz;
import com.alvivia.edu345.os.entity.TestPaper;
import com.alvivia.edu345.os.entity.TestSubPaper;
import com.alvivia.edu345.os.entity.TestSubject;
import com.alvivia.edu345.os.ui.adapter.EvaluateListViewAdapter;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.callback.Callback;

import java.util.concurrent.Callable;

public class EvaluatingActivity extends InnerParentActivity implements View.OnClickListener{


	private ListView mListView;
	private TextView tvTitle;
    private TextView tvSubmit;
	private EvaluateListViewAdapter adapter;
	private Button btnPreviousQuestion;
	private Button btnNextQuestion;
	LinearLayout llChoicePaper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared list is gone once the process was killed, so a recreated screen closes.
		if (EvaluateModeActivity.mList == null) {
			finish();
			return;
		}
		// The layout comes first, because initControl looks up views and reads the shared list.
		setContentView(R.layout.evaluating);
		initControl();
		addListener();
	}

	private void initControl() {
		tvTitle = (TextView) findViewById(R.id.tv_title_name);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
		mListView = (ListView) findViewById(R.id.listview);
		llChoicePaper = (LinearLayout) findViewById(R.id.ll_chocie_paper);
		btnPreviousQuestion = (Button) findViewById(R.id.btn_previous_question);
		btnNextQuestion = (Button) findViewById(R.id.btn_next_question);
		// The indexes are subject, paper and sub paper, in that order, as the adapter and every
		// lookup below expect.
		int[] params = getIntent().getIntArrayExtra("_data");
		adapter = new EvaluateListViewAdapter(this,params);
		mListView.setAdapter(adapter);
		TestSubject subject = EvaluateModeActivity.mList.get(params[0]);
		TestPaper paper = subject.papers[params[1]];
		TestSubPaper subPaper = paper.testBody[params[2]];
		int sublen = EvaluateModeActivity.mList.get(params[0]).papers[params[1]].testBody.length;
		int paperLen = EvaluateModeActivity.mList.get(params[0]).papers.length;
		// Only the last sub paper of the last paper relabels next as submit; with papers of 3 and
		// 4 questions, {s,1,3} is that question.
		if(params[1] == paperLen - 1 && params[2] == sublen - 1){
			btnNextQuestion.setText(getResources().getString(R.string.submit));
		}
		// Subject index 1 hides the paper choice controls and shows tvSubmit, and every other
		// subject hides tvSubmit.
		if(params[0] == 1){
			UI.hideView(llChoicePaper);
		}else{
			UI.hideView(tvSubmit);
		}

		tvTitle.setText(paper.testName);
		// A subtitle header is added only when the paper has a name and the subtitle differs from
		// it, so the same text is not shown twice.
		if(!StringHelper.isEmpty(paper.testName)){
			if(!paper.testName.equals(subPaper.subTitle)){
				View view = (LayoutInflater.from(this).inflate(R.layout.evaluate_header, null, false));
				TextView tvSubTitle = (TextView) view.findViewById(R.id.tv_sub_title);
				tvSubTitle.setText(subPaper.subTitle);
				mListView.addHeaderView(view);
			}
		}


	}

	private void addListener() {
        // Submit and next both go through save, so subject 1 follows the same save and navigation
        // path.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               save();
            }
        });
		btnPreviousQuestion.setOnClickListener(this);
		btnNextQuestion.setOnClickListener(this);
	}

	private void save(){
        // Saving happens in the Callable and navigation in the Callback, which tests the string
        // result for an error before moving on.
        doAsync(R.string.nullvalue, R.string.submiting, new Callable<String>() {
            @Override
            public String call() throws Exception {
                EvaluateBiz evalBiz = new EvaluateBiz(mContext);
                int[] params = getIntent().getIntArrayExtra("_data");
                TestSubPaper subPaper = EvaluateModeActivity.mList.get(params[0]).papers[params[1]].testBody[params[2]];
                String s = "";
                // Only a question that passes this check is saved, and only once; a question
                // already marked finished skips the save and leaves s as initialized.
                if(subPaper.isSunPaperChecked()){
                    if(subPaper.finishFlag == 0){
                        // The flag is set before saving because the whole list, this question
                        // included, is what gets written.
                        subPaper.finishFlag = 1;
                        EvaluateModeActivity.mList.get(params[0]).papers[params[1]].testBody[params[2]].finishFlag =  1;
                        boolean saved = false;
                        try {
                            s = evalBiz.saveTestPaper(EvaluateModeActivity.mList);
                            saved = !StringHelper.isError(s);
                        } finally {
                            // On an error string or an exception the flag returns to 0, so the
                            // next attempt saves again; an exception still propagates after this
                            // block.
                            if(!saved){
                                subPaper.finishFlag = 0;
                            }
                        }
                    }


                }
                else{
                    // An unchecked question returns the tip with a ## prefix instead of saving.
                    s = "##" + getResources().getString(R.string.evalute_error_tip2);
                }

                return s;
            }
        }, new Callback<String>() {
            @Override
            public void onCallback(String result) {
                // Error results go to mHandler and no navigation happens.
                if(StringHelper.isError(result)){
                    mHandler.sendErrorMessage(result);
                }else{
                    // The next screen gets its own copy; this screen keeps its position.
                    int[] params = getIntent().getIntArrayExtra("_data").clone();
                    int sublen = EvaluateModeActivity.mList.get(params[0]).papers[params[1]].testBody.length;
                    int paperLen = EvaluateModeActivity.mList.get(params[0]).papers.length;
                    // Subject 1 always goes to EvaluateResultActivity after a save, whatever the
                    // position.
                    if(params[0] == 1){
                        Intent intent = new Intent(EvaluatingActivity.this,EvaluateResultActivity.class);
                        intent.putExtra("_data", params);
                        startActivityForResult(intent, 105);
                    }
                    else if(params[1] == paperLen - 1 && params[2] == sublen - 1){
                        Intent intent = new Intent(EvaluatingActivity.this,EvaluateResultNewActivity.class);
                        intent.putExtra("_data", params);
                        startActivityForResult(intent, 105);
                    }
                    else {
                        Intent intent = new Intent(EvaluatingActivity.this,EvaluatingActivity.class);
                        // Advances one question and rolls into the next paper after the last sub
                        // paper. With 3 questions in paper 0, {s,0,2} becomes {s,1,0} and {s,0,1}
                        // becomes {s,0,2}.
                        if(params[2] == sublen - 1){
                            params[1]++;
                            params[2] = 0;
                        }else{
                            params[2]++;
                        }
                        intent.putExtra("_data",params);
                        startActivityForResult(intent, 105);
                    }

                }
            }
        });
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btn_previous_question:
			// When "_type" is true, this is the first question the list screen opened, and
			// previous returns to that screen with result 1.
			boolean isExistsPrev = getIntent().getBooleanExtra("_type", false);
			if(isExistsPrev){
				setResult(1);
				finish();
			}else{
				// Steps back on a copy, so this screen keeps its own position.
				int[] positions = getIntent().getIntArrayExtra("_data").clone();
				// The first question of the first paper has nothing before it, so only a tip is
				// shown.
				if(positions[1] == 0 && positions[2] == 0){
					UI.showTip(mContext, R.string.no_previous_question);
				}else{
					Intent intent = new Intent(this,EvaluatingActivity.class);

					// From the first question of a paper this steps to the previous paper's end:
					// {s,1,0} becomes {s,0,3} when paper 0 has 4 questions.
					if(positions[2] == 0){
						positions[1]--;
						// last question of the previous paper
						int sublen = EvaluateModeActivity.mList.get(positions[0]).papers[positions[1]].testBody.length;
						positions[2] = sublen - 1;
					}
					else{
						positions[2]--;
					}
					intent.putExtra("_data", positions);
					// The previous question opens as a new screen on top of this one rather than
					// by finishing it.
					startActivityForResult(intent, 105);
				}
			}
			break;
		case R.id.btn_next_question:
			save();
			break;
		}
	}

	@Override
	public void back(View view) {
		// Going back from any question leaves the whole question flow, not just this screen.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK from a child is passed upward, so the whole chain of question screens closes
		// together. Any other result leaves this screen at its own position.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
				case 105:
					setResult(RESULT_OK);
					finish();
					break;
			}
		}
	}
}
