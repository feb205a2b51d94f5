/*
 * Shows the summary for one subject of the shared EvaluateModeActivity.mList, chosen by the first
 * entry of the int array extra "_data". loadSources walks every paper and sub paper of that
 * subject once. It builds two HTML texts of statuses and evaluations, a total, and one Score per
 * sub paper. Those Scores feed both the spider web chart and the per-paper buttons, and each
 * button opens a dialog with its details. Leaving through evaluateAgain or back sets RESULT_OK,
 * which the question screens that started this one pass upward to close themselves.
 */
package com.alvivia.edu345.os.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.entity.TestResult;
import com.alvivia.edu345.os.entity.TestSubPaper;
import com.alvivia.edu345.os.entity.UserEvaluateEntity;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.UI;

import java.util.ArrayList;
import java.util.List;

import me.xiaopan.swsv.CircularLayout;
import me.xiaopan.swsv.SpiderWebScoreView;

public class EvaluateResultNewActivity extends InnerParentActivity implements View.OnClickListener {

    private TextView tvResultLeval;
    private TextView tvResult;
    private TextView tvResultStatus;
    private TextView tvResultEval;
    /**
     * Built up as HTML in loadSources and rendered only after the end tags are added.
     */
    private String resultStatus = "";
    private String resultEval = "";
    private Button btnEveluateAgain;
    SpiderWebScoreView spiderWebScoreView4;
    CircularLayout circularLayout4;
    /**
     * These point to the views of the most recently opened detail dialog, and each button click
     * overwrites them.
     */
    private TextView tvTitle;
    private TextView tvGrade;
    private TextView tvStatus;
    private TextView tvLevel;
    private TextView tvEval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared list is gone once the process was killed, so a recreated screen closes.
        if (EvaluateModeActivity.mList == null) {
            finish();
            return;
        }
        // The layout must be set before initControl looks up views, and loadSources runs last
        // because it writes into those views.
        setContentView(R.layout.evaluate_result_checkbox);
        initControl();
        addListener();
        loadSources();
    }

    private void initControl() {
        tvResultLeval = (TextView) findViewById(R.id.tv_result_leval);
        tvResult = (TextView) findViewById(R.id.test_result);
        spiderWebScoreView4 = (SpiderWebScoreView) findViewById(R.id.spiderWeb_mainActivity_4);
        circularLayout4 = (CircularLayout) findViewById(R.id.layout_mainActivity_circular4);
        tvResultStatus = (TextView) findViewById(R.id.tv_result_status);
        tvResultEval = (TextView) findViewById(R.id.tv_result_eval);
        btnEveluateAgain = (Button) findViewById(R.id.btn_eveluate_again);
    }

    private void loadSources() {
        // Only index 0, the subject, is read here; paper and sub paper indexes come from the
        // loops, so every sub paper of the subject is listed whichever question led here.
        int[] params = getIntent().getIntArrayExtra("_data");
        int paperLen = EvaluateModeActivity.mList.get(params[0]).papers.length;
        int sum = 0;
        resultStatus = "<html><body>";
        resultEval = "<html><body>";
        for (int i = 0; i < paperLen; i++) {
            TestSubPaper[] testSubPapers = EvaluateModeActivity.mList.get(params[0]).papers[i].testBody;
            // Each paper gets a colored heading in both texts: indexes 0 and 1 have their own, and
            // every paper from index 2 on reuses the third.
            if (i == 0) {
                resultStatus += "<br><span style=\"line-height:10px;height:10px;\"><font color='#c38e00'>三有</font></span><br>";
                resultEval += "<br><span style=\"line-height:10px;height:10px;\"><font color='#c38e00'>三有</font></span><br>";

            } else if (i == 1) {
                resultStatus += "<br><span style=\"line-height:10px;height:10px;\"><font color='#c38e00'>四要</font></span><br>";
                resultEval += "<br><span style=\"line-height:10px;height:10px;\"><font color='#c38e00'>四要</font></span><br>";

            } else {
                resultStatus += "<br><span style=\"line-height:10px;height:10px;\"><font color='#c38e00'>五会</font></span><br>";
                resultEval += "<br><span style=\"line-height:10px;height:10px;\"><font color='#c38e00'>五会</font></span><br>";
            }
            for (int j = 0; j < testSubPapers.length; j++) {
                TestSubPaper testSubPaper = testSubPapers[j];
                // Records subject, paper and sub paper, and addButton later reads the paper index
                // to pick the button's row.
                int[] tag = new int[]{params[0], i, j};
                sum += testSubPaper.getSumScore();
                TestResult result = testSubPaper.getTestResult();
                resultStatus += "<span style=\"line-height:10px;height:10px;\">"
                        + result.getResultStatus() + "</span><br>";
                resultEval += "<span style=\"line-height:10px;height:10px;\">" + result.getResultEval()
                        + "</span><br>";
                // The sum score serves as both chart value and dialog grade; getItemTag() labels
                // the button and chart axis, while the itemTag field becomes the dialog title.
                list.add(new Score(testSubPaper.getItemTag(), testSubPaper.getSumScore(), tag
                        , testSubPaper.itemTag, result.getResultLevelName(), testSubPaper.getSumScore()
                        , result.getResultStatus(), result.getResultEval()));
            }
        }
        tvResultLeval.setText(DateUtils.getCurDate("yyyy-MM-dd") + getResources().getString(R.string.grade_total));
        // Integer division by 12 drops any remainder, so a sum of 1000 shows as 83.
        tvResult.setText(sum / 12 + "");
        // The list is complete here, so chart and buttons see every Score in the same order.
        mSetUp(spiderWebScoreView4, circularLayout4, list);
        addButton(list);
        resultStatus += "</body></html>";
        resultEval += "</body></html>";
        tvResultStatus.setText(Html.fromHtml(resultStatus));
        tvResultEval.setText(Html.fromHtml(resultEval));
    }

    private void addListener() {
        btnEveluateAgain.setOnClickListener(this);
    }

    /**
     * Builds parallel labels and values so that label i belongs to value i; an empty list gives an
     * empty score array and no labels.
     */
    private void mSetUp(SpiderWebScoreView spiderWebScoreView, CircularLayout circularLayout, List<Score> mList) {
        List<String> title = new ArrayList<String>();
        float[] mScoreArrays = new float[mList.size()];
        for (int i = 0; i < mList.size(); i++) {
            title.add(mList.get(i).name);
            mScoreArrays[i] = mList.get(i).score;
        }
        spiderWebScoreView.setScores(100f, mScoreArrays);
        spiderWebScoreView.setScoreStrokeColor(mContext.getResources().getColor(R.color.main_color_alpha));
        // Old label views are removed first, so another call would not leave stale labels beside
        // the new ones.
        circularLayout.removeAllViews();
        for (int i = 0; i < title.size(); i++) {
            // Inflated without attaching, so the layout params come from circularLayout, then
            // added exactly once by addView.
            TextView scoreTextView = (TextView) LayoutInflater.from(getBaseContext()).inflate(R.layout.score, circularLayout, false);
            scoreTextView.setText(title.get(i));
            circularLayout.addView(scoreTextView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_eveluate_again:
                evaluateAgain();
                break;
            default:
                break;
        }
    }

    /**
     * Filled once by loadSources, with one Score per sub paper in paper order.
     */
    List<Score> list = new ArrayList<Score>();

    /**
     * Creates one weighted button per Score and places it in its paper's row; the three rows are
     * looked up once, before the loop.
     */
    private void addButton(List<Score> list) {
        LinearLayout linearLayoutThree = (LinearLayout) findViewById(R.id.ll_three);
        LinearLayout linearLayoutFour = (LinearLayout) findViewById(R.id.ll_four);
        LinearLayout linearLayoutFive = (LinearLayout) findViewById(R.id.ll_five);
        Button[] btn = new Button[list.size()];
        for (int i = 0; i < list.size(); i++) {
            btn[i] = new Button(this);
            final Score score = list.get(i);
            int btnWidth = this.getResources().getDimensionPixelOffset(R.dimen.eva_btn_width);
            int btnHeight = this.getResources().getDimensionPixelOffset(R.dimen.eva_btn_height);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(btnWidth, btnHeight,
                    1.0f);
            params.leftMargin = this.getResources().getDimensionPixelOffset(R.dimen.margin);
            btn[i].setLayoutParams(params);
            btn[i].setText(score.name);
            btn[i].setTextColor(getResources().getColor(R.color.black));
            btn[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.content_size));
            // tag[2] is the paper index from the Score's tag, after the list position. Only paper
            // indexes 0, 1 and 2 have a row, so a button for any other paper is created but never
            // added to a layout.
            final int[] tag = {i, score.tag[0], score.tag[1], score.tag[2]};
            switch (tag[2]) {
                case 0:
                    btn[i].setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.eveluate_result_button_yello_dim));
                    linearLayoutThree.addView(btn[i]);
                    break;
                case 1:
                    btn[i].setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.eveluate_result_button_green_dim));
                    linearLayoutFour.addView(btn[i]);
                    break;
                case 2:
                    btn[i].setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.eveluate_result_button_blue_dim));
                    linearLayoutFive.addView(btn[i]);
                    break;
                default:
                    break;
            }
            // Each listener captures its own final Score, so the dialog shows the sub paper that
            // this button stands for.
            btn[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A fresh dialog view is inflated on every click, and the tv fields are
                    // pointed at it.
                    View dialogView = LayoutInflater.from(EvaluateResultNewActivity.this).inflate(R.layout.evaluate_sub_result, null, false);
                    tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
                    tvGrade = (TextView) dialogView.findViewById(R.id.tv_grade);
                    tvStatus = (TextView) dialogView.findViewById(R.id.tv_result_status);
                    tvLevel = (TextView) dialogView.findViewById(R.id.tv_level);
                    tvEval = (TextView) dialogView.findViewById(R.id.tv_result_eval);
                    tvTitle.setText(score.type + getResources().getString(R.string.test_result));
                    // The grade string resource serves as a format string, with the integer grade
                    // as its argument.
                    tvGrade.setText(String.format(getString(R.string.grade), score.grade));
                    tvStatus.setText(score.status);
                    tvLevel.setText(score.level);
                    tvEval.setText(score.eval);
                    // The key listener returns false for every key, so it consumes nothing and the
                    // dialog's default key handling still applies.
                    AlertDialog dialog = UI.alertDialog(EvaluateResultNewActivity.this, null, dialogView, new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return false;
                        }
                    }, true);

                    dialog.show();
                }
            });
        }
    }

    /**
     * Copies each Score's value into a float array, in argument order.
     */
    private float[] assembleScoreArray(Score... scores) {
        float[] scoreArray = new float[scores.length];
        for (int w = 0; w < scores.length; w++) {
            scoreArray[w] = scores[w].score;
        }
        return scoreArray;
    }

    /**
     * Holds one chart axis and button. name labels both, score is the chart value, tag holds
     * subject, paper and sub paper indexes, and type, level, grade, status and eval fill the
     * detail dialog.
     */
    public static class Score {
        public String name;
        public int iconId;
        public Float score;
        public int[] tag;
        public String type;
        public String level;
        public int grade;
        public String status;
        public String eval;

        /**
         * Sets only score and iconId, leaving name and tag null; addButton reads tag, so only the
         * eight-argument constructor suits it.
         */
        public Score(float score, int iconId) {
            this.score = score;
            this.iconId = iconId;
        }

        public Score(String name, float score, int[] tag, String type, String level, int grade, String status, String eval) {
            this.name = name;
            this.score = score;
            this.tag = tag;
            this.type = type;
            this.level = level;
            this.grade = grade;
            this.status = status;
            this.eval = eval;
        }
    }

    /**
     * Clears the stored user evaluation and empties the shared mList, then returns RESULT_OK so
     * each question screen below also finishes.
     */
    private void evaluateAgain() {
        PreferencesUtil.getUserEvaluate(mContext);
        UserEvaluateEntity entity = null;
        PreferencesUtil.setUserEvaluateEntity(mContext, entity);
        EvaluateModeActivity.mList.clear();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Gives the same result as evaluateAgain but keeps the shared answers.
     */
    @Override
    public void back(View view) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 105:
                    finish();
                    break;
            }
        }
    }
}
