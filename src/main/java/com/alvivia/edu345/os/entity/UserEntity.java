package com.alvivia.edu345.os.entity;

/**
 * The signed-in user as the login answer describes it; userPwd is set on the device.
 */
public class UserEntity {

	public String userID;
	public String userName;
	public String userPhoto;
	public String userPhone;
	public String userPwd;
	public String userType;
	public String userIsAdmin;
	public String orgID;
	public String sessionID;
	public String msgServiceUrl;
	public String msgUploadUrl;
	public String uploadUrl;
	public String userClass;
	public String userClassName;

	public String getUserName() {
		return userName;
	}

	public String getUserPhoto() {
		return userPhoto;
	}
}
