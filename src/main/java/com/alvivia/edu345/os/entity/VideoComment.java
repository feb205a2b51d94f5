/*
 * Comment on a course video: the commenting user's id, name and photo, plus the comment's id,
 * item, name, date and tags.
 */
package com.alvivia.edu345.os.entity;

/**
 * 课程视频详情中的评论
 *
 */
public class VideoComment {
	public String itemBlogUserID;
	public String itemBlogUserName;
	public String itemBlogUserPhoto_r;
	public String itemBlogID;
	public String itemBlogItem;
	public String itemBlogName;
	public String itemBlogDate;
	
	public String itemIdentifytags_r;
}
