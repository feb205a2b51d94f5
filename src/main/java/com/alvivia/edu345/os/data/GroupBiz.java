/*
 * Talks to the group service and mirrors its answers into the local group table behind
 * BaseColumns.GROUP_URI. Every server call goes through operationGroup, which wraps a session id,
 * an action name and a JSON parameter string into one JsonGroupSet POST. The public methods then
 * parse the reply as a BaseEntity and, on success, write to the cache through saveOrUpdateBatch,
 * saveOrUpdGroup, updateCache or delCacheByCondition. Results come back as strings: a group id, an
 * empty string, or text prefixed with "##" that carries a server or JSON error. Changes to grade
 * and offpush are written only to the cache, and getValues and makeObject map GroupModel to and
 * from rows keyed by group_id.
 */
package com.alvivia.edu345.os.data;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.alvivia.edu345.os.database.BaseColumns;
import com.alvivia.edu345.os.entity.BaseEntity;
import com.alvivia.edu345.os.entity.SessionEntity;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.entity.msg.GroupModel;
import com.alvivia.edu345.os.ui.receiver.PermanentReceiver;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.network.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupBiz extends BaseBiz<GroupModel> {
	
	public GroupBiz(Context context) {
		super(context, BaseColumns.GROUP_URI);
	}
	
	/**
	 * Sends createCustGroup with the user as item_id and item_name and returns the raw reply if it
	 * is already an error string. A negative result code becomes "##" plus the server text.
	 * Otherwise the first returned row's group_id is the result, and every returned row is cached.
	 */
	public String createServDocmentaryGroup(String userId, String userName) {
		String result = "";
		try {
			String sessionID = getSessionId();

			JSONObject jsonParamters = new JSONObject();
			jsonParamters.put("item_id", userId);
			jsonParamters.put("item_name", userName);

			result = operationGroup(sessionID, "createCustGroup",
					jsonParamters.toString());

			if (!StringHelper.isError(result)) {
				BaseEntity bMsg = JsonUtil.fromJson(result, BaseEntity.class);
				int resCode = bMsg.getResultCode();
				if (resCode < 0) {
					result = "##" + bMsg.getResultText();
				} else {
					List<ContentValues> cvList = JsonUtil.getList(bMsg.getResultText());
					if (cvList == null || cvList.isEmpty()) {
						result = "";
					} else {
						result = cvList.get(0).getAsString("group_id");
					}

					// Reached for null and empty lists as well as filled ones.
					saveOrUpdateBatch(cvList);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			result = "##" + e.getMessage();
		}
		return result;
	}
	
	/**
	 * Passes the caller's JSON straight to createGroupAndMembers, using the session stored in
	 * preferences. The reply is returned unparsed and nothing is cached here.
	 */
	public String createServGroup(String jsonParamters) {
		
		String sessionID = getSessionId();
		SessionEntity seEntity = PreferencesUtil.getSession(mContext);
		String result = operationGroup(seEntity.sessionID,
				"createGroupAndMembers", jsonParamters);

		return result;
	}
	
	/**
	 * Only result code 1 counts as success. A code of -1 re-registers with the message service
	 * before returning "##" text, and any other code is also returned as "##" text. On success the
	 * result is the first row's group_id, so rows [{group_id:"g7"}, ...] yield "g7", and all rows
	 * are cached.
	 */
	public String queryServGroupByUser(String userId) {

		String result = "";
		try {
			JSONObject jsonParamters = new JSONObject();
			jsonParamters.put("members_user", userId);

			String sessionID = getSessionId();

			result = operationGroup(sessionID, "queryGroupFromUser",
					jsonParamters.toString());

			if (!StringHelper.isError(result)) {
				BaseEntity bMsg = JsonUtil.fromJson(result, BaseEntity.class);
				int resCode = bMsg.getResultCode();
				if (resCode == -1) {
					UserEntity user = PreferencesUtil.getUserEntity(mContext);
					// Re-registers this client with the message server using the same session id.
					// Its outcome is not checked, and the error text is still returned.
					ChatCommonBiz.registerMsgSrv(HttpUtil.MSG_URL, sessionID,
							user.orgID, PermanentReceiver.MSG_CLIENT_ID);

					result = "##" + bMsg.getResultText();
				} else if (resCode == 1) {
					List<ContentValues> cvList = JsonUtil
							.getList((bMsg.getResultText()));
					if (cvList == null || cvList.isEmpty()) {
						result = "";
					} else {
						result = cvList.get(0).getAsString("group_id");
					}

					saveOrUpdateBatch(cvList);

				} else {
					result = "##" + bMsg.getResultText();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = "##" + e.getMessage();
		}
		return result;
	}

	/**
	 * Handles result codes the same way as queryServGroupByUser, but takes the session id and
	 * message URL from the stored user. Reply rows are reduced to the server columns, then merged
	 * by saveOrUpdGroup. The method returns the requested groupId when at least one row came back,
	 * and an empty string otherwise.
	 */
	public String queryServGroupById(String groupId) {

		String result = "";
		try {
			JSONObject jsonParamters = new JSONObject();
			jsonParamters.put("group_id", groupId);

			// Requires a stored user entity, because its sessionID field is read directly.
			UserEntity user = PreferencesUtil.getUserEntity(mContext);
			String sessionID = user.sessionID;

			result = operationGroup(sessionID, "queryGroup",
					jsonParamters.toString());

			if (!StringHelper.isError(result)) {
				BaseEntity bMsg = JsonUtil.fromJson(result, BaseEntity.class);
				int resCode = bMsg.getResultCode();
				if (resCode == -1) {

					ChatCommonBiz.registerMsgSrv(user.msgServiceUrl, sessionID,
							user.orgID, PermanentReceiver.MSG_CLIENT_ID);

					result = "##" + bMsg.getResultText();
				} else if (resCode == 1) {
					List<ContentValues> groups = JsonUtil.getDisposeResult(
							bMsg.getResultText(),
							BaseColumns.GroupColumns.serverColumns);

					int request_time = groups.size();

					// Called before the size check, so an empty list still reaches the batch apply
					// with no operations in it.
					saveOrUpdGroup(groups);

					if (request_time > 0) {
						result = groupId;
					} else {
						result = "";
					}

				} else {
					result = "##" + bMsg.getResultText();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = "##" + e.getMessage();
		}
		return result;
	}

	// Existing rows keep their local offpush and grade settings; new rows are bound to the current user.
	private void saveOrUpdGroup(List<ContentValues> groups) {
		try {
			ArrayList<ContentProviderOperation> operations = new ArrayList<>();
			String key = getKey();
			// Holds the key values of incoming rows that already exist in the cache; only those
			// rows take the update path below.
			HashMap<String, String> existKeys = queryPrimaryKeys(groups, null, null);

			UserEntity user = PreferencesUtil.getUserEntity(mContext);
			String userId;
			// With no stored user, rows are cached under an empty user code instead of failing.
			if (user == null) {
				userId = "";
			} else {
				userId = user.userID;
			}

			if (existKeys != null && !existKeys.isEmpty()) {
				// An update must match the current user's _cache_user_code as well as the group
				// id.
				String selection = key + " = ? AND _cache_user_code = ? ";
				for (ContentValues values : groups) {
					String itemId = values.getAsString(key);
					if (existKeys.containsKey(itemId)) {
						values.remove("group_offpush");
						values.remove("group_grade");
						String[] selectionArgs = new String[] { itemId, userId };
						operations.add(ContentProviderOperation
								.newUpdate(BaseColumns.GROUP_URI)
								.withSelection(selection, selectionArgs)
								.withValues(values).build());
						// Skips the insert below, so each incoming row yields exactly one
						// operation.
						continue;
					}
					values.put("_cache_user_code", userId);
					operations.add(ContentProviderOperation
							.newInsert(BaseColumns.GROUP_URI)
							.withValues(values).build());
				}
			} else {
				for (ContentValues values : groups) {
					values.put("_cache_user_code", userId);
					operations.add(ContentProviderOperation
							.newInsert(BaseColumns.GROUP_URI)
							.withValues(values).build());
				}
			}

			// Every insert and update goes to the provider in one applyBatch call. A
			// RemoteException or OperationApplicationException is only printed, so callers never
			// learn that caching failed.
			mContext.getContentResolver().applyBatch(
					"com.alvivia.edu345.os.provider", operations);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delegates with an empty id. Because queryServGroupById returns the id it was given on
	 * success, this returns an empty string both when groups were found and when none were, so
	 * only a "##" value signals a problem.
	 */
	public String queryServAllGroup() {
		return queryServGroupById("");
	}

	/**
	 * Asks queryMembers for a group's members with expand_dept set to 1. The reply is returned
	 * raw; nothing is parsed or cached.
	 */
	public String queryGroupMember(String groupId) {

		String result = "";

		try {
			String sessionID = getSessionId();

			JSONObject jsonParamters = new JSONObject();
			jsonParamters.put("members_groupid", groupId);

			jsonParamters.put("expand_dept", 1);


			result = operationGroup(sessionID, "queryMembers",
					jsonParamters.toString());

		} catch (JSONException e) {
			e.printStackTrace();
			result = "##" + e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			result = "##" + e.getMessage();
		}

		return result;
	}

	/**
	 * Removes a single member and, on success, also deletes the group's rows from the local cache.
	 */
	public String leaveGroup(String groupId, String membersId) {

		String result = deleteGroupMembers(groupId, new String[] { membersId },
				true);
		return result;
	}

	/**
	 * Removes the listed members but keeps the group's cached rows.
	 */
	public String deleteGroupMembers(String groupId, String[] membersId) {


		String result = deleteGroupMembers(groupId, membersId, false);
		return result;
	}

	/**
	 * Shared by leaveGroup and deleteGroupMembers, and a null or empty member array returns ""
	 * without any request. All members go in one deleteMember call as an array of
	 * {members_groupid, members_id} objects, so two ids give a two-element array. A non-negative
	 * code returns "", and only when isDelSelf is set are the cached rows for the group removed.
	 */
	private String deleteGroupMembers(String groupId, String[] membersId,
			boolean isDelSelf) {

		if (membersId == null || membersId.length == 0) {
			return "";
		}

		String result = "";

		try {
			String sessionID = getSessionId();

			JSONArray jsonParamtersList = new JSONArray();

			for (String memberId : membersId) {
				JSONObject jsonParamters = new JSONObject();
				jsonParamters.put("members_groupid", groupId);
				jsonParamters.put("members_id", memberId);

				jsonParamtersList.put(jsonParamters);
			}

			result = operationGroup(sessionID, "deleteMember",
					jsonParamtersList.toString());

			if (!StringHelper.isError(result)) {
				BaseEntity bMsg = JsonUtil.fromJson(result, BaseEntity.class);
				int resCode = bMsg.getResultCode();
				if (resCode < 0) {
					result = "##" + bMsg.getResultText();
				} else {

					if (isDelSelf) {
						String selection = "group_id = ? ";
						String[] selectionArgs = new String[] { groupId };
						delCacheByCondition(selection, selectionArgs);
					}


					result = "";
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			result = "##" + e.getMessage();
		}

		return result;
	}

	/**
	 * Sends modifyGroup with group_id and group_name. On a non-negative code the cached group_name
	 * is updated to match and "" is returned.
	 */
	public String modifyGroupName(String groupId, String groupName) {

		String result = "";
		try {
			String sessionID = getSessionId();

			JSONObject jsonParamters = new JSONObject();
			jsonParamters.put("group_id", groupId);
			jsonParamters.put("group_name", groupName);

			JSONObject jsonModel = new JSONObject();
			jsonModel.put("aog_group", jsonParamters.toString());

			result = operationGroup(sessionID, "modifyGroup",
					jsonParamters.toString());

			if (!StringHelper.isError(result)) {
				BaseEntity bMsg = JsonUtil.fromJson(result, BaseEntity.class);
				int resCode = bMsg.getResultCode();
				if (resCode < 0) {
					result = "##" + bMsg.getResultText();
				} else {

					ContentValues values = new ContentValues();
					values.put("group_name", groupName);

					String selection = "group_id = ? ";
					String[] selectionArgs = new String[] { groupId };

					updateCache(values, selection, selectionArgs);

					result = "";
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			result = "##" + e.getMessage();
		}

		return result;
	}

	/**
	 * Local-only change: writes group_grade into the cached row and always returns "" without
	 * contacting the server. saveOrUpdGroup keeps this value when later server data updates the
	 * row.
	 */
	public String modifyGroupGrade(String groupId, int groupGrade) {
		ContentValues values = new ContentValues();
		values.put("group_grade", groupGrade);

		String selection = "group_id = ? ";
		String[] selectionArgs = new String[] { groupId };

		updateCache(values, selection, selectionArgs);

		return "";
	}

	/**
	 * Follows the same flow as modifyGroupName, but for group_photo.
	 */
	public String modifyGroupHead(String groupId, String groupPhoto) {

		String result = "";
		try {
			String sessionID = getSessionId();

			JSONObject jsonParamters = new JSONObject();
			jsonParamters.put("group_id", groupId);
			jsonParamters.put("group_photo", groupPhoto);

			JSONObject jsonModel = new JSONObject();
			jsonModel.put("aog_group", jsonParamters.toString());

			result = operationGroup(sessionID, "modifyGroup",
					jsonParamters.toString());

			if (!StringHelper.isError(result)) {
				BaseEntity bMsg = JsonUtil.fromJson(result, BaseEntity.class);
				int resCode = bMsg.getResultCode();
				if (resCode < 0) {
					result = "##" + bMsg.getResultText();
				} else {

					ContentValues values = new ContentValues();
					values.put("group_photo", groupPhoto);

					String selection = "group_id = ? ";
					String[] selectionArgs = new String[] { groupId };

					updateCache(values, selection, selectionArgs);

					result = "";
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			result = "##" + e.getMessage();
		}

		return result;
	}

	/**
	 * A local-only change like modifyGroupGrade. The value survives later server refreshes because
	 * saveOrUpdGroup drops group_offpush before updating existing rows.
	 */
	public String modifyGroupOffpush(String groupId, int groupOffpush) {

		ContentValues values = new ContentValues();
		values.put("group_offpush", groupOffpush);

		String selection = "group_id = ? ";
		String[] selectionArgs = new String[] { groupId };

		updateCache(values, selection, selectionArgs);

		return "";
	}

	/**
	 * Forwards caller-built JSON to addMember and returns the raw reply without touching the
	 * cache.
	 */
	public String addGroupMembers(String jsonParamters) {
		String sessionID = getSessionId();


		return operationGroup(sessionID, "addMember", jsonParamters);
	}

	/**
	 * Forwards caller-built JSON to modifyMember and returns the raw reply without touching the
	 * cache.
	 */
	public String modifyGroupMembers(String jsonParamters) {

		String sessionID = getSessionId();


		return operationGroup(sessionID, "modifyMember", jsonParamters);
	}

	/**
	 * Builds the JsonGroupSet body {sessionID, action, jsonParamters}, passes the parameter string
	 * through StringHelper.stressCode, and posts it to getMessageUrl(). Any exception becomes "##"
	 * plus its message, so callers get a string instead of an exception.
	 */
	private String operationGroup(String sessionID, String action,
			String jsonParamters) {

		String result = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("sessionID", sessionID);
			jsonObject.put("action", action);
			jsonObject.put("jsonParamters",
					StringHelper.stressCode(jsonParamters));

			result = doPost(getMessageUrl(), "JsonGroupSet", jsonObject);

		} catch (JSONException e) {
			e.printStackTrace();
			result = "##" + e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			result = "##" + e.getMessage();
		}
		return result;
	}

	/**
	 * Reads cached groups whose group_type is neither 5 nor 7 and whose group_memberscount is not
	 * 2. The two types are bound as selection arguments.
	 */
	public Cursor queryAllGroup() {

		StringBuffer selectItem = new StringBuffer();
		selectItem.append("group_type")
				.append(" NOT IN (?, ?) ");

		selectItem
				.append(" AND ")
				.append("group_memberscount")
				.append(" <> 2 ");

		String[] selectionArgs = new String[] { "5", "7" };

		return queryCacheCursor(BaseColumns.GroupColumns.allColumns,
				selectItem.toString(), selectionArgs, null);
	}
	
	/**
	 * Narrower than queryAllGroup: it keeps only group_type 1, with the same group_memberscount <>
	 * 2 filter.
	 */
	public Cursor queryNormalGroup() {

		StringBuffer selectItem = new StringBuffer();
		selectItem.append("group_type").append(" = ? ");

		selectItem
				.append(" AND ")
				.append("group_memberscount")
				.append(" <> 2 ");


		String[] selectionArgs = new String[] { "1" };

		return queryCacheCursor(BaseColumns.GroupColumns.allColumns,
				selectItem.toString(), selectionArgs, null);
	}

	public GroupModel queryGroupModel(String group_id) {
		String selections = "group_id = ? ";
		String[] selectionArgs = new String[] { group_id };

		return queryObject(BaseColumns.GroupColumns.allColumns, selections,
				selectionArgs);
	}

	/**
	 * Calls the base implementation and adds no behaviour of its own.
	 */
	@Override
	public int updateCache(ContentValues values, String selection,
			String[] selectionArgs) {
		return super.updateCache(values, selection, selectionArgs);
	}

	/**
	 * Mirror of makeObject, so a column added to one must be added to the other or it will not
	 * round-trip through the cache.
	 */
	@Override
	ContentValues getValues(GroupModel model) {
		ContentValues values = new ContentValues();
		values.put("group_id", model.group_id);
		values.put("group_name", model.group_name);
		values.put("group_anonymous", model.group_anonymous);
		values.put("group_city", model.group_city);
		values.put("group_communitytype", model.group_communitytype);
		values.put("group_memberscount", model.group_memberscount);
		values.put("group_firstdate", model.group_firstdate);
		values.put("group_flag", model.group_flag);
		values.put("group_grade", model.group_grade);
		values.put("group_lastcustomer", model.group_lastcustomer);
		values.put("group_lastdate", model.group_lastdate);
		values.put("group_limit", model.group_limit);
		values.put("group_local_img", model.group_local_img);
		values.put("group_microcommunity",
				model.group_microcommunity);
		values.put("group_offpush", model.group_offpush);
		values.put("group_org", model.group_org);
		values.put("group_own", model.group_own);
		values.put("group_photo", model.group_photo);
		values.put("group_project", model.group_project);
		values.put("group_public", model.group_public);
		values.put("group_qrcode", model.group_qrcode);
		values.put("group_alias", model.group_alias);
		values.put("group_sta", model.group_sta);
		values.put("group_thum_img", model.group_thum_img);
		values.put("group_type", model.group_type);
		values.put("group_isown", model.group_isown);

		return values;
	}

	/**
	 * Reads each column by name, so the cursor must carry all of them; the queries here use
	 * BaseColumns.GroupColumns.allColumns as the projection.
	 */
	@Override
	GroupModel makeObject(Cursor cursor) {
		GroupModel model = new GroupModel();
		model.group_id = cursor.getString(cursor
				.getColumnIndex("group_id"));
		model.group_name = cursor.getString(cursor
				.getColumnIndex("group_name"));
		model.group_anonymous = cursor.getString(cursor
				.getColumnIndex("group_anonymous"));
		model.group_city = cursor.getString(cursor
				.getColumnIndex("group_city"));
		model.group_communitytype = cursor.getString(cursor
				.getColumnIndex("group_communitytype"));
		model.group_memberscount = cursor.getInt(cursor
				.getColumnIndex("group_memberscount"));
		model.group_firstdate = cursor.getString(cursor
				.getColumnIndex("group_firstdate"));
		model.group_flag = cursor.getString(cursor
				.getColumnIndex("group_flag"));
		model.group_grade = cursor.getInt(cursor
				.getColumnIndex("group_grade"));
		model.group_lastcustomer = cursor.getString(cursor
				.getColumnIndex("group_lastcustomer"));
		model.group_lastdate = cursor.getString(cursor
				.getColumnIndex("group_lastdate"));
		model.group_limit = cursor.getString(cursor
				.getColumnIndex("group_limit"));
		model.group_local_img = cursor.getString(cursor
				.getColumnIndex("group_local_img"));
		model.group_microcommunity = cursor.getString(cursor
				.getColumnIndex("group_microcommunity"));
		model.group_offpush = cursor.getInt(cursor
				.getColumnIndex("group_offpush"));
		model.group_org = cursor.getString(cursor
				.getColumnIndex("group_org"));
		model.group_own = cursor.getString(cursor
				.getColumnIndex("group_own"));
		model.group_photo = cursor.getString(cursor
				.getColumnIndex("group_photo"));
		model.group_project = cursor.getString(cursor
				.getColumnIndex("group_project"));
		model.group_public = cursor.getInt(cursor
				.getColumnIndex("group_public"));
		model.group_qrcode = cursor.getString(cursor
				.getColumnIndex("group_qrcode"));
		model.group_sta = cursor.getInt(cursor
				.getColumnIndex("group_sta"));
		model.group_thum_img = cursor.getString(cursor
				.getColumnIndex("group_thum_img"));
		model.group_type = cursor.getInt(cursor
				.getColumnIndex("group_type"));
		model.group_alias = cursor.getString(cursor
				.getColumnIndex("group_alias"));
		model.group_isown = cursor.getInt(cursor
				.getColumnIndex("group_isown"));

		return model;
	}

	/**
	 * Supplies group_id, the key that saveOrUpdGroup uses to match incoming rows against cached
	 * ones.
	 */
	@Override
	String getKey() {
		return "group_id";
	}
}
