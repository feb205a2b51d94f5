/*
 * Sends a prepared ServiceContext to its host and wraps the reply in a ServiceResponse using the
 * context's charset. invoke uses plain http, while secureInvoke uses https and registers a
 * CustomSSLSocketFactory for the target port before sending. Both methods build the request and
 * client through the base class and execute against an HttpHost for the domain and port. Both shut
 * the connection manager down in finally, including when execution throws.
 */
package com.google.resting.rest.client.impl;

import com.google.resting.component.EncodingTypes;
import com.google.resting.component.ServiceContext;
import com.google.resting.component.impl.ServiceResponse;
import com.google.resting.rest.CustomSSLSocketFactory;
import com.google.resting.rest.client.BaseRESTClient;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;

public class RESTClient extends BaseRESTClient {
	
	public static ServiceResponse invoke(ServiceContext serviceContext) throws ClientProtocolException, IOException {
		String targetDomain = serviceContext.getTargetDomain();
		int port = serviceContext.getPort();
		EncodingTypes responseEncoding = serviceContext.getCharset();
		
		HttpClient httpclient = null;
        try {
        	HttpHost target = new HttpHost(targetDomain, port, "http");
        	HttpRequest localRequest = buildHttpRequest(serviceContext);
        	httpclient = buildHttpClient(serviceContext);
        	HttpResponse response = httpclient.execute(target, localRequest);
            // The ServiceResponse is created before the finally block shuts the connection manager
            // down, so any reading of the body has to happen during its construction.
            return new ServiceResponse(response, responseEncoding);
        }
        finally {
            if (httpclient != null) {
            	httpclient.getConnectionManager().shutdown();
            }
        }
	}

	public static ServiceResponse secureInvoke(ServiceContext serviceContext) throws ClientProtocolException, IOException {
		String targetDomain = serviceContext.getTargetDomain();
		int port = serviceContext.getPort();
		EncodingTypes responseEncoding = serviceContext.getCharset();
		
		DefaultHttpClient httpclient = null;
        try {
        	HttpHost target = new HttpHost(targetDomain, port, "https");
        	HttpRequest localRequest = buildHttpRequest(serviceContext);
        	// The cast requires buildHttpClient to return a DefaultHttpClient, whose scheme
        	// registry is used next.
        	httpclient = (DefaultHttpClient)buildHttpClient(serviceContext);
        	
        	// Registered before execute, so the https request to this port goes through this
        	// socket factory.
        	httpclient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", new CustomSSLSocketFactory(), port));
        	HttpResponse response = httpclient.execute(target, localRequest);
            return new ServiceResponse(response, responseEncoding);
        }
        finally {
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
	}
}
