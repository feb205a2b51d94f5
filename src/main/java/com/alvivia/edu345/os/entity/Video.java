/*
 * One episode of a video set, with ids, name, description, URL, root, order, dates and a player
 * flag.
 */
package com.alvivia.edu345.os.entity;

/**
 * 视频选集实体类
 *
 */
public class Video {

	
	public String vuID;
	public String itemID;
	public String itemOwn;
	public String uuID;
	public String itemName;
	public String itemAbout;
	public String itemUrl;
	public String itemRoot;
	public int itemOrder;//排序
	public String itemFirstDate;
	public String itemLastDate;
	
	public boolean isPlayer=false;
}
