package com.alvivia.edu345.os.entity.msg;

import java.io.Serializable;

/**
 * Body of a group notice, stored as JSON in message_body.
 */
public class NoticeBody implements Serializable {

	public String title;
	public String content;
	public String sendOwn;
	public String sendTime;
	public String filePath;
	public String fileThum;
	public String noticeId;
}
