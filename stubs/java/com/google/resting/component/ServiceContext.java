// Stand-in for the unavailable com.google.resting REST client library, written from the app's calls
// (util/network/HttpRest, the data Biz classes and the two shipped resting files); not the library's code.
package com.google.resting.component;

import com.google.resting.component.impl.URLContext;
import com.google.resting.rest.client.HttpContext;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/** One request: target, verb, charset, extra headers, connection settings; path and body come from the subclass. */
public abstract class ServiceContext {

	private final URLContext urlContext;
	private final Verb verb;
	private final EncodingTypes charset;
	private final List<Header> inputHeaders;
	private final HttpContext httpContext;

	protected ServiceContext(URLContext urlContext, RequestParams requestParams, Verb verb, EncodingTypes charset,
			List<Header> inputHeaders, HttpContext httpContext) {
		this.urlContext = urlContext;
		this.verb = verb;
		this.charset = charset;
		this.inputHeaders = inputHeaders;
		this.httpContext = httpContext;
	}

	public String getTargetDomain() {
		return urlContext.getHost();
	}

	public int getPort() {
		return urlContext.getPort();
	}

	public EncodingTypes getCharset() {
		return charset;
	}

	public Verb getVerb() {
		return verb;
	}

	public List<Header> getInputHeaders() {
		return inputHeaders;
	}

	public HttpContext getHttpContext() {
		return httpContext;
	}

	/** Path plus query of the request. */
	public abstract String getPath();

	/** Request body, or null. */
	public abstract HttpEntity getHttpEntity();
}
