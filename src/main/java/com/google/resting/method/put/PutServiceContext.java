/*
 * Holds what a PUT request needs: the context path from the URL context and an optional body
 * entity. Three constructors choose the body. Request params become a URL-encoded form entity in
 * the context charset, and a message string becomes a string entity with an optional encoding and
 * content type. The file constructor sets no entity, so its body stays null. Both entity builders
 * print and swallow failures, which leaves the entity null. path and contextPathElement always
 * hold the same value.
 */
package com.google.resting.method.put;

import com.google.resting.component.EncodingTypes;
import com.google.resting.component.RequestParams;
import com.google.resting.component.ServiceContext;
import com.google.resting.component.Verb;
import com.google.resting.component.impl.URLContext;
import com.google.resting.rest.client.HttpContext;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

public class PutServiceContext extends ServiceContext {
	
	/**
	 * Set only by the params constructor when params are given, and null otherwise.
	 */
	private List<NameValuePair> inputParams = null;
	private String path = null;
	private String contextPathElement = null;
	private HttpEntity httpEntity = null;
	
	public PutServiceContext(URLContext urlContext, RequestParams inputParams, EncodingTypes encodingType, List<Header> inputHeaders, HttpContext httpContext) {
		super(urlContext, inputParams, Verb.PUT, encodingType, inputHeaders, httpContext);
		contextPathElement = urlContext.getContextPath();
		path = contextPathElement;
		// With null params, inputParams and httpEntity both stay null.
		if (inputParams != null) {
			this.inputParams = inputParams.getRequestParams();
			httpEntity = setFormEntity(this.inputParams);
		}
	}
	
	/**
	 * The file and forceBinary arguments are not stored, and no entity is built here.
	 */
	public PutServiceContext(URLContext urlContext, File file, EncodingTypes encodingType, boolean forceBinary, List<Header> inputHeaders, HttpContext httpContext) {
		super(urlContext, null, Verb.PUT, encodingType, inputHeaders, httpContext);
		contextPathElement = urlContext.getContextPath();
		path = contextPathElement;
	}

	public PutServiceContext(URLContext urlContext, String message, ContentType requestContentType, EncodingTypes encodingType, List<Header> inputHeaders, HttpContext httpContext) {
		super(urlContext, null, Verb.PUT, encodingType, inputHeaders, httpContext);
		contextPathElement = urlContext.getContextPath();
		path = contextPathElement;
		httpEntity = setMessageEntity(message, encodingType, requestContentType);
	}
	
	private HttpEntity setMessageEntity(String message, EncodingTypes encoding, ContentType contentType) {
		StringEntity localEntity = null;
		
		try {
			// Without an encoding the single-argument StringEntity constructor picks the charset,
			// and no content encoding is set.
			localEntity = encoding != null ? new StringEntity(message, encoding.getName()) : new StringEntity(message);
			
			if (encoding != null) {
				localEntity.setContentEncoding(encoding.getName());
			}
			if (contentType != null) {
				localEntity.setContentType(contentType.toString());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return localEntity;
	}
	
	private HttpEntity setFormEntity(List<NameValuePair> inputParams2) {
		UrlEncodedFormEntity localEntity = null;
		
		try {
			// The form charset comes from getCharset on the service context.
			localEntity = new UrlEncodedFormEntity(inputParams2, getCharset().getName());
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return localEntity;
		
	}

	public String getContextPathElement() {
		return contextPathElement;
	}

	/**
	 * Null when an entity builder failed, when params were null, or after the file constructor.
	 */
	public HttpEntity getHttpEntity() {
		return httpEntity;
	}

	public List<NameValuePair> getInputParams() {
		return inputParams;
	}

	public String getPath() {
		return path;
	}

}
