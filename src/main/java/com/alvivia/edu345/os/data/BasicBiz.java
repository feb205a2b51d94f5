/*
 * Base class for the data classes: it wraps each HttpRest call and passes the raw response through
 * handle, which reduces it to one result string. handle parses a BaseEntity and maps its result
 * code to that string, broadcasting a logout for two codes. The class also builds the
 * session-scoped base URI, the upload URI from the stored user, and the limit and offset paging
 * parameters.
 */
package com.alvivia.edu345.os.data;

import android.content.Context;
import android.content.Intent;

import com.google.resting.component.RequestParams;
import com.google.resting.component.impl.BasicRequestParams;
import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.entity.BaseEntity;
import com.alvivia.edu345.os.entity.SessionEntity;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.network.HttpRest;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ContentType;

public class BasicBiz {
	/**
	 * Page size sent as limit with every offset parameter set.
	 */
	public static final int LIMIT = 20;
	/**
	 * Prefix that handle puts on error results.
	 */
	public static final String ERROR = "##";
	
	/**
	 * Used for preferences, string resources and broadcasts.
	 */
	protected Context mContext;
	
	public BasicBiz(Context context){
		mContext = context;
	}

	protected String doGet(String uri){
		String response = HttpRest.doGet(uri);
		return handle(response);
	}

	protected String doGet(String uri, RequestParams queryParams) {
		String response = HttpRest.doGet(uri, queryParams);
		return handle(response);
	}

	protected String doGet(String uri,List<Header> headers,RequestParams queryParams) {
		String response = HttpRest.doGet(uri, headers, queryParams);
		return handle(response);
	}

	protected String doPost(String uri) {
		String response = HttpRest.doPost(uri);
		return handle(response);
	}

	protected String doPost(String uri, RequestParams bodyParams) {
		String response = HttpRest.doPost(uri, bodyParams);
		return handle(response);
	}
	
	protected String doPost(String uri,List<Header> headers,RequestParams bodyParams) {
		String response = HttpRest.doPost(uri, headers, bodyParams);
		return handle(response);
	}
	
	protected String doPost(String uri,String bodyJson) {
		String response = HttpRest.doPost(uri, bodyJson);
		return handle(response);
	}
	
	protected String doDelete(String uri){
		String response = HttpRest.doDelete(uri);
		return handle(response);
	}

	protected String doDelete(String uri, RequestParams queryParams) {
		String response = HttpRest.doDelete(uri, queryParams);
		return handle(response);
	}
	
	protected String doDelete(String uri,List<Header> headers,RequestParams queryParams) {
		String response = HttpRest.doDelete(uri, headers, queryParams);
		return handle(response);
	}
	
	protected String doPut(String uri){
		String response = HttpRest.doPut(uri);
		return handle(response);
	}
	
	protected String  doPut(String uri,String bodyJson){
		String response = HttpRest.doPut(uri,bodyJson);
		return handle(response);
	}

	protected String doPut(String uri, RequestParams bodyParams) {
		String response = HttpRest.doPut(uri, bodyParams);
		return handle(response);
	}

	protected String doPut(String uri,List<Header> headers,RequestParams bodyParams) {
		String response = HttpRest.doPut(uri, headers, bodyParams);
		return handle(response);
	}

	/**
	 * The upload target comes from getUploadUri rather than from the caller, and userId becomes
	 * its tid parameter.
	 */
	protected String doPostFile(String userId,Map<String,File> uploadFiles){
		String uploadUri = this.getUploadUri(userId);
		String response = HttpRest.doPostFile(uploadUri, (RequestParams)null, uploadFiles);
		return handle(response);
	}

	public String doPostFile(String userId,RequestParams bodyParams, Map<String, File> uploadFiles) {
		String uploadUri = this.getUploadUri(userId);
		String response = HttpRest.doPostFile(uploadUri, bodyParams, uploadFiles);
		return handle(response);
	}
	
	public String doPostFile(String userId,Map<String,File> uploadFiles,Map<String,ContentType> contentType) {
		String uploadUri = this.getUploadUri(userId);
		String response = HttpRest.doPostFile(uploadUri,null, uploadFiles,contentType);
		return handle(response);
	}

	protected String doPostFile(String userId,List<Header> headers,RequestParams bodyParams,
			Map<String, File> uploadFiles, Map<String, ContentType> contentType) {
		String uploadUri = this.getUploadUri(userId);
		String response = HttpRest.doPostFile(uploadUri, headers, bodyParams, uploadFiles, contentType);
		return handle(response);
	}
	
	/**
	 * A null parse returns ERROR plus the raw text, so "x" gives "##x". Code 1 returns resultNote,
	 * -100 and -200 return "##" alone after the broadcast, and any other code returns resultText
	 * with no ERROR prefix.
	 */
	private String handle(String response) {
		System.out.println(response + "=============");
      	String text = "";
      	BaseEntity entity = JsonUtil.fromJson(response, BaseEntity.class);
      	if(entity == null){
      		text = ERROR + response;
      	}else if(entity.resultCode == 1){  
      		//成功
      		text = entity.resultNote;  
      	}else if(entity.resultCode == -100) {
      		// The logout broadcast carries the tip text under the extra "_data"; the -200 branch
      		// differs only in the message resource.
      		Intent intent = new Intent();
      		String msgTip = mContext.getResources().getString(R.string.tip_disconnect);
      		intent.putExtra("_data", msgTip);
      		intent.setAction("android.edu345.sys_loginout");    
      		mContext.sendBroadcast(intent);
      		text = ERROR;
      	}else if(entity.resultCode == -200){
      		Intent intent = new Intent();
      		String msgTip = mContext.getResources().getString(R.string.connect_invalid);
      		intent.putExtra("_data", msgTip);
      		intent.setAction("android.edu345.sys_loginout");    
      		mContext.sendBroadcast(intent);
      		text = ERROR;
      	} else{
      		//失败
      		text = entity.resultText;
      	}
		return text;
	}

	/**
	 * 获取Http请求Url的路径
	 * @return
	 */
	protected String getBaseUri(){
		// With no session the format gets an empty string, producing an empty path segment such as
		// ".../grown345//v1/".
		SessionEntity session = PreferencesUtil.getSession(mContext);
		String baseUri = "";
		if(session == null){
			baseUri = String.format("http://app.edu-service.example/api/grown345/%s/v1/", "");
		}else{
			baseUri = String.format("http://app.edu-service.example/api/grown345/%s/v1/",session.sessionID);
		}
		return baseUri;
	}
	
	/**
	 * 获取Http请求Url的路径
	 * @return
	 */
	protected String getUploadUri(String userId){
		UserEntity userEntity = PreferencesUtil.getUserEntity(mContext);
		String baseUri = "";
		String sessionId = "";
		// With no stored user, the upload host and session id are both empty, so the URI starts
		// with "/upload.aspx" and sid is empty.
		if(userEntity == null){
			baseUri = String.format("%s/", "");
		}else{
			baseUri = String.format("%s/",userEntity.uploadUrl);
			sessionId = userEntity.sessionID;
		}
		return baseUri + "upload.aspx?grown345=1&sid=" + sessionId + "&tid=" + userId + "&websrv=http://app.edu-service.example:345";
	}
	
	/**
	 * 根据偏移量生成参数
	 * @param offset
	 * @return
	 */
	protected RequestParams getOffsetParams(int offset){
		// Example: offset 3 gives limit=20 and offset=3, both added as strings.
		BasicRequestParams params = new BasicRequestParams();
		params.add("limit", "" + LIMIT);
		params.add("offset", "" + offset);
		return params;
	}
}
