/*
 * Holds a download file URL and a ver string as public fields.
 */
package com.alvivia.edu345.os.entity;

public class UpgradeEntity {

	public String fileUrl;
	public String ver;
	
}
