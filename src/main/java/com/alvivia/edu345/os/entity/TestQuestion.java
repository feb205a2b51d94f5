/*
 * Serializable question holding an array of choices, scored from each choice's checked flag and
 * score.
 */
package com.alvivia.edu345.os.entity;

import java.io.Serializable;

public class TestQuestion implements Serializable{
	
	public String testQuestionName;
	
	public int testQuestionNo;

	public int testQuestionType;//0为单选，其他为多选
	
	public ChoiceItem choiceItems[];

	public String getTestQuestionName() {
		return testQuestionName;
	}

	public void setTestQuestionName(String testQuestionName) {
		this.testQuestionName = testQuestionName;
	}

	public int getTestQuestionNo() {
		return testQuestionNo;
	}

	public void setTestQuestionNo(int testQuestionNo) {
		this.testQuestionNo = testQuestionNo;
	}

	public int getTestQuestionType() {
		return testQuestionType;
	}

	public void setTestQuestionType(int testQuestionType) {
		this.testQuestionType = testQuestionType;
	}

	public ChoiceItem[] getChoiceItems() {
		return choiceItems;
	}

	public void setChoiceItems(ChoiceItem[] choiceItems) {
		this.choiceItems = choiceItems;
	}
	/*
	 * 计算总分
	 */
	public int getTestScore() {
		// With no choices the score is 0. A single-choice question returns the score of the first
		// checked item in array order; a multiple-choice question sums every checked item.
		// Example: scores 2, 3 and 5 with the last two checked give 3 for type 0 and 8 otherwise.
		int score = 0;
		
		if(choiceItems==null || choiceItems.length==0)//选项为空
			return score;
		if(testQuestionType==0)//单选
		{
			for(ChoiceItem item:choiceItems)
			{
				if(item.testItemCheck)
				{
					return item.testItemScore;//勾中后返回，否则返回0
				}
			}
		}
		else//多选
		{
			for(ChoiceItem item:choiceItems)
			{
				if(item.testItemCheck)
				{
					score += item.testItemScore;//累加勾中项的分数
				}
			}
		}
		return score;
	}
	//检查是勾选
	public boolean isChecked()
	{
		// A question counts as answered when at least one choice is checked; null or empty choices
		// count as unanswered.
		if(choiceItems==null || choiceItems.length==0)
			return false;
		for(ChoiceItem item:choiceItems)
		{
			if(item.testItemCheck)
			{
				return true;//勾中后返回true，否则返回false
			}
		}
		return false;
	}
	
}
