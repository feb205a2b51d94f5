/*
 * Serializable evaluation record with an id, body, owner, owner name and photo, dates, and twelve
 * numbered score fields.
 */
package com.alvivia.edu345.os.entity;

import java.io.Serializable;

public class UserEvaluateEntity implements Serializable{
public String itemID;
public String itemBody;
public String itemOwn;
public String itemOwnName_r;
public String itemPhoto_r;
public String itemFirstDate;
public String itemLastDate;

/**
 * Scores are kept as strings, one field for each number from itemScore1 to itemScore12. They have
 * no accessors, so code reads and writes them directly as public fields, and any numeric use needs
 * parsing.
 */
public String itemScore1;
public  String itemScore2;
public String itemScore3 ;
public String itemScore4 ;
public String itemScore5 ;
public String itemScore6 ;
public String itemScore7 ;
public String itemScore8;
public String itemScore9;
public String itemScore10 ;
public String itemScore11;
public String itemScore12;
public String getItemID() {
	return itemID;
}
public void setItemID(String itemID) {
	this.itemID = itemID;
}
public String getItemBody() {
	return itemBody;
}
public void setItemBody(String itemBody) {
	this.itemBody = itemBody;
}
public String getItemOwn() {
	return itemOwn;
}
public void setItemOwn(String itemOwn) {
	this.itemOwn = itemOwn;
}
public String getItemOwnName_r() {
	return itemOwnName_r;
}
public void setItemOwnName_r(String itemOwnName_r) {
	this.itemOwnName_r = itemOwnName_r;
}
public String getItemPhoto_r() {
	return itemPhoto_r;
}
public void setItemPhoto_r(String itemPhoto_r) {
	this.itemPhoto_r = itemPhoto_r;
}
public String getItemFirstDate() {
	return itemFirstDate;
}
public void setItemFirstDate(String itemFirstDate) {
	this.itemFirstDate = itemFirstDate;
}
public String getItemLastDate() {
	return itemLastDate;
}
public void setItemLastDate(String itemLastDate) {
	this.itemLastDate = itemLastDate;
}






}
