package com.alvivia.edu345.os.entity;

/**
 * The REST session of the signed-in user (the same id as UserEntity.sessionID).
 */
public class SessionEntity {

	public String sessionID;
}
