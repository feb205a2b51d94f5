// Stand-in for the unavailable com.google.resting REST client library, written from the app's calls
// (util/network/HttpRest, the data Biz classes and the two shipped resting files); not the library's code.
package com.google.resting.rest;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.ssl.SSLContexts;

/** The TLS socket factory RESTClient.secureInvoke registers for https (the JVM's default trust and host checks). */
public class CustomSSLSocketFactory extends SSLSocketFactory {

	public CustomSSLSocketFactory() {
		super(SSLContexts.createDefault());
	}
}
