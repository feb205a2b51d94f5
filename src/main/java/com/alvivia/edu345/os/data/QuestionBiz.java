/*
 * Calls REST endpoints under getBaseUri() + "questions" to list, read, create and delete
 * questions, parsing JSON replies with JsonUtil. The list call keeps its page number in
 * preferences, so successive calls walk forward page by page.
 */
package com.alvivia.edu345.os.data;

import android.content.Context;

import com.google.resting.component.RequestParams;
import com.alvivia.edu345.os.entity.Question;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.List;

public class QuestionBiz extends BasicBiz {

	public QuestionBiz(Context context) {
		super(context);
	}

	/**
	 * 获取问题列表
	 * @param userId	用户ID
	 * @param type		问题类型
	 * @param isRefresh	是否刷新	
	 * @return
	 */
	public List<Question> getQuestionList(String userId, String type, boolean isRefresh) {
		String url = getBaseUri() + "questions";
		// The page counter is kept per tag. For an empty userId and type "2" the tag is
		// "questions02"; with a userId it is "questions12".
		String tag = "questions" + (StringHelper.isEmpty(userId) ? 0 : 1) + type;
		int page = PreferencesUtil.getInt(mContext, tag, 0);
		if (isRefresh) {
			page = 0;
		}
		
		RequestParams params = getOffsetParams(page);
		params.add("userID", userId);
		params.add("type", type);
		String result = doGet(url, params);
		
		List<Question> list = null;
		if (!StringHelper.isError(result)) {
			// The counter advances only on a non-error reply, so a failed call retries the same
			// page. A refresh restarts from page 0.
			PreferencesUtil.setInt(mContext, tag, page+1);
			list = JsonUtil.fromJsonList(result, Question.class);
		}
		return list;
	}
	
	/**
	 * 获取问题详情
	 * @param questionId
	 * @return
	 */
	public Question getQuestionDetail(String questionId) {
		String url = getBaseUri() + "questions/" + questionId;
		String result = doGet(url);
		// The raw reply is parsed directly, with no error check first.
		return JsonUtil.fromJson(result, Question.class);
	}

	/**
	 * 保存提问信息
	 * @param question
	 * @return
	 */
	public String saveQuestion(Question question) {
		String url = getBaseUri() + "questions";
		return doPost(url, JsonUtil.toJson(question));
	}

	/**
	 * 删除问题信息
	 * @param questionId
	 * @return
	 */
	public String deleteQuestion(String questionId) {
		String url = getBaseUri() + "questions/" + questionId;
		// Returns the raw server reply to the caller.
		return doDelete(url);
	}
}
