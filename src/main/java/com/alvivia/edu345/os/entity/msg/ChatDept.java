/*
 * Holds department lists split into three levels, each a Dept array; fields are public, so the
 * getters and setters only mirror direct access.
 */
package com.alvivia.edu345.os.entity.msg;

import java.io.Serializable;

/**
 * 聊天部门组件模型
 */

public class ChatDept implements Serializable {
	public Dept[] one;//一级
	public Dept[] three;//三级
	public Dept[] two;//二级
	public Dept[] getTwo() {
		return two;
	}
	public void setTwo(Dept[] two) {
		this.two = two;
	}
	public Dept[] getThree() {
		return three;
	}
	public void setThree(Dept[] three) {
		this.three = three;
	}
	public Dept[] getOne() {
		return one;
	}
	public void setOne(Dept[] one) {
		this.one = one;
	}
	
}
