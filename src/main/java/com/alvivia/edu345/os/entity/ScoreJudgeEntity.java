package com.alvivia.edu345.os.entity;

public class ScoreJudgeEntity {

	public String itemID;
	public String itemName;
	public String itemPhoto;
	/** 0 = the parent has not commented yet */
	public int itemParentsevalution;
	/** 0 = the teacher has not commented yet */
	public int itemTeacherevalution;
}
