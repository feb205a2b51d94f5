/*
 * Extends the session record with group-only settings: flags, QR code, permission, mute, owner,
 * organization, city, community type, images and member counts. It inherits the session id, the
 * name fallback and the unread fields from SessionModel, so one object describes both the
 * conversation and its group. Fields are public, and their matching getters and setters add no
 * checks.
 */
package com.alvivia.edu345.os.entity.msg;

import java.io.Serializable;

public class GroupModel extends SessionModel implements Serializable{
	/**
	 * Fixed at 1 so serialized forms stay readable after edits here; SessionModel declares none,
	 * so its inherited part still uses a computed id that changes whenever its fields change.
	 */
	private static final long serialVersionUID = 1L;
	public String group_flag;// 标识
	public String group_qrcode;// 二维码
	public String group_limit;//权限
	/**
	 * Kept as an int, not a boolean; this class gives no meaning to particular values, so callers
	 * must agree on them.
	 */
	public int group_offpush;// 消息免打扰
	public String group_project; 
	public String group_own;
	public String group_org;//所属机构
	public String group_anonymous;
	public String group_lastcustomer;//被联系人id
	public String group_city;
	public String group_communitytype;//社区类型
	/**
	 * The public flag is an int while the anonymous flag above is a String, so callers test the
	 * two in different ways.
	 */
	public int group_public; //公开标识
	public int group_sta;//状态
	public String group_local_img;
	public String group_thum_img;//社区缩略图
	public String group_microcommunity;//标志是否社区消息
	/**
	 * Stored rather than computed, so it can drift from any real member list unless writers update
	 * it.
	 */
	public int group_memberscount; //成员数
	public int group_isown; //是否拥有者
	
	
	public String getGroup_flag() {
		return group_flag;
	}
	public void setGroup_flag(String group_flag) {
		this.group_flag = group_flag;
	}
	public String getGroup_qrcode() {
		return group_qrcode;
	}
	public void setGroup_qrcode(String group_qrcode) {
		this.group_qrcode = group_qrcode;
	}
	/**
	 * Permission comes back as a String with no parsing or validation in this class.
	 */
	public String getGroup_limit() {
		return group_limit;
	}
	public void setGroup_limit(String group_limit) {
		this.group_limit = group_limit;
	}
	public int getGroup_offpush() {
		return group_offpush;
	}
	public void setGroup_offpush(int group_offpush) {
		this.group_offpush = group_offpush;
	}
	public String getGroup_project() {
		return group_project;
	}
	public void setGroup_project(String group_project) {
		this.group_project = group_project;
	}
	public String getGroup_own() {
		return group_own;
	}
	public void setGroup_own(String group_own) {
		this.group_own = group_own;
	}
	public String getGroup_org() {
		return group_org;
	}
	public void setGroup_org(String group_org) {
		this.group_org = group_org;
	}
	public String getGroup_anonymous() {
		return group_anonymous;
	}
	public void setGroup_anonymous(String group_anonymous) {
		this.group_anonymous = group_anonymous;
	}
	public String getGroup_lastcustomer() {
		return group_lastcustomer;
	}
	public void setGroup_lastcustomer(String group_lastcustomer) {
		this.group_lastcustomer = group_lastcustomer;
	}
	public String getGroup_city() {
		return group_city;
	}
	public void setGroup_city(String group_city) {
		this.group_city = group_city;
	}
	public String getGroup_communitytype() {
		return group_communitytype;
	}
	public void setGroup_communitytype(String group_communitytype) {
		this.group_communitytype = group_communitytype;
	}
	public int getGroup_public() {
		return group_public;
	}
	public void setGroup_public(int group_public) {
		this.group_public = group_public;
	}
	public int getGroup_sta() {
		return group_sta;
	}
	public void setGroup_sta(int group_sta) {
		this.group_sta = group_sta;
	}
	public String getGroup_local_img() {
		return group_local_img;
	}
	public void setGroup_local_img(String group_local_img) {
		this.group_local_img = group_local_img;
	}
	public String getGroup_thum_img() {
		return group_thum_img;
	}
	public void setGroup_thum_img(String group_thum_img) {
		this.group_thum_img = group_thum_img;
	}
	public String getGroup_microcommunity() {
		return group_microcommunity;
	}
	public void setGroup_microcommunity(String group_microcommunity) {
		this.group_microcommunity = group_microcommunity;
	}
	public int getGroup_memberscount() {
		return group_memberscount;
	}
	public void setGroup_memberscount(int group_memberscount) {
		this.group_memberscount = group_memberscount;
	}
	public int getGroup_isown() {
		return group_isown;
	}
	public void setGroup_isown(int group_isown) {
		this.group_isown = group_isown;
	}
	
	
}
