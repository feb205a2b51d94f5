// Stand-in for the unavailable com.google.resting REST client library, written from the app's calls
// (util/network/HttpRest, the data Biz classes and the two shipped resting files); not the library's code.
package com.google.resting.component;

public enum EncodingTypes {
	UTF8("UTF-8");

	private final String name;

	EncodingTypes(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
