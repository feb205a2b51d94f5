// Stand-in for the unavailable com.google.resting REST client library, written from the app's calls
// (util/network/HttpRest, the data Biz classes and the two shipped resting files); not the library's code.
package com.google.resting.component.impl;

import com.google.resting.component.EncodingTypes;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/** Status and whole body, read at once: the client's connection is shut down right after. */
public class ServiceResponse {

	private final int statusCode;
	private final String responseString;

	public ServiceResponse(HttpResponse response, EncodingTypes encoding) throws IOException {
		statusCode = response.getStatusLine().getStatusCode();
		responseString = response.getEntity() == null ? ""
				: EntityUtils.toString(response.getEntity(), encoding.getName());
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getResponseString() {
		return responseString;
	}
}
