/*
 * Carries one chat message as a flat record: sender and receiver identity, type and status codes,
 * body and extension text, local file path and timestamps. Every field is public with a plain
 * getter and setter, so callers may read or write it either way. Only the notice id accessors take
 * the object lock. Type codes follow the constants in EMMsgType, and the unread count and the
 * times are kept as strings that callers must parse themselves. No serialVersionUID is declared,
 * so the JVM derives one from the class shape and any field change alters it.
 */
package com.alvivia.edu345.os.entity.msg;

import java.io.Serializable;

/**
 * 聊天消息数据模型
 *
 */

public class ChatModel implements Serializable {
	

	/**
	 * 消息id
	 */
	public String message_id;
	/**
	 * 消息发送方用户id
	 */
	public String message_from;
	/**
	 * 消息发送方用户 senderName
	 */
	public String message_fromname;
	/**
	 * 消息发送方用户 senderOrg
	 */
	public String message_fromorg;
	/**
	 * 消息发送方用户 senderHead
	 */
	public String message_fromphoto;
	
	/**
	 * 消息发送方类型
	 */
	public String message_fromtype;
	
	/**
	 * 消息接收方用户id或者是群id(grpId)
	 */
	public String message_to;
	
	/**
	 * 消息接收方 senderOrg 
	 */
	public String message_toorg;
	
	/**
	 * 消息来源
	 */
	public String message_websrv;
	
	/**
	 * 未读消息数目 unreadCount
	 */
	public String message_unread;
	
	/**
	 * 消息接收方类型
	 */
	public String message_totype;
	
	/**
	 * 消息类型，见 EMMsgType
	 */
	public int message_type;
	/**
	 * 发送状态
	 */
	public int msg_send_sta;

	/**
	 * 消息体
	 */
	public String message_body;

	/**
	 * 消息状态
	 * 
	 */
	public int message_sta;
	/**
	 * 消息体扩展
	 */
	public String message_ext;
	
	/** 本地路径 */
	public String localPath;
	
	/**时间戳*/
	public String  message_stamp;
	
	/** 时间*/
	public String   message_firstdate;
	
	/** 时间*/
	public String  message_lastdate;
	
	
	/**
	 * 重要消息标识
	 */
	public String message_important;
	
	/**
	 * 消息组ID
	 */
	public String message_groupid;
	
	/**
	 * 通知id
	 */
	public String notice_id;
	
	
	/*******************getter/setter************************/
	

	public String getMessage_id() {
		return message_id;
	}
	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}
	public String getMessage_from() {
		return message_from;
	}
	public void setMessage_from(String message_from) {
		this.message_from = message_from;
	}
	public String getMessage_fromname() {
		return message_fromname;
	}
	public void setMessage_fromname(String message_fromname) {
		this.message_fromname = message_fromname;
	}
	public String getMessage_fromorg() {
		return message_fromorg;
	}
	public void setMessage_fromorg(String message_fromorg) {
		this.message_fromorg = message_fromorg;
	}
	public String getMessage_body() {
		return message_body;
	}
	public void setMessage_body(String message_body) {
		this.message_body = message_body;
	}
	/**
	 * Returns the raw int code, for example 2 matches EMMsgType.IMAGE and 13 matches LOCATION;
	 * nothing here keeps the value within those constants.
	 */
	public int getMessage_type() {
		return message_type;
	}
	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}
	public String getMessage_ext() {
		return message_ext;
	}
	public void setMessage_ext(String message_ext) {
		this.message_ext = message_ext;
	}
	/**
	 * The importance flag is a String rather than a boolean, so no fixed set of values is enforced
	 * here.
	 */
	public String getMessage_important() {
		return message_important;
	}
	public void setMessage_important(String message_important) {
		this.message_important = message_important;
	}
	public String getMessage_groupid() {
		return message_groupid;
	}
	public void setMessage_groupid(String message_groupid) {
		this.message_groupid = message_groupid;
	}
	/**
	 * Holds either a user id or a group id; the class keeps no link between this value and
	 * message_totype, so callers decide how to read the id.
	 */
	public String getMessage_to() {
		return message_to;
	}
	public void setMessage_to(String message_to) {
		this.message_to = message_to;
	}
	public String getMessage_toorg() {
		return message_toorg;
	}
	public void setMessage_toorg(String message_toorg) {
		this.message_toorg = message_toorg;
	}
	public int getMessage_sta() {
		return message_sta;
	}
	public void setMessage_sta(int message_sta) {
		this.message_sta = message_sta;
	}
	public int getMsg_send_sta() {
		return msg_send_sta;
	}
	public void setMsg_send_sta(int msg_send_sta) {
		this.msg_send_sta = msg_send_sta;
	}
	public String getLocalPath() {
		return localPath;
	}
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	/**
	 * The timestamp is stored as text with no format enforced here, so ordering by it depends on
	 * how writers fill it.
	 */
	public String getMessage_stamp() {
		return message_stamp;
	}
	public void setMessage_stamp(String message_stamp) {
		this.message_stamp = message_stamp;
	}
	public String getMessage_firstdate() {
		return message_firstdate;
	}
	public void setMessage_firstdate(String message_firstdate) {
		this.message_firstdate = message_firstdate;
	}
	public String getMessage_lastdate() {
		return message_lastdate;
	}
	public void setMessage_lastdate(String message_lastdate) {
		this.message_lastdate = message_lastdate;
	}
	public String getMessage_fromtype() {
		return message_fromtype;
	}
	public void setMessage_fromtype(String message_fromtype) {
		this.message_fromtype = message_fromtype;
	}
	public String getMessage_totype() {
		return message_totype;
	}
	public void setMessage_totype(String message_totype) {
		this.message_totype = message_totype;
	}
	public String getMessage_websrv() {
		return message_websrv;
	}
	public void setMessage_websrv(String message_websrv) {
		this.message_websrv = message_websrv;
	}
	/**
	 * The unread count comes back as a String, so a caller needing a number must parse it and
	 * handle null or non-numeric text.
	 */
	public String getMessage_unread() {
		return message_unread;
	}
	public void setMessage_unread(String message_unread) {
		this.message_unread = message_unread;
	}
	/**
	 * Synchronized on this instance, unlike every other accessor here; since notice_id is public,
	 * a direct field read or write bypasses that lock.
	 */
	public synchronized String getNotice_id() {
		return notice_id;
	}
	public synchronized void setNotice_id(String notice_id) {
		this.notice_id = notice_id;
	}
	
	
	
}
