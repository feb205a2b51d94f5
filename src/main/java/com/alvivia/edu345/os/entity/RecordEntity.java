/*
 * Adds display fields to PostRecordEntity: owner and student names, a photo, text and attached
 * files. The files are also gathered into mList.
 */
package com.alvivia.edu345.os.entity;

import java.util.ArrayList;
import java.util.List;

public class RecordEntity extends PostRecordEntity {

	public String itemOwnName_r;
	public String itemPhoto_r;
	public String itemText;
	public FileBean[] itemRes_r;
	public String itemStudentName_r;
	public RecordEntity() {
		super();
	}

	public List<FileBean> mList;
	public List<FileBean> getmList() {
		return mList;
	}

	public void setmList(List<FileBean> mList) {
		this.mList = mList;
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

	public String getItemText() {
		return itemText;
	}

	public void setItemText(String itemText) {
		this.itemText = itemText;
	}

	public FileBean[] getItemRes_r() {
		return itemRes_r;
	}

	/**
	 * Appends the array's elements to mList, creating the list first if it is null, so mList is
	 * never null after this call; a null array only creates the empty list. Entries from earlier
	 * calls stay, so two calls with two files each leave four in mList.
	 */
	public void setItemRes_r(FileBean[] itemRes_r) {
		this.itemRes_r = itemRes_r;
		if (mList == null) {
			mList = new ArrayList<>();
		}
		if (itemRes_r != null) {
			for ( FileBean fileBean : itemRes_r) {
				mList.add(fileBean);
			}
		}
	}

	public String getItemStudentName_r() {
		return itemStudentName_r;
	}

	public void setItemStudentName_r(String itemStudentName_r) {
		this.itemStudentName_r = itemStudentName_r;
	}
	
}
