// Stand-in for the unavailable com.google.resting REST client library, written from the app's calls
// (util/network/HttpRest, the data Biz classes and the two shipped resting files); not the library's code.
package com.google.resting.rest.client;

import com.google.resting.component.ServiceContext;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class BaseRESTClient {

	/** The request line (verb, path with query), the body if any and the extra headers; a header given wins over the body's. */
	protected static HttpRequest buildHttpRequest(ServiceContext serviceContext) {
		String verb = serviceContext.getVerb().name();
		HttpEntity entity = serviceContext.getHttpEntity();
		HttpRequest request;
		if (entity == null) {
			request = new BasicHttpRequest(verb, serviceContext.getPath());
		} else {
			BasicHttpEntityEnclosingRequest withBody = new BasicHttpEntityEnclosingRequest(verb, serviceContext.getPath());
			withBody.setEntity(entity);
			request = withBody;
		}
		if (serviceContext.getInputHeaders() != null) {
			for (Header header : serviceContext.getInputHeaders()) {
				request.addHeader(header);
			}
		}
		return request;
	}

	protected static DefaultHttpClient buildHttpClient(ServiceContext serviceContext) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, serviceContext.getHttpContext().getConnectionTimeout());
		HttpConnectionParams.setSoTimeout(params, serviceContext.getHttpContext().getSocketTimeout());
		return new DefaultHttpClient(params);
	}
}
