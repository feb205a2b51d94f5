/*
 * Reads and saves user KPI scores through REST endpoints under users/. Month path segments use the
 * yyyyMM form, and bodies and replies are converted with JsonUtil.
 */
package com.alvivia.edu345.os.data;

import android.content.Context;

import com.alvivia.edu345.os.entity.KpiEntity;
import com.alvivia.edu345.os.entity.KpiScore;
import com.alvivia.edu345.os.entity.ScoreJudgeEntity;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.JsonUtil;

import java.util.List;

public class ScoreBiz extends BasicBiz {

	public ScoreBiz(Context context) {
		super(context);
	}

	/**
	 * 获取评价分数列表
	 * @param monthDate	评价月份
	 * @return
	 */
	public List<ScoreJudgeEntity> getScoreList(String monthDate) {
		// Only year and month reach the URL, so any date in the same month requests the same list.
		String url = getBaseUri() + "users/scores/" + DateUtils.formatDate(monthDate, "yyyyMM");
		String result = doGet(url);
		return JsonUtil.fromJsonList(result, ScoreJudgeEntity.class);
	}
	
	/**
	 * 获取评价分数列表
	 * @param date	评价日期
	 * @param stuId	学员ID
	 * @return
	 */
	public List<KpiScore> getKpiScore(String date, String stuId) {
		// Scores for one student id in the month of the given date.
		String url = getBaseUri() + "users/" + stuId + "/scores/" + DateUtils.formatDate(date, "yyyyMM");
		String result = doGet(url);
		return JsonUtil.fromJsonList(result, KpiScore.class);
	}
	
	/**
	 * 保存评分信息
	 * @param kpiScore
	 * @return
	 */
	public String saveKpiScore(KpiScore kpiScore) {
		// itemRoot supplies the user segment of the path, and the whole score object is posted as
		// JSON.
		String url = getBaseUri() + "users/" + kpiScore.itemRoot + "/scores";
		return doPost(url, JsonUtil.toJson(kpiScore));
	}
	
	/**
	 * 获取考核表内容
	 * @return
	 */
	public List<KpiEntity> getKpiEntity() {
		String url = getBaseUri() + "users/scores/detail";
		String result = doGet(url);
		return JsonUtil.fromJsonList(result, KpiEntity.class);
	}
}
