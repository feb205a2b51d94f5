// Stand-in for the unavailable com.google.resting REST client library, written from the app's calls
// (util/network/HttpRest, the data Biz classes and the two shipped resting files); not the library's code.
package com.google.resting.component.impl;

import com.google.resting.component.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BasicRequestParams implements RequestParams {

	private final List<NameValuePair> params = new ArrayList<NameValuePair>();

	public void add(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	public List<NameValuePair> getRequestParams() {
		return params;
	}
}
