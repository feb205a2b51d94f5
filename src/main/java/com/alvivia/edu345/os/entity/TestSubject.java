/*
 * Serializable subject grouping test papers, with a name, number and image path. setPapers stores
 * the given array reference and getPapers returns that same reference, so changes made through
 * either are shared.
 */
package com.alvivia.edu345.os.entity;

import java.io.Serializable;

public class TestSubject implements Serializable{//科目

	public String testImgPath;
	
	public TestPaper[] papers;//试卷是由一个个分量表组成的
	
	public String testSubjectName;
	
	public String testSubjectNo;

	public String getTestImgPath() {
		return testImgPath;
	}

	public void setTestImgPath(String testImgPath) {
		this.testImgPath = testImgPath;
	}

	public String getTestSubjectName() {
		return testSubjectName;
	}

	public void setTestSubjectName(String testSubjectName) {
		this.testSubjectName = testSubjectName;
	}

	public String getTestSubjectNo() {
		return testSubjectNo;
	}

	public void setTestSubjectNo(String testSubjectNo) {
		this.testSubjectNo = testSubjectNo;
	}

	public TestPaper[] getPapers() {
		return papers;
	}

	public void setPapers(TestPaper[] papers) {
		this.papers = papers;
	}
	
	
	
}
