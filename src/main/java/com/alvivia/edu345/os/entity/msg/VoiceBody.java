package com.alvivia.edu345.os.entity.msg;

/**
 * Body of a voice message, stored as JSON in message_body.
 */
public class VoiceBody {

	public String filePath;
	/** length in whole seconds */
	public int playTime;
	/** 0 = not heard yet, 1 = heard */
	public int unRead;
}
