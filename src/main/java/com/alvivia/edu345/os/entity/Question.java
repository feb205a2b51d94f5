/*
 * Serializable question record with owner, body, photo, dates, flags and an answer count, plus
 * attached files held two ways. The array itemRes_r and the list fileBeanList match only after the
 * array setter runs: setItemRes_r rebuilds the list from the array, while setFileBeanList stores a
 * list without touching the array. Two fields ending in _r are read through accessors with
 * different names: getItemOwnName for itemOwnName_r, and getitemTotalAnswer_r in lower case.
 */
package com.alvivia.edu345.os.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Question implements Serializable{
	
	public String itemID;
	public String itemOwn;
	public String itemOwnName_r;
	public String itemIdentifytags_r;
	public String itemBody;
	public String itemPhoto;
	public FileBean[] itemRes_r;
	public String itemFirstDate;
	public String itemLastDate;
	public String itemIsAccept_r;
	public String itemIsfavorite_r;
	public String type;
	public int itemTotalAnswer_r;
	
	public List<FileBean> fileBeanList;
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
	public String getItemOwnName() {
		return itemOwnName_r;
	}
	public void setItemOwnName(String itemOwnName) {
		this.itemOwnName_r = itemOwnName;
	}
	public String getItemIdentifytags_r() {
		return itemIdentifytags_r;
	}
	public void setItemIdentifytags_r(String itemIdentifytags_r) {
		this.itemIdentifytags_r = itemIdentifytags_r;
	}
	public String getItemPhoto() {
		return itemPhoto;
	}
	public void setItemPhoto(String itemPhoto) {
		this.itemPhoto = itemPhoto;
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
	public String getItemBody() {
		return itemBody;
	}
	public void setItemBody(String itemBody) {
		this.itemBody = itemBody;
	}
	public List<FileBean> getFileBeanList() {
		return fileBeanList;
	}
	public void setFileBeanList(List<FileBean> fileBeanList) {
		this.fileBeanList = fileBeanList;
	}
	public FileBean[] getItemRes_r() {
		return itemRes_r;
	}
	public void setItemRes_r(FileBean[] itemRes_r) {
		// Replaces fileBeanList with a fresh list that copies the array's elements in order. A
		// null or zero-length array leaves the list null rather than empty, so callers of
		// getFileBeanList must check for null. Example: an array of three files gives a
		// three-element list.
		this.itemRes_r = itemRes_r;
		if (itemRes_r == null || itemRes_r.length==0) {
			fileBeanList = null;
		}
		else {
			fileBeanList = new ArrayList<FileBean>();
			for (FileBean fileBean : itemRes_r) {
				fileBeanList.add(fileBean);
			}
		}
	}
	public int getitemTotalAnswer_r() {
		return itemTotalAnswer_r;
	}
	public void setitemTotalAnswer_r(int itemTotalAnswer_r) {
		this.itemTotalAnswer_r = itemTotalAnswer_r;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
}
