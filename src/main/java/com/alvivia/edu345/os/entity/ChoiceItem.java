package com.alvivia.edu345.os.entity;

import java.io.Serializable;

public class ChoiceItem implements Serializable {

	public String testItemNo;
	public String testItemName;
	public int testItemScore;
	public boolean testItemCheck;
}
