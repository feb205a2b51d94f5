/*
 * Plain mutable record of a posted item, with an id, owner, body text, GPS value and its name, a
 * status string, and first and last dates, all held as strings. Each field is public and also has
 * a getter and setter, except itemStudent, which is read and written only as a field. RecordEntity
 * extends it with display fields.
 */
package com.alvivia.edu345.os.entity;

public class PostRecordEntity {
	
	public String itemID;
	public String itemOwn;
	public String itemBody;
	
	public String itemGps;
	public String itemGpsName;
	public String itemSta;
	public String itemFirstDate;
	public String itemLastDate;
	public String itemStudent;
	public String getItemID() {
		return itemID;
	}
	public void setItemID(String itemID) {
		this.itemID = itemID;
	}
	public String getItemOwn() {
		return itemOwn;
	}
	public void setItemOwn(String itemOwn) {
		this.itemOwn = itemOwn;
	}
	public String getItemBody() {
		return itemBody;
	}
	public void setItemBody(String itemBody) {
		this.itemBody = itemBody;
	}
	public String getItemGps() {
		return itemGps;
	}
	public void setItemGps(String itemGps) {
		this.itemGps = itemGps;
	}
	public String getItemGpsName() {
		return itemGpsName;
	}
	public void setItemGpsName(String itemGpsName) {
		this.itemGpsName = itemGpsName;
	}
	public String getItemSta() {
		return itemSta;
	}
	public void setItemSta(String itemSta) {
		this.itemSta = itemSta;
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
