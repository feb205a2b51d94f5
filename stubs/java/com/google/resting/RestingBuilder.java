// Stand-in for the unavailable com.google.resting REST client library, written from the app's calls
// (util/network/HttpRest, the data Biz classes and the two shipped resting files); not the library's code.
package com.google.resting;

import com.google.resting.component.EncodingTypes;
import com.google.resting.component.RequestParams;
import com.google.resting.component.ServiceContext;
import com.google.resting.component.Verb;
import com.google.resting.component.impl.ServiceResponse;
import com.google.resting.component.impl.URLContext;
import com.google.resting.method.put.PutServiceContext;
import com.google.resting.rest.client.HttpContext;
import com.google.resting.rest.client.impl.RESTClient;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Builds one request and sends it. GET and DELETE carry the params in the query; POST sends them as a form,
 * or, with files, as multipart/form-data (params as text parts, one file part per key); a message is the body.
 * PUT goes through PutServiceContext; https through RESTClient.secureInvoke.
 */
public final class RestingBuilder {

	private final String url;
	private int port = -1;
	private int connectionTimeout;
	private int socketTimeout;
	private EncodingTypes encoding = EncodingTypes.UTF8;
	private ContentType contentType;
	private Verb verb = Verb.GET;
	private List<Header> headers;
	private RequestParams params;
	private String message;
	private Map<String, File> files;
	private Map<String, ContentType> fileTypes;

	public RestingBuilder(String url) {
		this.url = url;
	}

	public RestingBuilder setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
		return this;
	}

	public RestingBuilder setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
		return this;
	}

	public RestingBuilder setPort(int port) {
		this.port = port;
		return this;
	}

	public RestingBuilder setEncodingType(EncodingTypes encoding) {
		this.encoding = encoding;
		return this;
	}

	public RestingBuilder setContentType(ContentType contentType) {
		this.contentType = contentType;
		return this;
	}

	public RestingBuilder setVerb(Verb verb) {
		this.verb = verb;
		return this;
	}

	public RestingBuilder setAdditionalHeaders(List<Header> headers) {
		this.headers = headers;
		return this;
	}

	public RestingBuilder setRequestParams(RequestParams params) {
		this.params = params;
		return this;
	}

	public RestingBuilder setMessageToPost(String message) {
		this.message = message;
		return this;
	}

	public RestingBuilder setMultiFile(Map<String, File> files) {
		this.files = files;
		return this;
	}

	public RestingBuilder setMultiMineType(Map<String, ContentType> fileTypes) {
		this.fileTypes = fileTypes;
		return this;
	}

	public ServiceResponse invoke() throws IOException {
		URLContext urlContext = new URLContext(url, port);
		HttpContext httpContext = new HttpContext(connectionTimeout, socketTimeout);
		ServiceContext context;
		if (verb == Verb.PUT) {
			context = message != null
					? new PutServiceContext(urlContext, message, contentType, encoding, headers, httpContext)
					: new PutServiceContext(urlContext, params, encoding, headers, httpContext);
		} else {
			context = new Context(urlContext, verb, headers, httpContext);
		}
		return urlContext.isSecure() ? RESTClient.secureInvoke(context) : RESTClient.invoke(context);
	}

	private final class Context extends ServiceContext {

		private final String path;
		private final HttpEntity entity;

		Context(URLContext urlContext, Verb verb, List<Header> headers, HttpContext httpContext)
				throws UnsupportedEncodingException {
			super(urlContext, params, verb, encoding, headers, httpContext);
			String charset = encoding.getName();
			boolean inBody = verb == Verb.POST;
			String query = params == null || inBody ? "" : URLEncodedUtils.format(params.getRequestParams(), charset);
			String contextPath = urlContext.getContextPath();
			path = query.length() == 0 ? contextPath : contextPath + (contextPath.indexOf('?') < 0 ? "?" : "&") + query;
			if (files != null) {
				MultipartEntityBuilder multipart = MultipartEntityBuilder.create()
						.setMode(HttpMultipartMode.RFC6532).setCharset(Charset.forName(charset));
				if (params != null) {
					for (NameValuePair pair : params.getRequestParams()) {
						multipart.addTextBody(pair.getName(), pair.getValue(), ContentType.create("text/plain", charset));
					}
				}
				for (Map.Entry<String, File> file : files.entrySet()) {
					ContentType type = fileTypes == null ? null : fileTypes.get(file.getKey());
					multipart.addBinaryBody(file.getKey(), file.getValue(),
							type != null ? type : ContentType.APPLICATION_OCTET_STREAM, file.getValue().getName());
				}
				entity = multipart.build();
			} else if (message != null) {
				StringEntity body = new StringEntity(message, charset);
				if (contentType != null) {
					body.setContentType(contentType.toString());
				}
				entity = body;
			} else if (params != null && inBody) {
				entity = new UrlEncodedFormEntity(params.getRequestParams(), charset);
			} else {
				entity = null;
			}
		}

		public String getPath() {
			return path;
		}

		public HttpEntity getHttpEntity() {
			return entity;
		}
	}
}
