/*
 * Serializable result band for a sub-paper, holding an evaluation text, a level, a number, a
 * status and a level name.
 */
package com.alvivia.edu345.os.entity;

import java.io.Serializable;

public class TestResult implements Serializable{

	public String resultEval;
	
	/**
	 * Minimum sum score for this band; TestSubPaper.getTestResult returns the first band whose
	 * level the sub-paper's sum reaches.
	 */
	public int resultLevel;
	
	public String resultNo;
	
	public String resultStatus;
	
	public String resultLevelName;

	public String getResultNo() {
		return resultNo;
	}

	public void setResultNo(String resultNo) {
		this.resultNo = resultNo;
	}

	public String getResultEval() {
		return resultEval;
	}

	public void setResultEval(String resultEval) {
		this.resultEval = resultEval;
	}

	public int getResultLevel() {
		return resultLevel;
	}

	public void setResultLevel(int resultLevel) {
		this.resultLevel = resultLevel;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public void setResultStatus(String resultStatus) {
		this.resultStatus = resultStatus;
	}

	public String getResultLevelName() {
		return resultLevelName;
	}

	public void setResultLevelName(String resultLevelName) {
		this.resultLevelName = resultLevelName;
	}
	
}
