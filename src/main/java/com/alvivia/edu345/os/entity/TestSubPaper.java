/*
 * Serializable sub-paper that totals its questions' scores, maps the total to a result band, and
 * reports whether any or all questions are answered.
 */
package com.alvivia.edu345.os.entity;

import java.io.Serializable;

public class TestSubPaper implements Serializable{

	public String subTitle;
	public int evalway;//计算方式，非0时总分为100减去各题得分之和
	public String itemTag;
	public TestQuestion answers[];//子卷是由一个个题组成的
	
	public TestResult results[];//分测试结果
	
	public int finishFlag;//0为未完成，1为已完成


	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public TestQuestion[] getAnswers() {
		return answers;
	}

	public void setAnswers(TestQuestion[] answers) {
		this.answers = answers;
	}


	public TestResult[] getResults() {
		return results;
	}

	public void setResults(TestResult[] results) {
		this.results = results;
	}

	public TestResult getTestResult() {
		if(results==null || results.length==0)
			return null;
		// Bands are tried in array order and the first whose level is at or below the sum wins, so
		// order decides among bands that qualify. Example: levels 80, 60, 40, 0 and a sum of 65
		// return the 60 band; if none qualify, the fourth entry is returned.
		int sum = getSumScore();
		for (TestResult testResult : results) {
			if(sum>=testResult.getResultLevel())
			{
				return testResult;
			}
		}
		return results[3];
	}
	
	public int getSumScore() {
		
		int sumScore=0;
		if (answers == null || answers.length == 0) {
			return sumScore;
		}
		for (TestQuestion testQuestion : answers) {
			sumScore += testQuestion.getTestScore();
		}
		// With a nonzero evalway the result is floored at 0: a raw 55 gives 45, and a raw 120
		// gives 0.
		if(evalway != 0)
		{
			sumScore = 100 - sumScore;
			if(sumScore <= 0)
				sumScore = 0;

		}
		return sumScore;
	}

	public boolean isChecked() {
		if (answers == null || answers.length == 0) {
			return false;
		}
		for (TestQuestion testQuestion : answers) {
			 if(testQuestion.isChecked())
			   return true;
		}
		return false;
	}

	public boolean isSunPaperChecked() {
		if (answers == null || answers.length == 0) {
			return false;
		}
		// Returns true only if every question is answered; the loop does not stop early, so all
		// questions are visited.
		boolean flag = true;
		for (TestQuestion testQuestion : answers) {
			if( ! testQuestion.isChecked())
			   flag = false;
		}
		return flag;
	}

	public int getEvalway() {
		return evalway;
	}

	public void setEvalway(int evalway) {
		this.evalway = evalway;
	}

	public int getFinishFlag() {
		return finishFlag;
	}

	public void setFinishFlag(int finishFlag) {
		this.finishFlag = finishFlag;
	}

	public String getItemTag() {
		return itemTag;
	}
	
	

}
