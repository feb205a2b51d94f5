// Stand-in for the unavailable com.google.resting REST client library, written from the app's calls
// (util/network/HttpRest, the data Biz classes and the two shipped resting files); not the library's code.
package com.google.resting.component.impl;

import java.net.MalformedURLException;
import java.net.URL;

/** The parts of a request URL: host, port (the given one, else the scheme's), path with query. */
public class URLContext {

	private final String host;
	private final int port;
	private final boolean secure;
	private final String contextPath;

	public URLContext(String url, int port) throws MalformedURLException {
		URL u = new URL(url);
		host = u.getHost();
		secure = "https".equalsIgnoreCase(u.getProtocol());
		this.port = port > 0 ? port : u.getPort() > 0 ? u.getPort() : u.getDefaultPort();
		contextPath = u.getFile().length() == 0 ? "/" : u.getFile();
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public boolean isSecure() {
		return secure;
	}

	public String getContextPath() {
		return contextPath;
	}
}
