/*
 * Holds one friend's id, name, head image, organization, source and times as public strings.
 */
package com.alvivia.edu345.os.entity.msg;

import java.io.Serializable;

public class FriendModel implements Serializable{

	public String createTime;
	public String lastTime;
	public String friendOrg;
	public String webSrv;
	public String friendHead;
	public String friendId;
	public String friendName;
	
}
