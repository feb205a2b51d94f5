/*
 * Video set summary; itemVideoCount is a separate field, not derived from the length of itemRes_r.
 */
package com.alvivia.edu345.os.entity;

//课程详情中的视频集合,一共有多少集
public class VideoSets {
	public int itemVideoCount;
	public String itemID;
	public String itemOwn;
	public String itemName;
	public String itemAbout;
	public String itemVideoKind;
	public String itemFirstDate;
	public String itemLastDate;
	public FileBean[] itemRes_r;
}
