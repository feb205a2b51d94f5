/*
 * Serves mock data parsed from JSON files bundled with the app, read through AppJsonFileReader and
 * JsonUtil. It also builds the "mine" menu from string resources according to the user's role.
 * Every method re-reads and re-parses its file on each call; nothing is cached. Lookups scan the
 * parsed list in order and keep the first match. When nothing matches they return null, an empty
 * list, or a blank Question. The experience lookups build on getArticleExpertsData and
 * getArticleInfo.
 */
package com.alvivia.edu345.os.data;

import android.content.Context;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.Article;
import com.alvivia.edu345.os.entity.ArticleExperience;
import com.alvivia.edu345.os.entity.KpiScore;
import com.alvivia.edu345.os.entity.ManagerItem;
import com.alvivia.edu345.os.entity.Person;
import com.alvivia.edu345.os.entity.Question;
import com.alvivia.edu345.os.entity.RecordCountEntity;
import com.alvivia.edu345.os.entity.RecordEntity;
import com.alvivia.edu345.os.entity.Response;
import com.alvivia.edu345.os.entity.ScoreJudgeEntity;
import com.alvivia.edu345.os.entity.TestSubject;
import com.alvivia.edu345.os.util.AppJsonFileReader;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 模拟数据
 * 
 */
public class TestData {

	/**
	 * itemID.equals is called on each entry scanned before a match, so those entries need a
	 * non-null itemID. Returns null when no article matches.
	 */
	public static Article getArticleInfo(Context mContext, String artId) {
		List<Article> list = getArticleExpertsData(mContext);
		Article art = null;
		for (Article a : list) {
			if (a.itemID.equals(artId)) {
				art = a;
				break;
			}
		}
		return art;
	}

	/**
	 * 文章、点评
	 * 
	 * @param mContext
	 * @return
	 */
	public static List<Article> getArticleExpertsData(Context mContext) {
		// Parses the whole file again on every call. Callers that loop over it re-read the file
		// each time.
		String json = AppJsonFileReader.getJson(mContext, "article.json");
		List<Article> artList = JsonUtil.fromJsonList(json, Article.class);
		return artList;
	}

	/**
	 * 专家列表
	 * 
	 * @return
	 */
	public static List<Person> getExpertsData(Context context) {
		String json = AppJsonFileReader.getJson(context, "experts.json");
		List<Person> artList = JsonUtil.fromJsonList(json, Person.class);
		return artList;
	}

	/**
	 * 专家信息
	 * 
	 * @return
	 */
	public static Person getExpertsDetailData(Context context, String itemID) {
		List<Person> artList = getExpertsData(context);
		Person person = null;
		for (Person p : artList) {
			if (p.itemID.equals(itemID)) {
				person = p;
				break;
			}
		}
		return person;
	}

	/**
	 * 获取我的模块子项内容（跟据角色进行定制）
	 * 
	 * @param identify
	 * @return
	 */
	public static List<ManagerItem> getManagerItemData(Context mContext,
			String identify) {
		// Each number in ms picks one menu item, in that order. TEACHER gets 1 to 4, PARENT and
		// any unknown role get 0 to 4, and EXPERT gets only 3 and 4.
		List<ManagerItem> managerItemList = new ArrayList<ManagerItem>();
		int[] ms = null;
		if (DataTypeEnum.Identity.TEACHER.getName().equals(identify)) {
			ms = new int[] { 1, 2, 3, 4 }; // 发展记录、点评、安心体、文章
		} else if (DataTypeEnum.Identity.PARENT.getName().equals(identify)) {
			ms = new int[] { 0, 1, 2, 3, 4 }; // 评价、发展记录、点评、安心体、文章
		} else if (DataTypeEnum.Identity.EXPERT.getName().equals(identify)) {
			ms = new int[] { 3, 4}; // 安心体、文章
		} else 
			ms = new int[] { 0, 1, 2, 3, 4 }; // 其他
		
		ManagerItem mi = null;
		for (int m : ms) {
			switch (m) {
			case 0:
				mi = new ManagerItem("0", "evaluate", mContext.getString(R.string.parent_evalute), mContext.getString(R.string.evaluate_tip));
				break;
			case 1:
				mi = new ManagerItem("1", "develop_record", mContext.getString(R.string.develop_record), mContext.getString(R.string.develop_record_tip));
				break;
			case 2:
				mi = new ManagerItem("2", "month_evaluate", mContext.getString(R.string.month_evaluate), mContext.getString(R.string.month_evaluate_tip));
				break;
			case 3:
				mi = new ManagerItem("3", "help_to_reassure", mContext.getString(R.string.help_to_reassure), mContext.getString(R.string.help_to_reassure_tip));
				break;
			case 4:
				mi = new ManagerItem("4", "publish_article", mContext.getString(R.string.mine_article), mContext.getString(R.string.publish_article_tip));
				break;
			}
			// Each number used above matches a case, so mi is replaced before every add.
			managerItemList.add(mi);
		}
		return managerItemList;
	}

	/**
	 * 获取发展档案接口
	 */
	public static List<RecordCountEntity> getRecordCounts(Context mContext) {
		String json = AppJsonFileReader.getJson(mContext, "record_count.json");
		List<RecordCountEntity> list = JsonUtil.fromJsonList(json,
				RecordCountEntity.class);
		return list;
	}

	/**
	 * 获取成绩评判数据
	 */
	public static List<ScoreJudgeEntity> getScoreJudge(Context mContext) {
		String json = AppJsonFileReader.getJson(mContext, "scoreJudge.json");
		List<ScoreJudgeEntity> list = JsonUtil.fromJsonList(json,
				ScoreJudgeEntity.class);
		return list;
	}

	/**
	 * 获取分值评判数据
	 * 
	 * @param mContext
	 * @return
	 */
	public static List<KpiScore> getKpiScore(Context mContext) {
		String json = AppJsonFileReader.getJson(mContext, "score.json");
		List<KpiScore> list = JsonUtil.fromJsonList(json, KpiScore.class);
		return list;
	}

	/**
	 * 获取发展记录详情
	 * 
	 * @param mContext
	 * @return
	 */
	public static List<RecordEntity> getRecordList(Context mContext) {
		String json = AppJsonFileReader.getJson(mContext, "record.json");
		List<RecordEntity> list = JsonUtil.fromJsonList(json, RecordEntity.class);
		for (RecordEntity recordInfo : list) {
		    // The id and both dates are overwritten on each call, so the same record gets a new
		    // UUID and the current time every time the list is loaded.
		    recordInfo.itemID = StringHelper.getUUID();
		    recordInfo.itemFirstDate = DateUtils.getCurrentDateTime();
		    recordInfo.itemLastDate = DateUtils.getCurrentDateTime();
		}
		return list;
	}

	/**
	 * 获取经验列表（用户ID非空时只取该用户的经验）
	 */
	public static List<ArticleExperience> getArticleExperienceList(Context mContext, String userId) {
		List<ArticleExperience> expList = new ArrayList<ArticleExperience>();
		List<Article> artList = TestData.getArticleExpertsData(mContext);
		for (Article article : artList) {
			for (ArticleExperience ae : article.item_exps) {
				// An empty userId collects every experience from every article. Otherwise only
				// experiences whose itemOwn equals userId are kept.
				if (StringHelper.isEmpty(userId)) {
					expList.add(ae);
				} else {
					if (userId.equals(ae.itemOwn)) {
						expList.add(ae);
					}
				}
			}
		}
		return expList;
	}

	/**
	 * 根据文章ID获取经验列表
	 */
	public static List<ArticleExperience> getExperienceByArticleId(Context mContext, String articleId) {
		Article article = getArticleInfo(mContext, articleId);
		List<ArticleExperience> expList = new ArrayList<ArticleExperience>();
		// An unknown article id gives an empty list rather than null.
		if (article == null) {
			return expList;
		}
		for (ArticleExperience ae : article.item_exps) {
			expList.add(ae);
		}

		return expList;
	}

	/**
	 * 获取测试专题列表
	 */
	public static List<TestSubject> getTestSubjects(Context mContext) {

		String json = AppJsonFileReader.getJson(mContext, "testsubject.json");
		List<TestSubject> list = JsonUtil.fromJsonList(json, TestSubject.class);

		return list;

	}
	
	/**
	 * 由本地Json获取所有问题列表数据
	 */
	public static List<Question> getAllQuestionList(Context mContext) {
		
		String json = AppJsonFileReader.getJson(mContext, "questionlist.json");
		List<Question> questionList = JsonUtil.fromJsonList(json, Question.class);
		return questionList;
	}
	
	/**
	 * 由本地Json获取我的问题列表
	 */
	public static List<Question> getMineQuestionList(Context mContext, String userId) {
		
		// An empty userId is replaced by a fixed id, so a default user's questions are returned.
		if("".equals(userId))
			userId = "30080820101";
		String json = AppJsonFileReader.getJson(mContext, "questionlist.json");
		
		/* 全部问题列表 */
		List<Question> allQuestionList = JsonUtil.fromJsonList(json, Question.class);

		/* 我的问题列表 */
		List<Question> mQuestionList = new ArrayList<Question>();
		
		for(int i=0; i<allQuestionList.size(); i++){
			
			// itemOwn.equals is called on each question, so every entry needs an owner.
			if(allQuestionList.get(i).itemOwn.equals(userId)){
				mQuestionList.add(allQuestionList.get(i));
			}
		}
			
    	return mQuestionList;
	}
	
	/**
	 * 根据用户ID获取回答列表
	 */
	public static List<Response> getUserResponseList(Context mContext, String userId) {
		
		List<Response> mResponseList = new ArrayList<Response>();
		
		String json = AppJsonFileReader.getJson(mContext, "responselist.json");
		
		List<Response> allResponseList = JsonUtil.fromJsonList(json, Response.class);
		
		// A null or empty parse result gives an empty list. The same check appears in
		// getQuestionResponseList.
		if(allResponseList == null || allResponseList.size() == 0){
			return mResponseList;
		}
		
		for(int i=0; i<allResponseList.size(); i++){
			if(allResponseList.get(i).itemOwn.equals(userId))
				mResponseList.add(allResponseList.get(i));
		}
		
		return mResponseList;
		
	}

	/**
	 * 根据问题ID获取回答列表
	 */
	public static List<Response> getQuestionResponseList(Context mContext, String questionId) {
		
		List<Response> responseList = new ArrayList<Response>();
		
		String json = AppJsonFileReader.getJson(mContext, "responselist.json");
		
		List<Response> allResponseList = JsonUtil.fromJsonList(json, Response.class);
		
		if(allResponseList == null || allResponseList.size() == 0){
			return responseList;
		}
		
		// Responses are matched by the question id stored in itemQuestion.
		for(int i=0; i<allResponseList.size(); i++)
			if(allResponseList.get(i).itemQuestion.equals(questionId))
				responseList.add(allResponseList.get(i));
		
		return responseList;
		
	}

	/**
	 * 获取某个问题
	 */
	public static Question getQuestion(Context mContext, String questionId) {
		// Starts with a blank Question, so callers get a non-null object even when no id matches.
		Question mQuestion = new Question();
		String json = AppJsonFileReader.getJson(mContext, "questionlist.json");
		List<Question> allQuestionList = JsonUtil.fromJsonList(json,
				Question.class);
		for (Question question : allQuestionList) {
			if(question.itemID.equals(questionId)){
				mQuestion = question;
				break;
			}
		}
		return mQuestion;
	}
	
	/**
	 * 查询用户信息（先查学生，再查专家）
	 */
	public static Person queryUserInfo(Context mContext, String userId) {
		// Students are searched first, and experts only when no student matched. An id found in
		// both files resolves to the student.
		Person user = null;
		String json = AppJsonFileReader.getJson(mContext, "students.json");
		List<Person> students = JsonUtil.fromJsonList(json,
				Person.class);
		for (Person student : students) {
			if(student.itemID.equals(userId)){
				user = student;
				break;
			}
		}
		
		if (user == null) {
			String json2 = AppJsonFileReader.getJson(mContext, "experts.json");
			List<Person> experts = JsonUtil.fromJsonList(json2,
					Person.class);
			for (Person expert : experts) {
				if(expert.itemID.equals(userId)){
					user = expert;
					break;
				}
			}
		}

		return user;
	}

}
