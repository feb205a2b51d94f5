/*
 * Article operations against the base URI plus "articles", which is built once in the constructor.
 * The list call pages like the other data classes. Its offset key combines whether a user id was
 * given, the data type, and whether search text was given, so each filter combination keeps its
 * own position. Both private status helpers PUT to the collection URI with a small JSON body
 * carrying the article id and either a submission value or an open status taken from DataTypeEnum.
 */
package com.alvivia.edu345.os.data;

import android.content.Context;

import com.google.resting.component.RequestParams;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.Article;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleBiz extends BasicBiz{
	private static final String KEY_HEAD = "articles";

	/**
	 * Built once at construction, so it holds the session id that was stored at that moment.
	 */
	private String baseUri;
	
	public ArticleBiz(Context context) {
		super(context);
		baseUri = super.getBaseUri() + "articles";
	}
	
	/**
	 * 获取文章列表	
	 * @param userId
	 * @param dataType
	 * @param searchText
	 * @param isRefresh
	 * @return
	 */
	public List<Article> getArticleList(String userId,String dataType,String searchText,boolean isRefresh){
		String uri = baseUri;
		int isSearch = StringHelper.isEmpty(searchText) ? 0 : 1;
		int isUser = StringHelper.isEmpty(userId) ? 0 : 1;
		// Example: userId set, dataType "2" and no search text give 1, "2" and 0, so the key is
		// "articles120".
		String key = KEY_HEAD + isUser + dataType + isSearch;
		
		int offset = PreferencesUtil.getInt(mContext,key, 0);
		if(isRefresh){
			offset = 0;
		}
		RequestParams params = super.getOffsetParams(offset);

        // userID is added only when present, while search and type are added without any check.
        if(!StringHelper.isEmpty(userId)) {
            params.add("userID", userId);
        }

        params.add("search",searchText);
		params.add("type", dataType);
		
		String json = super.doGet(uri,params);
		
		List<Article> articleList = null;
		if(!StringHelper.isError(json)){
			PreferencesUtil.setInt(mContext,key,offset+1);
			articleList = JsonUtil.fromJsonList(json,Article.class);
		}
		
		return articleList;
	}
	
	/**
	 * 获取文章详情
	 * @param artId
	 * @return
	 */
	public Article getArticleDetail(String artId){
		String uri = baseUri + "/" + artId;
		String json = super.doGet(uri);
		// The handled text goes straight to the JSON parser, without the error check the list call
		// makes.
		return JsonUtil.fromJson(json, Article.class);
	}
	
	/**
	 * 保存文章
	 * @param article
	 * @return 返回json BaseEntity内容或string
	 */
	public String saveArticle(Article article){
		return super.doPost(baseUri,JsonUtil.toJson(article));
	}
	
	/**
	 * 更新文章
	 * @param article
	 * @return 返回json BaseEntity内容或string
	 */
	public String updArticle(Article article){
		String uri = baseUri;
		return super.doPut(uri,JsonUtil.toJson(article));
	}
	
	public String delArticle(String artId){
		String uri = baseUri + "/" + artId;
		return super.doDelete(uri);
	}
	
	/**
	 * 撤销投稿
	 * @param artId
	 * @return
	 */
	public String uodoArticle(String artId){
		// Undo, pass and refuse differ only in the submission value passed to setArticleSubmiss.
		return setArticleSubmiss(artId, DataTypeEnum.SubmissionStatus.UODO.getName());
	}
	
	/**
	 * 设置私密
	 * @param artId
	 * @return
	 */
	public String setSecret(String artId){
		return setArticleStatus(artId, DataTypeEnum.ArticleOpenStatus.CLOSE.getName());
	}
	
	/**
	 * 设置公开
	 * @param artId
	 * @return
	 */
	public String setPublic(String artId){
		return setArticleStatus(artId, DataTypeEnum.ArticleOpenStatus.OPEN.getName());
	}
	
	/**
	 * 通过管理人员审核使用
	 * @param artId
	 * @return
	 */
	public String setPast(String artId){
		return setArticleSubmiss(artId, DataTypeEnum.SubmissionStatus.PAST.getName());
	}
	
	/**
	 * 设置拒绝
	 * @param artId
	 * @return
	 */
	public String setRefuse(String artId){
		return setArticleSubmiss(artId,DataTypeEnum.SubmissionStatus.UNPAST.getName());
	}
	/**
	 * 设置文章的投稿状态
	 * @param artId
	 * @return
	 */
	private String setArticleSubmiss(String artId,String submiss){
		String uri = baseUri;
		JSONObject jsonObj = new JSONObject();
		// A JSONException from put is swallowed and the PUT is still sent with whatever fields
		// were added.
		try {
			jsonObj.put("itemID",artId);
			jsonObj.put("itemPublic",submiss);
		} catch (JSONException e) {
		}
		return super.doPut(uri, jsonObj.toString());
	}
	
	/**
	 * 设置文章的状态
	 * @param artId
	 */
	private String setArticleStatus(String artId,String status){
		String uri = baseUri;
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("itemID",artId);
			// Open status is sent under itemSta, while submission status goes under itemPublic.
			jsonObj.put("itemSta",status);
		} catch (JSONException e) {
		}
		return super.doPut(uri, jsonObj.toString());
	}
}
