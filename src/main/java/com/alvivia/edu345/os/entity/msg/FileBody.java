package com.alvivia.edu345.os.entity.msg;

/**
 * Body of a file message, stored as JSON in message_body.
 */
public class FileBody {

	public String filePath;
	public String fileName;
	public long fileSize;
}
