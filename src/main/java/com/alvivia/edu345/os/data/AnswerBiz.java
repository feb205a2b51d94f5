/*
 * Answer operations built on the shared BasicBiz request helpers: each method builds a REST path
 * under the session base URI and returns the handled response string. The two list methods page
 * through results and keep an offset in preferences under a fixed key per list. A refresh restarts
 * that offset at 0, and the stored offset advances by one only after a non-error response, whose
 * JSON is parsed into Response objects. Write methods send a Response as JSON or send bodiless PUT
 * and DELETE requests.
 */
package com.alvivia.edu345.os.data;

import android.content.Context;

import com.alvivia.edu345.os.entity.Response;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.List;

public class AnswerBiz extends BasicBiz {

	public AnswerBiz(Context context) {
		super(context);
	}
	
	/**
	 * 根据问题ID获取回答列表
	 * @param questionId
	 * @param isRefresh
	 * @return
	 */
	public List<Response> getResponserList(String questionId,boolean isRefresh){
		String uri = getBaseUri() + "questions/" + questionId + "/answers";
		String key = "questions_answers";
		
		// Without refresh the stored offset carries over between calls, so successive successful
		// calls send 0, then 1, then 2.
		int offset = PreferencesUtil.getInt(mContext,key,0);
		if(isRefresh){
			offset = 0;
		}
		
		String json = super.doGet(uri,getOffsetParams(offset));
		List<Response> list = null;
		// On an error response the stored offset is left as it was and null is returned, so the
		// next call requests the same offset again.
		if(!StringHelper.isError(json)){
			PreferencesUtil.setInt(mContext,key,offset+1);
			list = JsonUtil.fromJsonList(json, Response.class);
		}
		
		return list;
	}
	
	/**
	 * 保存回答
	 * @param responser
	 * @return
	 */
	public String saveAnswer(Response responser){
		// The question id comes from the answer's itemQuestion field, so that field must be set
		// before saving.
		String uri = getBaseUri() + "questions/" + responser.itemQuestion + "/answers";
		return super.doPost(uri,JsonUtil.toJson(responser));
	}
	
	/**
	 * 修改回答
	 * @param responser
	 * @return
	 */
	public String updAnswer(Response responser){
		String uri = getBaseUri() + "questions/" + responser.itemID + "/answers";
		return super.doPut(uri,JsonUtil.toJson(responser));
	}
	
	/**
	 * 允许采纳answerId为答案的id
	 * @param questionId
	 * @param answerId
	 * @return
	 */
	public String allowAdopt(String questionId,String answerId){
		String uri = getBaseUri() + "questions/" + questionId + "/answers/" + answerId + "/allow";
		return super.doPut(uri);
	}
	
	/**
	 * 不允许采纳answerId为答案的id
	 * @param questionId
	 * @param answerId
	 * @return
	 */
	public String disAllowAdopt(String questionId,String answerId){
		String uri = getBaseUri() + "questions/" + questionId + "/answers/" + answerId + "/disallow";
		return super.doPut(uri);
	}
	
	/**
	 * 删除回答
	 */
	public String deleteAnswer(String answerId){
		String uri = getBaseUri() + "questions/answers/" + answerId ;
		return super.doDelete(uri);
	}
	
	/**
	 * 根据用户Id查询其回答记录
	 * @param userId
	 * @param isRefresh
	 * @return
	 */
	public List<Response> getResponsesByUser(String userId,boolean isRefresh){
		String uri = getBaseUri() + "questions/answers/" + userId;
		// Uses a different key from getResponserList, so the two lists keep separate offsets.
		String key = "questions_answers_user";
		int offset = PreferencesUtil.getInt(mContext,key,0);
		if(isRefresh){
			offset = 0;
		}
		
		String json = super.doGet(uri,getOffsetParams(offset));
		List<Response> list = null;
		
		if(!StringHelper.isError(json)){
			PreferencesUtil.setInt(mContext,key, offset+1);
			list =  JsonUtil.fromJsonList(json, Response.class);
		}
		return list;
	}
}
