/*
 * Wraps the REST endpoints for portfolio records: counting a month's records, paging through a
 * user's records for a month, and creating, updating or deleting single records. URLs are built
 * from getBaseUri() plus a portfolios path, and dates are reduced to their yyyyMM form. Paging
 * state lives in preferences, one offset per userId argument, and advances after each successful
 * page read.
 */
package com.alvivia.edu345.os.data;

import android.content.Context;

import com.google.resting.component.RequestParams;
import com.alvivia.edu345.os.entity.PostRecordEntity;
import com.alvivia.edu345.os.entity.RecordCountEntity;
import com.alvivia.edu345.os.entity.RecordEntity;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.List;

public class GrownRecordBiz extends BasicBiz {
	
	public GrownRecordBiz(Context context) {
		super(context);
	}
	
	/**
	 * Appends the yyyyMM form of postDate to the count path and parses the reply as a list of
	 * counts.
	 */
	public List<RecordCountEntity> getGrownRecordCount(String postDate) {

		String requestUrl = getBaseUri() + "portfolios/count/";

		requestUrl += DateUtils.formatDate(postDate, "yyyyMM");

		String result = doGet(requestUrl);
		List<RecordCountEntity> entity = JsonUtil.fromJsonList(result,
				RecordCountEntity.class);
		return entity;
	}

	/**
	 * Falls back to the stored user's id when userId is empty, and to the current date-time when
	 * postDate is empty.
	 */
	public List<RecordEntity> getGrownRecord(String userId, String postDate,
			boolean isOnRefresh) {

		String requestUrl = getBaseUri() + "portfolios/";

		if (StringHelper.isEmpty(userId)) {
			UserEntity user = PreferencesUtil.getUserEntity(mContext);
			requestUrl += user.userID;
		} else {
			requestUrl += userId;
		}


		if (StringHelper.isEmpty(postDate)) {
			postDate = DateUtils.getCurrentDateTime();
		} 
		
		requestUrl += "/" + DateUtils.formatDate(postDate, "yyyyMM");

		// The offset key uses the userId argument, not the resolved id, so "42" gives
		// "42portfolios". A stored offset of 3 sends offset 3 and stores 4 on success, while a
		// refresh sends 0 and stores 1. On an error reply the method returns null and the offset
		// stays put.
		String idx = userId + "portfolios";

		int offset = PreferencesUtil.getInt(mContext, idx, 0);

		if (isOnRefresh) {
			offset = 0;
		}

		RequestParams params = getOffsetParams(offset);

		String result = doGet(requestUrl, params);

		if (StringHelper.isError(result)) {
			return null;
		} else {
			PreferencesUtil.setInt(mContext, idx, ++offset);
		}

		List<RecordEntity> entity = JsonUtil.fromJsonList(result,
				RecordEntity.class);
		return entity;
	}

	/**
	 * Returns the raw reply unparsed, as do updGrownRecord and deleteGrownRecord.
	 */
	public String saveGrownRecord(PostRecordEntity record) {

		String requestUrl = getBaseUri() + "portfolios";

		String result = doPost(requestUrl, JsonUtil.toJson(record));
		return result;

	}

	public String updGrownRecord(RecordEntity record) {

		String requestUrl = getBaseUri() + "portfolios";

		String result = doPut(requestUrl, JsonUtil.toJson(record));
		return result;

	}

	public String deleteGrownRecord(String portfolioId) {

		String requestUrl = getBaseUri() + "portfolios/" + portfolioId;

		String result = doDelete(requestUrl);
		return result;
	}

}
