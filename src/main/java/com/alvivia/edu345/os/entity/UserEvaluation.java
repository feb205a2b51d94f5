package com.alvivia.edu345.os.entity;

import java.io.Serializable;

/**
 * Serializable evaluation entry with an id, item, user id, name and photo, a name, a date and a
 * score, each a string with a getter and setter.
 */
public class UserEvaluation implements Serializable {
	
	public String itemBlogID;
	public String itemBlogItem;
	public String itemBlogUserID;
	public String itemBlogUserName;
	public String itemBlogUserPhoto_r;
	public String itemBlogName;
	public String itemBlogDate;
	/**
	 * The score is a string like every other field here, so ordering or summing scores means
	 * parsing it first; the caller must handle a null or non-numeric value.
	 */
	public String itemBlogScore;
	public String getItemBlogID() {
		return itemBlogID;
	}
	public void setItemBlogID(String itemBlogID) {
		this.itemBlogID = itemBlogID;
	}
	public String getItemBlogItem() {
		return itemBlogItem;
	}
	public void setItemBlogItem(String itemBlogItem) {
		this.itemBlogItem = itemBlogItem;
	}
	public String getItemBlogUserID() {
		return itemBlogUserID;
	}
	public void setItemBlogUserID(String itemBlogUserID) {
		this.itemBlogUserID = itemBlogUserID;
	}
	public String getItemBlogUserPhoto_r() {
		return itemBlogUserPhoto_r;
	}
	public void setItemBlogUserPhoto_r(String itemBlogUserPhoto_r) {
		this.itemBlogUserPhoto_r = itemBlogUserPhoto_r;
	}
	public String getItemBlogUserName() {
		return itemBlogUserName;
	}
	public void setItemBlogUserName(String itemBlogUserName) {
		this.itemBlogUserName = itemBlogUserName;
	}
	public String getItemBlogDate() {
		return itemBlogDate;
	}
	public void setItemBlogDate(String itemBlogDate) {
		this.itemBlogDate = itemBlogDate;
	}
	public String getItemBlogScore() {
		return itemBlogScore;
	}
	public void setItemBlogScore(String itemBlogScore) {
		this.itemBlogScore = itemBlogScore;
	}
	public String getItemBlogName() {
		return itemBlogName;
	}
	public void setItemBlogName(String itemBlogName) {
		this.itemBlogName = itemBlogName;
	}
	
	
}
