package com.alvivia.edu345.os.entity;

/**
 * Reply envelope of the REST service (payload in resultNote) and of the message service (data
 * in resultText). A negative resultCode is a failure.
 */
public class BaseEntity {

	public int resultCode;
	public String resultText;
	public String resultNote;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultText() {
		return resultText;
	}
}
