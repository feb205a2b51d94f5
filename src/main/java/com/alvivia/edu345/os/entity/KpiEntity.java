package com.alvivia.edu345.os.entity;

public class KpiEntity {

	public String dbKey;
	public String displayName;
	public int value;
}
