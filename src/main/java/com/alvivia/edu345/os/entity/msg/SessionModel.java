/*
 * Describes one conversation entry in a list: who or which group it is with, its session and group
 * type codes, display name, photo, summary text, counts and dates. Fields are public, and most
 * accessors pass them straight through. The name getter alone substitutes the alias when the name
 * is empty. GroupModel extends this class, so these fields and that fallback also apply to group
 * entries.
 */
package com.alvivia.edu345.os.entity.msg;

import android.text.TextUtils;

import java.io.Serializable;

public class SessionModel implements Serializable{
	
	/**
	 * 会话id
	 */
	public String session_id;
	/**
	 * 好友(联系人)或群的id
	 */
	public String group_id;
	/**
	 * 好友(联系人)或群的Name
	 */
	public String group_name;
	/**
	 * 好友(联系人)或群备注
	 */
	public String group_alias;
	/**
	 * 接收方好友id或者是群id
	 */
	public String session_receiver_id;
	/**
	 * 消息计数
	 */
	public int msgCount;
	
	/**
	 * 群类型，见 EMMsgType.GroupType
	 */
	public int group_type;
	/**
	 * 会话类型，见 EMMsgType.SessionType
	 */
	public int session_type;
	/**
	 * 好友(联系人)或群的头像
	 */
	public String group_photo;
	/**
	 *  会话内容摘要
	 */
	public String msgTxt;
	/**
	 * 等级
	 */
	public int group_grade;
	
	/**
	 * 存下群聊的未读消息数目
	 */
	public int group_unreadcount;
	/**
	 * 存下群聊的最新一条消息的time
	 */
	public String group_lastmessagedate ;
	
	/**
	 * create Time 
	 */
	public String group_firstdate;
	
	/**
	 * last Time 
	 */
	public String group_lastdate ;
	
	/*******************************getter/setter**************************/
	public String getSession_id() {
		return session_id;
	}
	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}
	public String getGroup_id() {
		return group_id;
	}
	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
	/** 名称为空时返回备注 */
	public String getGroup_name() {
		
		// TextUtils.isEmpty treats both null and "" as empty. For example, group_name "" with
		// group_alias "Team" returns "Team", and if both are null the result is null. Reading the
		// public field directly skips this fallback.
		if(!TextUtils.isEmpty(group_name))
			return group_name;
			else
			return group_alias;
	}
	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
	public String getGroup_alias() {
		return group_alias;
	}
	public void setGroup_alias(String group_alias) {
		this.group_alias = group_alias;
	}
	
	/**
	 * Holds an EMMsgType.GroupType code, such as 7 for DEPT or 25 for PARENTDOC; unknown values
	 * pass through unchanged.
	 */
	public int getGroup_type() {
		return group_type;
	}
	public void setGroup_type(int group_type) {
		this.group_type = group_type;
	}
	/**
	 * Raw code with no range check: 1 corresponds to EMMsgType.SessionType.CHAT_SIGNLE, 2 to
	 * CHAT_GROUP and 3 to CHAT_ROOM.
	 */
	public int getSession_type() {
		return session_type;
	}
	public void setSession_type(int session_type) {
		this.session_type = session_type;
	}
	public String getGroup_photo() {
		return group_photo;
	}
	public void setGroup_photo(String group_photo) {
		this.group_photo = group_photo;
	}
	public String getSession_receiver_id() {
		return session_receiver_id;
	}
	public void setSession_receiver_id(String session_receiver_id) {
		this.session_receiver_id = session_receiver_id;
	}
	public int getMsgCount() {
		return msgCount;
	}
	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}

	public String getMsgTxt() {
		return msgTxt;
	}
	public void setMsgTxt(String msgTxt) {
		this.msgTxt = msgTxt;
	}
	public int getGroup_grade() {
		return group_grade;
	}
	public void setGroup_grade(int group_grade) {
		this.group_grade = group_grade;
	}
	/**
	 * Separate from msgCount, and the class does not keep the two in step.
	 */
	public int getGroup_unreadcount() {
		return group_unreadcount;
	}
	public void setGroup_unreadcount(int group_unreadcount) {
		this.group_unreadcount = group_unreadcount;
	}
	public String getGroup_lastmessagedate() {
		return group_lastmessagedate;
	}
	public void setGroup_lastmessagedate(String group_lastmessagedate) {
		this.group_lastmessagedate = group_lastmessagedate;
	}
	public String getGroup_firstdate() {
		return group_firstdate;
	}
	public void setGroup_firstdate(String group_firstdate) {
		this.group_firstdate = group_firstdate;
	}
	public String getGroup_lastdate() {
		return group_lastdate;
	}
	public void setGroup_lastdate(String group_lastdate) {
		this.group_lastdate = group_lastdate;
	}
	
	
}
