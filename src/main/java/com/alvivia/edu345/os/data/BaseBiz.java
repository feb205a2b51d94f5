/*
 * Base for data-access classes that cache rows of type T in a content provider at one URI and also
 * talk to a remote server over HTTP. Subclasses supply the row-to-object mapping, the
 * object-to-values mapping and the key column, and the methods here build batch inserts, updates,
 * deletes and queries on top of those. Most reads and writes scope rows to the signed-in user by
 * storing and matching the _cache_user_code column, using an empty string when no user is stored.
 * Reads built on the two-argument queryCacheCursor, updateIgnoreUser, updateBatch, deleteBatch,
 * deleteAndSave and delAllCache do not add that filter. Batch writes go through applyBatch on one
 * provider authority, several of them synchronized on the URI. The network side resolves server
 * URLs from the stored user, attaches the session id and watches responses for a logged-out code.
 */
package com.alvivia.edu345.os.data;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.database.BaseColumns;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.BaseEntity;
import com.alvivia.edu345.os.entity.SessionEntity;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.file.FileUtils;
import com.alvivia.edu345.os.util.file.FormFile;
import com.alvivia.edu345.os.util.network.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseBiz<T> {
	public static final int PAGE_SIZE = 20;
	public static final int STATUS0 = 0;
	public static final String ERROR = "##";
	/**
	 * Largest number of ids querySingleColumnMap puts in one IN list before it splits the lookup
	 * into chunks.
	 */
	public static final int MAX_COUNT = 100;

	/**
	 * Used for preferences, resources, broadcasts and the content resolver.
	 */
	Context mContext;
	/**
	 * Content URI for all default reads and writes. The synchronized batch methods also lock on
	 * this instance, so they serialize only with callers that hold the same Uri object.
	 */
	private Uri mUri;

	public BaseBiz(Context context, Uri uri) {
		mContext = context;
		mUri = uri;
	}

	protected String getMessageUrl() {
		return getUrl(DataTypeEnum.NetWorkAddress.MSG_URL);
	}

	protected String getAttachUrl() {
		return getUrl(DataTypeEnum.NetWorkAddress.ATTACH_URL);
	}

	/**
	 * Starts from a fixed host string and replaces it only when a user is stored and the type is
	 * MSG_URL or ATTACH_URL. DATA_URL falls to the default branch, so getDataUrl and getRequestUrl
	 * return the fixed string even when a user is stored.
	 */
	public String getUrl(DataTypeEnum.NetWorkAddress type) {
		UserEntity entity = PreferencesUtil.getUserEntity(mContext);
		String url = "app.example:345";
		if (entity != null) {
			switch (type) {
			case MSG_URL:
				url = entity.msgServiceUrl;
				break;
			case ATTACH_URL:
				url = entity.uploadUrl;
				break;
			default:
				break;
			}
		}
		return url;
	}

	protected String getDataUrl() {
		return getUrl(DataTypeEnum.NetWorkAddress.DATA_URL);
	}

	protected String getRequestUrl() {
		return getUrl(DataTypeEnum.NetWorkAddress.DATA_URL);
	}

	public boolean CheckNetworkState() {
		return ActivityUtils.CheckNetworkState(mContext);
	}

	/**
	 * Sends files to the attachment server; the public overload below does the same against the
	 * data server.
	 */
	public String uploadMultFile(String itemId, Map<String, String> mHashMap) {
		return uploadDataMultFile(itemId, mHashMap, getAttachUrl());
	}

	public String uploadDataMultFile(String itemId, Map<String, String> mHashMap) {
		return uploadDataMultFile(itemId, mHashMap, getDataUrl());
	}

	/**
	 * Returns null without any request when the map is null or empty. Each entry's key names the
	 * form field and its value is a local path, which becomes a single-file map keyed by the name
	 * FileUtils.getFileName gives, so each field carries exactly one file.
	 */
	private String uploadDataMultFile(String itemId,
			Map<String, String> mHashMap, String webSrv) {
		String uploadPath = null;
		if (mHashMap != null && !mHashMap.isEmpty()) {
			Map<String, Map<String, FormFile>> mapFiles = new HashMap<String, Map<String, FormFile>>();
			for (String mapKey : mHashMap.keySet()) {
				String filePath = mHashMap.get(mapKey);
				FormFile formFile = FileUtils.getFormFile(mContext, filePath);
				String fileName = FileUtils.getFileName(filePath);

				Map<String, FormFile> fileList = new HashMap<String, FormFile>();
				fileList.put(fileName, formFile);

				mapFiles.put(mapKey, fileList);
			}
			// The session id, item id and message server URL travel with the files to webSrv plus
			// /upload.aspx, and whatever HttpUtil.uploadMultFile returns is passed back unchanged.
			String sessionID = getSessionId();
			String uploadUrl = webSrv + "/upload.aspx";
			String msgUrl = getMessageUrl();
			uploadPath = HttpUtil.uploadMultFile(mContext, uploadUrl,
					sessionID, itemId, msgUrl, mapFiles);
		}
		return uploadPath;
	}

	/**
	 * Upserts rows for the current user in one batch. With no key column every row is inserted;
	 * otherwise rows whose key already exists for this user are updated and the rest are inserted.
	 * The list is cleared in finally, so it is empty afterwards even when the batch throws.
	 */
	protected void saveOrUpdateBatch(List<ContentValues> objectList) {
		if (objectList != null && objectList.size() > 0) {
			synchronized (mUri) {
				try {
					UserEntity info = PreferencesUtil.getUserEntity(mContext);
					// An absent user gives the empty string, so rows written while signed out all
					// share that tag.
					String userCode = info == null ? "" : info.userID;
					ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

					String key = getKey();
					if (StringHelper.isEmpty(key)) {
						for (ContentValues value : objectList) {
							value.put("_cache_user_code", userCode);
							ops.add(ContentProviderOperation.newInsert(mUri)
									.withValues(value).build());
						}

					} else {
						// queryPrimaryKeys reads through the user-filtered queryCursor, so only
						// keys already stored for this user count as existing. For example, values
						// with ids 1, 2 and 3 where only 2 is stored give one update and two
						// inserts.
						HashMap<String, String> existMap = queryPrimaryKeys(
								objectList, null, null);
						if (existMap != null && !existMap.isEmpty()) {
							// The update matches both key and user tag, so another user's row with
							// the same id is left alone.
							String strSeletion = key + " = ? AND _cache_user_code = ? ";
							for (ContentValues value : objectList) {
								String id = value.getAsString(key);
								// The tag is put into each value before its operation is built, so
								// updates and inserts both carry it.
								value.put("_cache_user_code", userCode);
								if (existMap.containsKey(id)) {
									String[] strSeletionArgs = { id, userCode };
									ops.add(ContentProviderOperation
											.newUpdate(mUri)
											.withSelection(strSeletion,
													strSeletionArgs)
											.withValues(value).build());
								} else {
									ops.add(ContentProviderOperation
											.newInsert(mUri).withValues(value)
											.build());
								}
							}
						} else {
							for (ContentValues value : objectList) {
								value.put("_cache_user_code", userCode);
								ops.add(ContentProviderOperation.newInsert(mUri)
										.withValues(value).build());
							}
						}
					}
					// RemoteException and OperationApplicationException are only printed, so
					// callers get no signal that the batch failed.
					mContext.getContentResolver().applyBatch(
							"com.alvivia.edu345.os.provider", ops);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (OperationApplicationException e) {
					e.printStackTrace();
				} finally {
					objectList.clear();
				}
			}
		}
	}

	/**
	 * Updates each row by its key value alone, without the user tag, in one batch, and clears the
	 * list afterwards.
	 */
	protected void updateBatch(List<ContentValues> objectList) {
		if (objectList == null) {
			if (objectList != null && !objectList.isEmpty()) {
				objectList.clear();
			}
			return;
		}

		try {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			String key = getKey();
			// With n values this builds n update operations that share this selection, each bound
			// to its own id.
			String strSeletion = key + " = ? ";
			for (ContentValues value : objectList) {
				String id = value.getAsString(key);
				String[] strSeletionArgs = { id };
				ops.add(ContentProviderOperation.newUpdate(mUri)
						.withSelection(strSeletion, strSeletionArgs)
						.withValues(value).build());
			}
			mContext.getContentResolver()
					.applyBatch("com.alvivia.edu345.os.provider", ops);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (objectList != null && !objectList.isEmpty()) {
				objectList.clear();
			}
		}
	}

	/**
	 * Builds one T from the cursor's current row; the query methods call it once per row after
	 * positioning the cursor.
	 */
	abstract T makeObject(Cursor cursor);

	/**
	 * Maps an object to the values that saveCache inserts.
	 */
	abstract ContentValues getValues(T object);

	/**
	 * Column name used to match rows. An empty key makes saveOrUpdateBatch insert every row and
	 * queryPrimaryKeys return null.
	 */
	abstract String getKey();

	/**
	 * Replaces the content at mUri with the given rows in one batch.
	 */
	protected void clearAndSave(List<ContentValues> objectList) {
		if (objectList == null || objectList.size() <= 0) {
			return;
		}

		synchronized (mUri) {
			try {
				UserEntity info = PreferencesUtil.getUserEntity(mContext);
				String userCode = info == null ? "" : info.userID;
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

				// The delete has no selection, so it is not limited to the current user's rows,
				// and it comes first in the list, so applyBatch runs it before the inserts.
				ops.add(ContentProviderOperation.newDelete(mUri).build());
				for (ContentValues value : objectList) {
					value.put("_cache_user_code", userCode);
					ops.add(ContentProviderOperation.newInsert(mUri)
							.withValues(value).build());
				}
				mContext.getContentResolver().applyBatch(
						"com.alvivia.edu345.os.provider", ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			} finally {
				// Clearing in finally empties the caller's list whatever the outcome.
				objectList.clear();
			}
		}
	}

	/**
	 * Inserts every row tagged with the current user and, unlike saveOrUpdateBatch, performs no
	 * existence check.
	 */
	protected void saveBatch(List<ContentValues> objectList) {
		if (objectList == null || objectList.size() <= 0) {
			return;
		}

		synchronized (mUri) {
			try {
				UserEntity info = PreferencesUtil.getUserEntity(mContext);
				String userCode = info == null ? "" : info.userID;
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
				for (ContentValues value : objectList) {
					value.put("_cache_user_code", userCode);
					ops.add(ContentProviderOperation.newInsert(mUri)
							.withValues(value).build());
				}

				mContext.getContentResolver().applyBatch(
						"com.alvivia.edu345.os.provider", ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			} finally {
				objectList.clear();
			}
		}
	}

	public int saveCache(T object) {
		return saveCache(mUri, object);
	}

	public int saveCache(ContentValues values) {
		return saveCache(mUri, values);
	}

	private int saveCache(Uri uri, ContentValues value) {
		UserEntity info = PreferencesUtil.getUserEntity(mContext);
		String userCode = info == null ? "" : info.userID;
		value.put("_cache_user_code", userCode);

		Uri mCacheUri = mContext.getContentResolver().insert(uri, value);
		String id = mCacheUri.getPathSegments().get(1);

		return StringHelper.CastToInt(id);
	}

	/**
	 * Converts through the subclass getValues before inserting.
	 */
	private int saveCache(Uri uri, T object) {
		ContentValues value = getValues(object);
		return saveCache(uri, value);
	}

	protected int updateCache(ContentValues values, String whereClause,
			String[] whereArgs) {
		return updateCache(mUri, values, whereClause, whereArgs);
	}

	/**
	 * Unlike delCacheByConditionUri, the clause is not checked for empty, so the selection always
	 * reads whereClause AND _cache_user_code = ?, and the user id must fill the last placeholder.
	 */
	protected int updateCache(String whereClause, String[] whereArgs) {
		UserEntity info = PreferencesUtil.getUserEntity(mContext);
		String strSeletion = whereClause + " AND _cache_user_code = ? ";
		String[] strSeletionArgs = StringHelper.arrayInsertValue(whereArgs,
				info == null ? "" : info.userID);
		return mContext.getContentResolver().update(mUri, null, strSeletion,
				strSeletionArgs);
	}

	/**
	 * Same update without the user filter, so rows with any user tag can match.
	 */
	protected int updateIgnoreUser(String whereClause, String[] whereArgs) {
		return mContext.getContentResolver().update(mUri, null, whereClause,
				whereArgs);
	}

	/**
	 * Writes and matches the current user tag. Because values gets the tag too, the update keeps
	 * each matched row under the same user.
	 */
	protected int updateCache(Uri uri, ContentValues values,
			String whereClause, String[] whereArgs) {
		UserEntity info = PreferencesUtil.getUserEntity(mContext);
		values.put("_cache_user_code", info == null ? "" : info.userID);
		String strSeletion = whereClause + " AND _cache_user_code = ? ";
		String[] strSeletionArgs = StringHelper.arrayInsertValue(whereArgs,
				info == null ? "" : info.userID);

		return mContext.getContentResolver().update(uri, values, strSeletion,
				strSeletionArgs);
	}

	/**
	 * With no clause the selection is the user filter alone, so this removes every row the current
	 * user owns at mUri.
	 */
	protected void delCache() {
		delCacheByCondition(null, null);
	}

	protected void delCacheByCondition(String whereClause, String[] whereArgs) {
		delCacheByConditionUri(mUri, whereClause, whereArgs);
	}

	protected void delCacheByConditionUri(Uri uri, String whereClause,
			String[] whereArgs) {
		UserEntity info = PreferencesUtil.getUserEntity(mContext);
		// An empty clause gives just the user condition; otherwise the condition is appended with
		// AND. Either way the user id has to end up as the final argument.
		String strSeletion = StringHelper.isEmpty(whereClause) ? "_cache_user_code = ? "
				: whereClause + " AND _cache_user_code = ? ";
		String[] strSeletionArgs = StringHelper.arrayInsertValue(whereArgs,
				info == null ? "" : info.userID);
		mContext.getContentResolver().delete(uri, strSeletion, strSeletionArgs);
	}

	/**
	 * Collects the key value of every row and asks which of them are already stored for the
	 * current user. Returns null when the list or key is empty, and null or an empty map when
	 * nothing matches.
	 */
	protected HashMap<String, String> queryPrimaryKeys(
			List<ContentValues> objectList, String whereClause,
			String[] whereArgs) {
		HashMap<String, String> existMap = null;
		if (objectList != null && !objectList.isEmpty()) {
			String key = getKey();
			if (!StringHelper.isEmpty(key)) {
				List<String> listKeys = new ArrayList<String>();
				for (ContentValues value : objectList) {
					String id = value.getAsString(key);
					listKeys.add(id);
				}
				existMap = querySingleColumnMap(
						listKeys.toArray(new String[0]), key, whereClause,
						whereArgs);
			}
		}
		return existMap;
	}

	/**
	 * Returns a set-like map whose keys and values are both the matching id. Up to MAX_COUNT ids
	 * go in one IN query; more are split into chunks whose partial results are merged.
	 */
	protected HashMap<String, String> querySingleColumnMap(
			String[] primaryIds, String key, String whereClause,
			String[] whereArgs) {
		HashMap<String, String> existMap = null;
		if (StringHelper.isEmpty(primaryIds)) {
			return existMap;
		}

		// The caller's clause, if any, comes before the IN list, matching the order in which
		// appendArgs places the arguments.
		String strSeletion = StringHelper.isEmpty(whereClause) ? ""
				: whereClause + " AND ";
		int size = primaryIds.length;
		if (size <= MAX_COUNT) {
			strSeletion += key + " IN (" + makePlaceholders(size) + ") ";
			existMap = querySingleColumnMap(key, strSeletion,
					appendArgs(whereArgs, primaryIds));
		} else {
			existMap = new HashMap<String, String>();
			List<String> sameIds = null;

			// Query the ids in chunks so the IN clause stays bounded
			for (int i = 0; i < size; i++) {
				if (i == 0) {
					sameIds = new ArrayList<String>();
				}
				sameIds.add(primaryIds[i]);

				// A chunk is flushed at index 100, 200 and so on, and at the last index. For 250
				// ids the first query carries ids 0 to 100, which is 101 ids, the second carries
				// 101 to 200 and the third 201 to 249, so every id is queried once.
				if ((i >= MAX_COUNT && i % MAX_COUNT == 0) || i == (size - 1)) {
					String single = strSeletion + key + " IN ("
							+ makePlaceholders(sameIds.size()) + ") ";
					String[] singleArgs = appendArgs(whereArgs,
							sameIds.toArray(new String[0]));
					// The args were copied into an array above, so clearing the list does not
					// change the query.
					sameIds.clear();

					HashMap<String, String> mapItems = querySingleColumnMap(
							key, single, singleArgs);
					if (mapItems != null) {
						existMap.putAll(mapItems);
					}
				}
				if (i >= MAX_COUNT && i % MAX_COUNT == 0) {
					sameIds = new ArrayList<String>();
				}
			}
		}

		return existMap;
	}

	/**
	 * Builds count question marks separated by commas: 3 gives ?,?,? and 0 gives an empty string.
	 */
	private static String makePlaceholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append('?');
		}
		return sb.toString();
	}

	/**
	 * Concatenates the where args with the ids, so [a] and [1, 2] give [a, 1, 2]. A null first
	 * array contributes nothing, and String.valueOf turns a null id into the text null.
	 */
	private static String[] appendArgs(String[] first, String[] second) {
		int firstLen = first == null ? 0 : first.length;
		String[] result = new String[firstLen + second.length];
		for (int i = 0; i < firstLen; i++) {
			result[i] = first[i];
		}
		for (int i = 0; i < second.length; i++) {
			result[firstLen + i] = String.valueOf(second[i]);
		}
		return result;
	}

	/**
	 * Reads one column through the user-filtered queryCursor and returns its distinct values as
	 * keys. Null when the cursor is null, has no rows or a read throws, because the map is
	 * assigned only after the loop finishes.
	 */
	protected HashMap<String, String> querySingleColumnMap(String key,
			String whereClause, String[] whereArgs) {
		HashMap<String, String> existMap = null;
		Cursor mCursor = queryCursor(mUri, new String[] { key }, whereClause,
				whereArgs, null);
		if (mCursor != null) {
			try {
				if (mCursor.moveToFirst()) {
					HashMap<String, String> cacheMap = new HashMap<String, String>();
					do {
						String id = mCursor
								.getString(mCursor.getColumnIndex(key));
						cacheMap.put(id, id);
					} while (mCursor.moveToNext());
					mCursor.close();
					existMap = cacheMap;
				} else {
					mCursor.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				if (!mCursor.isClosed()) {
					mCursor.close();
				}
			}
		}
		return existMap;
	}

	protected String[] queryColumnValues(String[] columns, String whereClause,
			String[] whereArgs) {
		return queryColumnValues(mUri, columns, whereClause, whereArgs);
	}

	/**
	 * Returns the first row's values in the order of columns and ignores later rows. Null when no
	 * row matches, the cursor is null or a read throws.
	 */
	protected String[] queryColumnValues(Uri uri, String[] columns,
			String whereClause, String[] whereArgs) {
		Cursor mCursor = null;
		String[] values = null;
		try {
			mCursor = queryCursor(uri, columns, whereClause, whereArgs, null);
			if (mCursor == null) {
				return values;
			}
			if (mCursor.moveToFirst()) {
				int size = columns.length;
				values = new String[size];
				for (int i = 0; i < values.length; i++) {
					values[i] = mCursor.getString(mCursor
							.getColumnIndex(columns[i]));
				}
				mCursor.close();
			} else {
				mCursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
			values = null;
		}
		return values;
	}

	protected HashMap<String, String> querySingleColumnsMap(String[] columns,
			String whereClause, String[] whereArgs) {
		return querySingleColumnsMap(mUri, columns, whereClause, whereArgs);
	}

	/**
	 * Every row writes into the same map under the column names, so with several rows the map ends
	 * up holding the last row's values. Null when there are no rows.
	 */
	protected HashMap<String, String> querySingleColumnsMap(Uri uri,
			String[] columns, String whereClause, String[] whereArgs) {
		HashMap<String, String> map = null;
		Cursor mCursor = queryCursor(uri, columns, whereClause, whereArgs, null);
		if (mCursor != null) {
			try {
				if (mCursor.moveToFirst()) {
					HashMap<String, String> rowMap = new HashMap<String, String>();
					do {
						for (String key : columns) {
							rowMap.put(
									key,
									mCursor.getString(mCursor
											.getColumnIndex(key)));
						}
					} while (mCursor.moveToNext());
					mCursor.close();
					map = rowMap;
				} else {
					mCursor.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				if (mCursor != null && !mCursor.isClosed()) {
					mCursor.close();
				}
			}
		}
		return map;
	}

	/**
	 * For each row, the valueColumn value becomes the map key and the keyColumn value the map
	 * value, so rows sharing a valueColumn value keep the last one. Null for a null cursor, no
	 * rows or a read failure.
	 */
	protected Map<String, String> queryValuesForMap(Uri uri,
			String valueColumn, String keyColumn, String whereClause,
			String[] whereArgs) {
		String[] columns = { valueColumn, keyColumn };
		Map<String, String> map = null;
		Cursor mCursor = queryCursor(uri, columns, whereClause, whereArgs, null);
		if (mCursor != null) {
			try {
				map = new HashMap<String, String>();
				if (mCursor.moveToFirst()) {
					do {
						String key = mCursor.getString(mCursor
								.getColumnIndex(valueColumn));
						String keyValue = mCursor.getString(mCursor
								.getColumnIndex(keyColumn));
						map.put(key, keyValue);
					} while (mCursor.moveToNext());
					mCursor.close();
				} else {
					mCursor.close();
					map = null;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				if (mCursor != null && !mCursor.isClosed()) {
					mCursor.close();
				}
				map = null;
			}
		}

		return map;
	}

	protected Map<String, String> queryValuesForMap(String valueColumn,
			String keyColumn, String whereClause, String[] whereArgs) {
		return queryValuesForMap(mUri, valueColumn, keyColumn, whereClause,
				whereArgs);
	}

	/*********************************************************
	 * Query all rows as a two-dimensional array of column values.
	 *********************************************************/
	protected String[][] queryColumnDoubleValues(Uri uri, String[] columns,
			String whereClause, String[] whereArgs) {
		// The result has one row per cursor row and one entry per column in columns order; 3 rows
		// for 2 columns give a 3 by 2 array. Null on no rows or failure.
		Cursor mCursor = queryCursor(uri, columns, whereClause, whereArgs, null);
		String[][] values = null;
		if (mCursor == null) {
			return values;
		}
		try {
			if (mCursor.moveToFirst()) {
				int itemCount = columns.length;
				values = new String[mCursor.getCount()][itemCount];
				int parentCount = 0;
				do {
					for (int k = 0; k < itemCount; k++) {
						String value = mCursor.getString(mCursor
								.getColumnIndex(columns[k]));
						values[parentCount][k] = value;
					}
					parentCount++;
				} while (mCursor.moveToNext());
				mCursor.close();
			} else {
				mCursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
			values = null;
		}
		return values;
	}

	protected String[][] queryColumnDoubleValues(String[] columns,
			String whereClause, String[] whereArgs) {
		return queryColumnDoubleValues(mUri, columns, whereClause, whereArgs);
	}

	/**
	 * Single-column form of queryColumnValues; null when nothing matches.
	 */
	protected String querySingleValue(String column, String whereClause,
			String[] whereArgs) {
		String[] values = queryColumnValues(mUri, new String[] { column },
				whereClause, whereArgs);
		if (values == null) {
			return null;
		}
		return values[0];
	}

	protected String querySingleValue(Uri uri, String column,
			String whereClause, String[] whereArgs) {
		String[] values = queryColumnValues(uri, new String[] { column },
				whereClause, whereArgs);
		if (values == null) {
			return null;
		}
		return values[0];
	}

	/**
	 * Empty or null columns route to the two-argument query, which reads all columns through
	 * queryCacheCursor and so has no user filter. Otherwise the user-filtered path is used with no
	 * sort.
	 */
	protected T queryObject(String[] columns, String whereClause,
			String[] whereArgs) {
		if (columns == null || columns.length == 0) {
			return queryObject(whereClause, whereArgs);
		}
		return queryObject(columns, whereClause, whereArgs, null);
	}

	/**
	 * Maps only the first matching row. The finally block closes the cursor on every path,
	 * including when makeObject throws, in which case null is returned.
	 */
	protected T queryObject(String whereClause, String[] whereArgs) {
		T object = null;
		Cursor mCursor = queryCacheCursor(whereClause, whereArgs);
		if (mCursor == null) {
			return object;
		}
		try {
			if (mCursor.moveToFirst()) {
				object = makeObject(mCursor);
				if (!mCursor.isClosed()) {
					mCursor.close();
				}
			} else {
				mCursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		return object;
	}

	/**
	 * Returns an empty list when nothing matches and null when the cursor is null or mapping a row
	 * throws, so callers must handle both.
	 */
	protected List<T> queryObjectList(String whereClause, String[] whereArgs) {
		List<T> objectList = null;
		Cursor mCursor = queryCacheCursor(whereClause, whereArgs);
		if (mCursor == null) {
			return objectList;
		}
		try {
			objectList = new ArrayList<T>();
			if (mCursor.moveToFirst()) {
				do {
					T object = makeObject(mCursor);
					objectList.add(object);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			objectList = null;
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		return objectList;
	}

	/**
	 * Same as above, but through the user-filtered queryCursor with a projection and sort order.
	 */
	protected List<T> queryObjectList(String[] columns, String whereClause,
			String[] whereArgs, String sortOrder) {
		List<T> objectList = null;
		Cursor mCursor = queryCursor(mUri, columns, whereClause, whereArgs,
				sortOrder);
		if (mCursor == null) {
			return objectList;
		}
		try {
			objectList = new ArrayList<T>();
			if (mCursor.moveToFirst()) {
				do {
					T object = makeObject(mCursor);
					objectList.add(object);
				} while (mCursor.moveToNext());
			}
			mCursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			objectList = null;
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		return objectList;
	}

	protected T queryObject(String[] columns, String whereClause,
			String[] whereArgs, String sortOrder) {
		T object = null;
		Cursor mCursor = queryCursor(mUri, columns, whereClause, whereArgs,
				sortOrder);
		if (mCursor == null) {
			return object;
		}
		try {
			if (mCursor.moveToFirst()) {
				object = makeObject(mCursor);
				if (!mCursor.isClosed()) {
					mCursor.close();
				}
			} else {
				mCursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		return object;
	}

	/**
	 * Takes the first row of the user-filtered query on the given URI.
	 */
	protected T queryObject(Uri uri, String[] columns) {
		T object = null;
		Cursor mCursor = queryCursor(uri, columns, null, null, null);
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				object = makeObject(mCursor);
				if (mCursor != null && !mCursor.isClosed()) {
					mCursor.close();
				}
			} else {
				mCursor.close();
			}
		}
		return object;
	}

	/**
	 * Adds the current user tag to every query: an empty clause becomes just the user condition,
	 * otherwise the condition is joined with AND. While signed out the empty string is matched, so
	 * only rows written with an empty tag are visible.
	 */
	private Cursor queryCursor(Uri uri, String[] columns, String whereClause,
			String[] whereArgs, String sortOrder) {
		UserEntity info = PreferencesUtil.getUserEntity(mContext);
		String strSeletion = StringHelper.isEmpty(whereClause) ? "_cache_user_code = ? "
				: whereClause + " AND _cache_user_code = ? ";
		String[] strSeletionArgs = StringHelper.arrayInsertValue(whereArgs,
				info == null || StringHelper.isEmpty(info.userID) ? "" : info.userID);
		return mContext.getContentResolver().query(uri, columns, strSeletion,
				strSeletionArgs, sortOrder);
	}

	/**
	 * Deletes every row on each URI in BaseColumns.uris regardless of user. The catch sits outside
	 * the loop, so the first failure skips the remaining URIs.
	 */
	protected void delAllCache() {
		try {
			for (Uri uri : BaseColumns.uris) {
				mContext.getContentResolver().delete(uri, null, null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void deleteBatch(String[] deleteKeys) {
		deleteBatch(deleteKeys, getKey());
	}

	/**
	 * Issues one delete per key in a single batch, matched on the column only, without the user
	 * tag. A null or empty array does nothing.
	 */
	protected void deleteBatch(String[] deleteKeys, String columnsKey) {
		if (StringHelper.isEmpty(deleteKeys))
			return;

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (String id : deleteKeys) {
			String strSeletion = columnsKey + " = ? ";
			String[] strSeletionArgs = { id };
			ops.add(ContentProviderOperation.newDelete(mUri)
					.withSelection(strSeletion, strSeletionArgs).build());
		}
		try {
			mContext.getContentResolver()
					.applyBatch("com.alvivia.edu345.os.provider", ops);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the deletes before the inserts in one batch, so a key that is both deleted and re-saved
	 * ends up with the new row. Unlike the other save methods, the inserted values are not tagged
	 * with the user code and the list is not cleared.
	 */
	protected void deleteAndSave(String[] deleteKeys, String columnsKey,
			List<ContentValues> saveObjList) {
		synchronized (mUri) {
			try {
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

				// With nothing to delete or save, it returns inside the lock without calling the
				// provider.
				if (StringHelper.isEmpty(deleteKeys)
						&& (saveObjList == null || saveObjList.isEmpty())) {
					return;
				}

				if (!StringHelper.isEmpty(deleteKeys)) {
					for (String id : deleteKeys) {
						String strSeletion = columnsKey + " = ? ";
						String[] strSeletionArgs = { id };
						ops.add(ContentProviderOperation.newDelete(mUri)
								.withSelection(strSeletion, strSeletionArgs)
								.build());
					}
				}

				if (saveObjList != null && !saveObjList.isEmpty()) {
					for (ContentValues value : saveObjList) {
						ops.add(ContentProviderOperation.newInsert(mUri)
								.withValues(value).build());
					}
				}
				mContext.getContentResolver().applyBatch(
						"com.alvivia.edu345.os.provider", ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses the same user-filtered selection as queryCursor and exposes it to subclasses with a
	 * projection and sort order.
	 */
	protected Cursor queryCacheCursorUri(Uri uri, String[] columns,
			String whereClause, String[] whereArgs, String sortOrder) {
		UserEntity info = PreferencesUtil.getUserEntity(mContext);
		String strSeletion = StringHelper.isEmpty(whereClause) ? "_cache_user_code = ? "
				: whereClause + " AND _cache_user_code = ? ";
		String[] strSeletionArgs = StringHelper.arrayInsertValue(whereArgs,
				info == null || StringHelper.isEmpty(info.userID) ? "" : info.userID);
		return mContext.getContentResolver().query(uri, columns, strSeletion,
				strSeletionArgs, sortOrder);
	}

	protected Cursor queryCacheCursor(String[] columns, String whereClause,
			String[] whereArgs, String sortOrder) {
		return queryCacheCursorUri(mUri, columns, whereClause, whereArgs,
				sortOrder);
	}

	/**
	 * Queries all columns with the clause exactly as given and adds no user filter.
	 */
	protected Cursor queryCacheCursorUri(Uri uri, String whereClause,
			String[] whereArgs) {
		return mContext.getContentResolver().query(uri, null, whereClause,
				whereArgs, null);
	}

	protected Cursor queryCacheCursor(String whereClause, String[] whereArgs) {
		return queryCacheCursorUri(mUri, whereClause, whereArgs);
	}

	/**
	 * Reads the first column of the first row of the unfiltered query as an int. Returns 0 when
	 * the cursor is null, empty or the read throws.
	 */
	protected int queryCount(String whereClause, String[] whereArgs) {
		Cursor mCursor = queryCacheCursor(whereClause, whereArgs);
		int rows = 0;
		if (mCursor != null) {
			try {
				if (mCursor.moveToFirst()) {
					rows = mCursor.getInt(0);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (mCursor != null) {
					mCursor.close();
				}
			}
		}
		return rows;
	}

	protected boolean queryBoolean(String whereClause, String[] whereArgs) {
		return queryBooleanUri(mUri, whereClause, whereArgs);
	}

	/**
	 * True when any row of the current user matches.
	 */
	protected boolean queryBooleanUri(Uri uri, String whereClause,
			String[] whereArgs) {
		// Only _id is projected, since just the row count is needed.
		Cursor mCursor = queryCacheCursorUri(uri,
				new String[] { "_id" }, whereClause, whereArgs, null);
		boolean result = false;
		if (mCursor != null) {
			result = mCursor.getCount() > 0;
			mCursor.close();
		}
		return result;
	}

	protected int queryCount(String tabName) {
		String debug = " SELECT COUNT(_id) FROM " + tabName;
		UserEntity info = PreferencesUtil.getUserEntity(mContext);
		String userCode = info == null ? "" : info.userID;
		debug += " WHERE _cache_user_code = ? ";
		// Returns the first int of the first row, or 0 when the cursor is null or empty or reading
		// throws.
		Cursor mCursor = queryCacheCursor(debug, new String[] { userCode });
		int rows = 0;
		if (mCursor == null) {
			return 0;
		}
		try {
			if (mCursor.moveToFirst()) {
				rows = mCursor.getInt(0);
				mCursor.close();
			} else {
				mCursor.close();
			}
		} catch (Exception ex) {
		} finally {
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
		return rows;
	}

	/**
	 * True while the count is at most 9: 9 rows give true and 10 give false.
	 */
	protected boolean queryLoad(String tabName) {
		int rowNumber = queryCount(tabName);
		return rowNumber <= 9;
	}

	/**
	 * Empty string when no session is stored.
	 */
	protected String getSessionId() {
		String sessionId = "";
		SessionEntity session = PreferencesUtil.getSession(mContext);
		if (session != null) {
			sessionId = session.sessionID;
		}

		return sessionId;
	}

	/**
	 * A null JSON object returns null without a request; otherwise its text is posted.
	 */
	public String doPost(String webSrv, String method, JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		} else {
			String sJson = jsonObject.toString();
			return doPost(webSrv, method, sJson);
		}
	}

	/**
	 * Posts the body and returns the raw response whatever its result code. Only non-error,
	 * non-empty responses are parsed, and a parse failure is swallowed while the response is still
	 * returned.
	 */
	public String doPost(String webSrv, String method, String jsonObject) {
		if (jsonObject == null)
			return null;

		String sMsg = HttpUtil.doPost(webSrv, method, jsonObject);

		if (!StringHelper.isError(sMsg) && !StringHelper.isEmpty(sMsg)) {
			try {
				BaseEntity baseEntity = JsonUtil.fromJson(sMsg,
						BaseEntity.class);
				int code = baseEntity.getResultCode();
				// -100 means the session is gone; ask the app to log out
				if (code == -100) {
					// The broadcast carries the disconnect tip text in the _data extra under the
					// android.edu345.sys_loginout action, for whichever receiver handles sign-out.
					Intent intent = new Intent();
					String toastMessage = mContext.getResources().getString(
							R.string.tip_disconnect);
					intent.putExtra("_data", toastMessage);
					intent.setAction("android.edu345.sys_loginout");
					mContext.sendBroadcast(intent);
				}
			} catch (Exception ex) {

			}
		}
		return sMsg;
	}
}
