/*
 * Keeps a local table of sensitive words in step with the server and checks text against it.
 * getSrvData asks UserBiz for the server's checksum and compares it with the one saved in
 * preferences under "_md5". It downloads and stores the word list only when the checksum is
 * missing, an error, or different. isConstains then counts the stored words that appear inside a
 * given string.
 */
package com.alvivia.edu345.os.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alvivia.edu345.os.database.BaseColumns;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class SensitiveBiz extends BaseBiz<Object> {

	public SensitiveBiz(Context context) {
		super(context, BaseColumns.SENSITIVE_URI);
	}
	
	/**
	 * 是否包含敏感词
	 * @param sources
	 * @return
	 */
	public boolean isConstains(String sources){
		
		// The usual LIKE is turned around: the input is the text searched, and each stored word
		// becomes the pattern '%word%'. So "a bad day" matches a row whose item_name is "bad". Any
		// % or _ inside a stored word also acts as a wildcard.
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT COUNT(_ID)")
		.append(" FROM ").append("tb_sensitive");
		sql.append(" WHERE ? LIKE '%' || ")
		.append("item_name")
		.append(" || '%'");
		
		String[] selectionArgs = { sources };
		int count = queryCount(sql.toString(), selectionArgs);
		return count > 0;
	}

	/**
	 * 获取敏感词信息
	 */
	public void getSrvData() {
		boolean isLoad = true;
		UserBiz userBiz = new UserBiz(mContext);
		// 先检查是否有新的需要同步
		String md5 = userBiz.getSensitiveMd5();
		// An error or empty checksum cannot prove the cache is current, so the list is downloaded
		// on every call until a usable checksum arrives.
		if (StringHelper.isError(md5) || StringHelper.isEmpty(md5))
			isLoad = true;
		else {
			String sMd5 = PreferencesUtil.getString(mContext, "_md5");
			if (md5.equals(sMd5))
				isLoad = false;
			else
				isLoad = true;
		}
		if (isLoad) {
			// 请求并保存
			String result = userBiz.getSensitiveWord();
			if (StringHelper.isError(result)) {
				return;
			}
			// The new checksum is saved only after a non-error response, so a failed request
			// leaves the old checksum and the next call tries again.
			PreferencesUtil.setString(mContext, "_md5", md5);
			String[] list = JsonUtil.fromJson(result, String[].class);
			// An empty array from the server empties the table instead of keeping stale words.
			if (StringHelper.isEmpty(list)) {
				delCache();
			} else {
				List<ContentValues> cvList = new ArrayList<ContentValues>();
				for (String str : list) {
					// Blank entries are skipped. Each kept word gets a fresh UUID as item_id, so a
					// word listed twice becomes two rows.
					if (StringHelper.isEmpty(str))
						continue;
					ContentValues values = new ContentValues();
					values.put("item_id", StringHelper.getUUID());
					values.put("item_name", str);
					cvList.add(values);
				}
				clearAndSave(cvList);
			}
		}
	}
	
	@Override
	String getKey() {
		// item_id is the column filled with a UUID for each word in getSrvData.
		return "item_id";
	}

	@Override
	ContentValues getValues(Object t) {
		return null;
	}

	@Override
	Object makeObject(Cursor cursor) {
		return null;
	}

}
