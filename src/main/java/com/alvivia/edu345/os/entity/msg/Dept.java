/*
 * Describes one department item: its id, parent id, root and display names, type, two status
 * strings and an ownership field. Parent links are plain id strings, so building a tree means
 * matching item_parent against other items' item_id.
 */
package com.alvivia.edu345.os.entity.msg;

import java.io.Serializable;

/**
 * 部门模型类
 *
 */
public class Dept implements Serializable{
	public String item_id;
	public String item_parent;
	public String type1_type;
	public String item_rootname;
	public String item_name;
	public String item_sta;
	public String item_flowsta;
	public String itemowns_item;
	
	public String getItem_id() {
		return item_id;
	}
	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}
	/**
	 * No check ties this id to an existing Dept; a missing or unknown parent must be handled by
	 * the caller.
	 */
	public String getItem_parent() {
		return item_parent;
	}
	public void setItem_parent(String item_parent) {
		this.item_parent = item_parent;
	}
	public String getType1_type() {
		return type1_type;
	}
	public void setType1_type(String type1_type) {
		this.type1_type = type1_type;
	}
	public String getItem_rootname() {
		return item_rootname;
	}
	public void setItem_rootname(String item_rootname) {
		this.item_rootname = item_rootname;
	}
	public String getItem_name() {
		return item_name;
	}
	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}
	/**
	 * Status is kept as free text with no allowed values listed in this class.
	 */
	public String getItem_sta() {
		return item_sta;
	}
	public void setItem_sta(String item_sta) {
		this.item_sta = item_sta;
	}
	public String getItem_flowsta() {
		return item_flowsta;
	}
	public void setItem_flowsta(String item_flowsta) {
		this.item_flowsta = item_flowsta;
	}
	public String getItemowns_item() {
		return itemowns_item;
	}
	public void setItemowns_item(String itemowns_item) {
		this.itemowns_item = itemowns_item;
	}
}
