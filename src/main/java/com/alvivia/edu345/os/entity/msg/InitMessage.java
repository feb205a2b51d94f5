/*
 * Bundles the startup payload: an array of groups and an array of messages, each null until set,
 * with a fixed serialVersionUID of 1.
 */
package com.alvivia.edu345.os.entity.msg;

import java.io.Serializable;

/**
 * 系统初始化信息模型
 * 包含群组列表和消息列表
 *
 */

public class InitMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	public GroupModel[] aog_group;
	public ChatModel[] aog_message;
	

	public GroupModel[] getAog_group() {
		return aog_group;
	}
	public void setAog_group(GroupModel[] aog_group) {
		this.aog_group = aog_group;
	}
	public ChatModel[] getAog_message() {
		return aog_message;
	}
	public void setAog_message(ChatModel[] aog_message) {
		this.aog_message = aog_message;
	}
	
	
}
