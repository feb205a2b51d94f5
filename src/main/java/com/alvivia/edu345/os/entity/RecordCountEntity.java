package com.alvivia.edu345.os.entity;

public class RecordCountEntity {

	public String itemID;
	public String itemName;
	public String itemPhoto;
	public int itemPortfolioCount;
}
