/*
 * Serializable test paper with a name, number and image path, plus an array of sub-papers that
 * each score themselves.
 */
package com.alvivia.edu345.os.entity;

import java.io.Serializable;

public class TestPaper implements Serializable{
	
	public String testName;
	
	/**
	 * Can be null or empty; each element carries its own questions, evaluation rule and result
	 * bands.
	 */
	public TestSubPaper testBody[];//试卷内容
	
	public int testNo;
	
	public String testImgPath;

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public TestSubPaper[] getTestBody() {
		return testBody;
	}

	public void setTestBody(TestSubPaper[] testBody) {
		this.testBody = testBody;
	}

	public int getTestNo() {
		return testNo;
	}

	public void setTestNo(int testNo) {
		this.testNo = testNo;
	}

	public String getTestImgPath() {
		return testImgPath;
	}

	public void setTestImgPath(String testImgPath) {
		this.testImgPath = testImgPath;
	}
	
}
