/*
 * Keeps a local cache of chat messages and exchanges messages with a message server. getValues,
 * makeObject and getModel map a ChatModel to and from ContentValues and cursor rows of the chat
 * table. Posting methods send the stored session id with JSON to the message URL. Most reply
 * failures come back as a string starting with "##". Most local queries keep only rows whose
 * _cache_user_code equals the logged-in user's id. A per-user preference pair [sender id, message
 * stamp] links the calls: queryServMsg and queryMsgNearStamp both read and rewrite it, and
 * queryStampCount reads it.
 */
package com.alvivia.edu345.os.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alvivia.edu345.os.database.BaseColumns;
import com.alvivia.edu345.os.entity.BaseEntity;
import com.alvivia.edu345.os.entity.SessionEntity;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.entity.msg.ChatModel;
import com.alvivia.edu345.os.entity.msg.VoiceBody;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgBiz extends BaseBiz<ChatModel> {

	public MsgBiz(Context ctx) {
		// Binds the inherited cache operations to the chat content URI, so they act on chat rows.
		super(ctx, BaseColumns.CHAT_URI);
	}

	@Override
    String getKey() {
	    // Tells the base class that message_id, not _id, is the key column for chat rows.
	    return "message_id";
    }
	
	@Override
    ContentValues getValues(ChatModel obj) {
	    // Column names here must match makeObject and getModel. localPath is stored under
	    // msg_local_path, the one column whose name differs from its field.
	    ContentValues cv = new ContentValues();
		cv.put("message_id", obj.message_id);
		cv.put("message_body", obj.message_body);
		cv.put("message_ext", obj.message_ext);
		cv.put("message_firstdate", obj.message_firstdate);
		cv.put("message_from", obj.message_from);
		cv.put("message_fromname", obj.message_fromname);
		cv.put("message_fromorg", obj.message_fromorg);
		cv.put("message_fromtype", obj.message_fromtype);
		cv.put("message_groupid", obj.message_groupid);
		cv.put("message_important", obj.message_important);
		cv.put("msg_send_sta", obj.msg_send_sta);
		cv.put("message_sta", obj.message_sta);
		cv.put("message_to", obj.message_to);
		cv.put("msg_local_path", obj.localPath);
		cv.put("message_toorg", obj.message_toorg);
		cv.put("message_totype", obj.message_totype);
		cv.put("message_type", obj.message_type);
		cv.put("message_lastdate", obj.message_lastdate);
		cv.put("message_stamp", obj.message_stamp);
		cv.put("message_fromphoto", obj.message_fromphoto);
		cv.put("message_websrv", obj.message_websrv);
	    return cv;
    }

	@Override
    ChatModel makeObject(Cursor cur) {
	    // Each column read here must be in the cursor. getColumnIndex gives -1 for an absent
	    // column and the read then fails, so cursors fed here need SELECT * or the full chat
	    // column list. message_sta, message_type and msg_send_sta are read as ints and the rest as
	    // strings.
	    ChatModel chatModel = new ChatModel();
	    chatModel.message_body = cur.getString(cur.getColumnIndex("message_body"));
	    chatModel.message_ext = cur.getString(cur.getColumnIndex("message_ext"));
	    chatModel.message_firstdate = cur.getString(cur.getColumnIndex("message_firstdate"));
	    chatModel.message_from = cur.getString(cur.getColumnIndex("message_from"));
	    chatModel.message_fromname = cur.getString(cur.getColumnIndex("message_fromname"));
	    chatModel.message_fromorg = cur.getString(cur.getColumnIndex("message_fromorg"));
	    chatModel.message_fromphoto = cur.getString(cur.getColumnIndex("message_fromphoto"));
	    chatModel.message_fromtype = cur.getString(cur.getColumnIndex("message_fromtype"));
	    chatModel.message_groupid = cur.getString(cur.getColumnIndex("message_groupid"));
	    chatModel.message_id = cur.getString(cur.getColumnIndex("message_id"));
	    chatModel.message_important = cur.getString(cur.getColumnIndex("message_important"));
	    chatModel.message_lastdate = cur.getString(cur.getColumnIndex("message_lastdate"));
	    chatModel.message_sta = cur.getInt(cur.getColumnIndex("message_sta"));
	    chatModel.message_stamp = cur.getString(cur.getColumnIndex("message_stamp"));
	    chatModel.localPath = cur.getString(cur.getColumnIndex("msg_local_path"));
	    chatModel.message_to = cur.getString(cur.getColumnIndex("message_to"));
	    chatModel.message_toorg = cur.getString(cur.getColumnIndex("message_toorg"));
	    chatModel.message_totype = cur.getString(cur.getColumnIndex("message_totype"));
	    chatModel.message_type = cur.getInt(cur.getColumnIndex("message_type"));
	    chatModel.msg_send_sta = cur.getInt(cur.getColumnIndex("msg_send_sta"));
	    chatModel.message_websrv = cur.getString(cur.getColumnIndex("message_websrv"));
	    return chatModel;
    }
	
	/**
	 * 根据ID查询消息
	 * @param msgid
	 * @return
	 */
	public ChatModel queryMessageById(String msgid){
		// Matches on the server-side message id rather than the row _id and builds the result
		// through makeObject.
		String selectionsql = "message_id = ? ";
		String[] selectionArgs = new String[]{msgid};
		ChatModel temModel = queryObject( BaseColumns.ChatColumns.allColumns, selectionsql, selectionArgs);
		return temModel;
	}
	
	/**
	 * 保存群消息到服务器
	 * @param chatModel
	 * @return
	 */
	public String saveGroupMsgToServ(ChatModel chatModel){
		try {
			// Sends the group id, body and importance flag as plain fields of the posted JSON with
			// an empty title, while saveMsgToServ nests its fields in one encoded string. Any
			// failure while building or posting comes back as "##" plus the exception message
			// instead of being thrown.
			String sessionId = getSessionId();
	        JSONObject json = new JSONObject();
	        json.put("sessionID", sessionId);
	        json.put("groupID", chatModel.message_groupid);
	        json.put("msgTxt", chatModel.message_body);
	        json.put("title", "");
	        json.put("important", chatModel.message_important);
	        return doPost(getMessageUrl(), "JsonPushMessageToList", json);
		} catch (JSONException e) {
			e.printStackTrace();
			return "##" + e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			return "##" + e.getMessage();
		}
	}

	/**
	 * 保存消息到服务器
	 * @param chatModel
	 * @return
	 */
	public String saveMsgToServ(ChatModel chatModel){
		try {
			String sessionId = getSessionId();
			//json parameters
			JSONObject parm = new JSONObject();
			parm.put("groupID", chatModel.message_groupid);
			parm.put("userID", chatModel.message_to);
			parm.put("msgTxt", chatModel.message_body);
			parm.put("msgType", chatModel.message_type);
			parm.put("extTxt", chatModel.message_ext);
			parm.put("important", chatModel.message_important);
	        JSONObject json = new JSONObject();
	        json.put("sessionID", sessionId);
	        json.put("jsonParamters", StringHelper.stressCode(parm.toString()));
	        return doPost(getMessageUrl(), "JsonPushMessage", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return "##" + e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			return "##" + e.getMessage();
		}
	}
	
	/**
	 * 查询服务群消息
	 * @param groupId
	 * @param curUserId
	 * @return
	 */
	public String queryServMsg(String groupId, String curUserId){
		try {
			// arrays is the stored pair for this user: index 0 is a sender id and index 1 a
			// message stamp. The stamp tells the server where to resume, and with nothing stored
			// an empty stamp is sent.
			String[] arrays = PreferencesUtil.getArrays(mContext, curUserId);
			JSONObject json = new JSONObject();
	        json.put("groupID", groupId);
	        json.put("userID", "");
	        json.put("messageStamp", StringHelper.isEmpty(arrays) ? "" : arrays[1]);
	        
	        JSONObject parm = new JSONObject();
	        parm.put("sessionID", getSessionId());
	        parm.put("jsonParamters", StringHelper.stressCode(json.toString()));

			String result = doPost(getMessageUrl(), "JsonGetMessage", parm);
			// A reply that is not an error is parsed as a BaseEntity. A negative result code turns
			// its text into a "##" error. Otherwise the result text holds the rows, which are
			// converted to ContentValues with the chat column list.
			if (!StringHelper.isError(result)) {
				BaseEntity base = JsonUtil.fromJson(result, BaseEntity.class);
				if (base.getResultCode() < 0)
					return "##" + base.getResultText();
				List<ContentValues> list = JsonUtil.getDisposeResult(base.getResultText(), BaseColumns.ChatColumns.allColumns);
				int count = list!=null ? list.size() : 0;
				// The last row's stamp and sender become the new stored pair, so the next call
				// resumes after it. When no rows arrive the old pair stays.
				if (count > 0) {
					ContentValues lastItem = list.get(list.size()-1);
					String msgStamp = lastItem.getAsString("message_stamp");
					String userId = lastItem.getAsString("message_from");
					PreferencesUtil.setArrays(mContext, curUserId, new String[]{userId, msgStamp});
				}
				// Rows are merged into the local cache and the count is returned as text, for
				// example "3". An error reply from doPost is returned unchanged. Only
				// JSONException is caught here.
				saveOrUpdateBatch(list);
				return count + "";
			}
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			return "##" + e.getMessage();
		}
	}
	
	/**
	 * 查询群消息
	 * @param groupId
	 * @return
	 */
	public List<ChatModel> queryGroupMsg(String groupId,int beginpage){
		// Pages start at 0. For beginpage 2, begin is 20 and count is 30, and these bind to OFFSET
		// and LIMIT below.
		int begin  = beginpage * 10;				// 开始位置
		int count  = (beginpage + 1) * 10;			// 查询条数
		String[] selectionArgs = new String[]{ groupId };
		
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT * FROM ").append("tb_chat");
		sql.append(" WHERE ").append("message_groupid").append(" = ? ");
		
		UserEntity userEntity = PreferencesUtil.getUserEntity(mContext);
		String curUserId = userEntity==null?"":userEntity.userID;
		sql.append(" AND ").append("_cache_user_code").append(" = ? ");
		// The four arguments must end up in placeholder order: group id, cache user code, LIMIT
		// value, OFFSET value. With no logged-in user the code is empty, so only rows cached under
		// an empty code match.
		selectionArgs = StringHelper.arrayInsertValue(selectionArgs, curUserId);
		selectionArgs = StringHelper.arrayInsertValue(selectionArgs, count+"");
		selectionArgs = StringHelper.arrayInsertValue(selectionArgs, begin+"");
		
		// Newest first by message_lastdate, so page 0 holds the latest messages.
		sql.append(" ORDER BY ").append("message_lastdate").append(" DESC ");
		sql.append(" LIMIT ? OFFSET ? ");
		List<ChatModel> modelList = queryObjectList( sql.toString(), selectionArgs);
		
		return modelList;
	}
	
	/**
	 * 查询群消息数量
	 * @param groupId
	 * @return
	 */
	@Override
	public int queryCount(String groupId) {
		StringBuilder sql = new StringBuilder();
		// Counts only the logged-in user's cached rows in the group. With no stored user, rows
		// with an empty cache code are counted.
		sql.append(" SELECT COUNT(").append("_id").append(") FROM ");
		sql.append("tb_chat").append(" WHERE ");
		sql.append("message_groupid").append(" = ? ");
		
		String[] selectionArgs = new String[]{groupId};
		UserEntity userEntity = PreferencesUtil.getUserEntity(mContext);
		String curUserId = userEntity==null?"":userEntity.userID;
		sql.append(" AND ").append("_cache_user_code").append(" = ? ");
		selectionArgs = StringHelper.arrayInsertValue(selectionArgs, curUserId);
		return queryCount(sql.toString(), selectionArgs);
	}
	
	/**
	 * 从本地查询群消息
	 * @param groupId
	 * @return
	 */
	public Cursor queryCacheGroupMsg(String groupId, String curUserId){
		// queryMsgNearStamp also moves the stored stamp back, so each call extends this window by
		// up to ten older messages. When it returns an empty stamp, the whole group is selected.
		String stamp = queryMsgNearStamp(groupId, curUserId);
		
		String[] selectionArgs = null;
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT * FROM ").append("tb_chat");
		sql.append(" WHERE ").append("message_groupid").append(" = ? ");
		if (StringHelper.isEmpty(stamp)) {
			selectionArgs = new String[]{groupId};
		} else {
			selectionArgs = new String[]{groupId, stamp};
			sql.append(" AND ").append("message_stamp").append(" >= ? ");
		}
		
		UserEntity userEntity = PreferencesUtil.getUserEntity(mContext);
		String userId = userEntity==null?"":userEntity.userID;
		sql.append(" AND ").append("_cache_user_code").append(" = ? ");
		selectionArgs = StringHelper.arrayInsertValue(selectionArgs, userId);
		
		// Oldest first, so a chat view can read the rows top to bottom. The cursor is not closed
		// here, so the caller must close it.
		sql.append(" ORDER BY ").append("message_stamp").append(" ASC ");
		return queryCacheCursor(sql.toString(), selectionArgs);
	}
	
	/**
	 * 会话界面没有滚动，但是已经显示到底部，这种情况还是需要去设置成已读
	 * @param groupId
	 */
	public void makeMessageRead(String groupId){
		// queryLastMsg returns null when this user has no cached message in the group, and then
		// nothing is sent. Index 0 of its array is the message id.
		String[] lastModel = queryLastMsg(groupId);
		if(!StringHelper.isEmpty(lastModel)){
			String lastId = lastModel[0];
			makeGroupMessageRead( lastId);
		}
	}
	
	/**
     * 发送已读消息到服务器
     * @param messageID
     */
	public void makeGroupMessageRead(String messageID){
		try {
			// Marks one message read on the server. Failures are only printed, so callers get no
			// signal of the outcome.
			String sessionId = getSessionId();
	        JSONObject json = new JSONObject();
	        json.put("sessionID", sessionId);
	        json.put("messageID", messageID);
	        json.put("isRead", "true");
	        doPost(getMessageUrl(), "JsonSetMessageHaveRead", json);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * 查询最后一条消息，可排除指定发送者的消息
	 * @param groupId
	 * @return
	 */
	public ChatModel queryLastMsgModel(String groupId, String exceptUserId) {
		// This query is not limited to the current user's cache code. With exceptUserId empty it
		// returns the group's newest message by stamp; otherwise it returns the newest message
		// from any other sender.
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT * FROM ").append("tb_chat");
		sql.append(" WHERE ").append("message_groupid").append(" = ? ");
		String[] selectionArgs = new String[]{groupId};
		
		if (StringHelper.isEmpty(exceptUserId)) {
			selectionArgs = new String[]{groupId};
		} else {
			selectionArgs = new String[]{groupId, exceptUserId};
			sql.append(" AND ").append("message_from").append(" <> ? ");
		}
		sql.append(" ORDER BY ").append("message_stamp").append(" DESC ");
		sql.append(" LIMIT 1 ");

		// The projection is null because the SQL already selects every column.
		ChatModel chat = queryObject(null, sql.toString(), selectionArgs);
		return chat;
    }
	
	/**
	 * 查询最后一条消息
	 * @param groupId
	 * @return
	 */
	public String[] queryLastMsg(String groupId) {
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT * FROM ").append("tb_chat");
		sql.append(" WHERE ").append("message_groupid").append(" = ? ");
		
		UserEntity userEntity = PreferencesUtil.getUserEntity(mContext);
		String userId = userEntity==null?"":userEntity.userID;
		sql.append(" AND ").append("_cache_user_code").append(" = ? ");
		sql.append(" ORDER BY ").append("message_stamp").append(" DESC ");
		sql.append(" LIMIT 1 ");
		// Arguments follow placeholder order: group id, then cache user code.
		String[] selectionArgs = new String[]{groupId, userId};
		
		String msgId = null;
		String groupStamp = null;
		String userCode = null;
		String userName = null;
		String msgBody = null;
		String[] lastMsg = null;
		Cursor cur = queryCacheCursor(sql.toString(), selectionArgs);
		if(cur !=null){
			// LIMIT 1 leaves at most one row, so moveToLast lands on it. The array is {id, stamp,
			// sender id, sender name, body}, and null means the group has no cached message for
			// this user. The cursor is closed before returning.
			if (cur.moveToLast()) {
				groupStamp = cur.getString(cur.getColumnIndex("message_stamp"));
				msgId = cur.getString(cur.getColumnIndex("message_id"));
				userCode = cur.getString(cur.getColumnIndex("message_from"));
				userName = cur.getString(cur.getColumnIndex("message_fromname"));
				msgBody = cur.getString(cur.getColumnIndex("message_body"));
				lastMsg = new String[] { msgId, groupStamp, userCode, userName, msgBody };
			}
			cur.close();
		}
		return lastMsg;
    }
	
	public boolean queryStampCount(String groupId, String curUserId) {
		// Returns true when this user's cache holds at least one message of the group older than
		// the stored stamp, meaning there is older history to page through. With no stored stamp,
		// any cached message of the group counts.
		String[] arrays = PreferencesUtil.getArrays(mContext, curUserId);
		String[] selectionArgs = null;
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT COUNT(_id) FROM ").append("tb_chat");
		sql.append(" WHERE ").append("message_groupid").append(" = ? ");
		if (StringHelper.isEmpty(arrays) || StringHelper.isEmpty(arrays[1])) {
			selectionArgs = new String[]{groupId};
		} else {
			selectionArgs = new String[]{groupId, arrays[1]};
			sql.append(" AND ").append("message_stamp").append(" < ? ");
		}

		UserEntity userEntity = PreferencesUtil.getUserEntity(mContext);
		String userId = userEntity==null?"":userEntity.userID;
		sql.append(" AND ").append("_cache_user_code").append(" = ? ");
		selectionArgs = StringHelper.arrayInsertValue(selectionArgs, userId);
		return (queryCount(sql.toString(), selectionArgs) <= 0) ? false : true;
	}
	
	private String queryMsgNearStamp(String groupId, String curUserId) {
		// Finds where the next page of older history begins. Up to ten messages before the stored
		// stamp are read newest first, and moveToLast lands on the oldest of them. Example: with
		// stamp S stored and 25 older rows, the 10th row before S is picked; the next call steps
		// ten further back, and with fewer than ten left it reaches the oldest.
		String[] arrays = PreferencesUtil.getArrays(mContext, curUserId);
		
		String[] selectionArgs = null;
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT * FROM ").append("tb_chat");
		sql.append(" WHERE ").append("message_groupid").append(" = ? ");
		if (StringHelper.isEmpty(arrays) || StringHelper.isEmpty(arrays[1])) {
			selectionArgs = new String[]{groupId};
		} else {
			selectionArgs = new String[]{groupId, arrays[1]};
			sql.append(" AND ").append("message_stamp").append(" < ? ");
		}

		UserEntity userEntity = PreferencesUtil.getUserEntity(mContext);
		String userId = userEntity==null?"":userEntity.userID;
		sql.append(" AND ").append("_cache_user_code").append(" = ? ");
		selectionArgs = StringHelper.arrayInsertValue(selectionArgs, userId);
		
		sql.append(" ORDER BY ").append("message_stamp").append(" DESC ");
		sql.append(" LIMIT 10 ");
		Cursor cur = queryCacheCursor(sql.toString(), selectionArgs);
		String stamp = "";
		if (cur != null) {
			if (cur.moveToLast()) {
				stamp = cur.getString(cur.getColumnIndex("message_stamp"));
				String userId2 = cur.getString(cur.getColumnIndex("message_from"));
				// That row's sender and stamp replace the stored pair, which queryServMsg also
				// reads as its resume stamp. When no older row exists the pair is left alone and
				// an empty stamp is returned.
				PreferencesUtil.setArrays(mContext, curUserId, new String[] { userId2, stamp });
			}
			cur.close();
		}
		return stamp;
    }

	/**
	 * @param msgtype
	 * @return
	 */
	public Cursor queryCacheMsg( String msgtype) {
		String selectionsql = null;
		String[] selectionArgs = null;
		// A null or empty type drops the filter, returning all cached chat rows of any user or
		// group, newest message_lastdate first. The caller closes the cursor.
		if(msgtype!=null && !"".equals(msgtype)){
			selectionsql = "message_type = ? ";
			selectionArgs = new String[]{msgtype};
		}
		String sortOrder = "message_lastdate DESC ";
		return queryCacheCursor( BaseColumns.ChatColumns.allColumns, selectionsql, selectionArgs, sortOrder);
    }
	
	/**
	 * 查询最近的一条消息
	 * @param groupId
	 * @return
	 */
	public ChatModel queryNearMsg(String groupId){
		// The three arguments bind to the group id, LIMIT 1 and OFFSET 0. With ascending stamp
		// order this yields the earliest-stamped cached message of the group, across all cache
		// users.
		String[] selectionArgs = new String[]{ groupId,"1", "0"};
		StringBuilder sql = new StringBuilder();
		sql.append(" SELECT * FROM ").append("tb_chat");
		sql.append(" WHERE ").append("message_groupid").append(" = ? ");
		sql.append(" ORDER BY ").append("message_stamp").append(" ASC ");
		sql.append(" LIMIT ? OFFSET ? ");
		ChatModel chat = queryObject(null, sql.toString(), selectionArgs);
		return chat;
	}

	/**
	 * 更新语音消息
	 * @param msgId
	 * @param vb
	 */
	public void updateVoiceMsg(String msgId, VoiceBody vb) {
		String selectionsql = "message_id = ? ";
		String[] selectionArgs = new String[]{msgId};
		
		ContentValues values = new ContentValues();
		// The voice body is serialized to JSON and replaces message_body; other columns stay
		// unchanged.
		values.put("message_body", JsonUtil.toJson(vb));
		updateCache(values, selectionsql, selectionArgs);
    }
    
	public void updateMsgSendSta(String msgid, int state) {
		// Changes only the send status. The id stays as it is, unlike the three-argument overload.
		String selectionsql = "message_id = ? ";
		String[] selectionArgs = new String[]{msgid};
		
		ContentValues values = new ContentValues();
		values.put("msg_send_sta", state);
		updateCache(values, selectionsql, selectionArgs);
	}
	
	/**
	 * 更新消息发送状态
	 * @param msgId	
	 * @param messageStamp
	 * @param state
	 */
	public void updateMsgSendSta(String msgId, String messageStamp, int state) {
		String selectionsql = "message_id = ? ";
		String[] selectionArgs = new String[]{msgId};
		
		ContentValues values = new ContentValues();
		// messageStamp must contain an underscore, and the part after the first one becomes the
		// new message_id. Example: "x_42_y" gives id "42"; without an underscore split returns one
		// element and index 1 throws. An empty stamp skips the update entirely.
		if (!StringHelper.isEmpty(messageStamp)) {
			values.put("message_id", messageStamp.split("_")[1]);
			values.put("msg_send_sta", state);
			values.put("message_stamp", messageStamp);
			updateCache(values, selectionsql, selectionArgs);
		}
	}
	
	/**
	 * 更新上传后的地址
	 * @param result
	 */
	public void updateMsgFile(String result){
		if (!StringHelper.isEmpty(result)){
			// result is a JSON array of strings shaped "id:body:ext". For example "m1:a.amr:5"
			// sets message m1's body to a.amr and its ext to 5. Each entry needs at least three
			// colon-separated parts; parts after the third are dropped, so a body containing a
			// colon is cut short.
			String[] paths = JsonUtil.fromJson(result, String[].class);
			
			List<ContentValues> cvList = new ArrayList<ContentValues>();
			for(String path : paths){
				String[] keys = path.split(":");
				ContentValues cv = new ContentValues();
				cv.put("message_id", keys[0]);
				cv.put("message_body", keys[1]);
				cv.put("message_ext", keys[2]);
				cvList.add(cv);
			}
			updateBatch(cvList);
		}
	}
	
	/**
	 * Deletes one cached message.
	 */
	public void deleteMsg(String msgId){
	    // Only local rows are removed; nothing is sent to the server.
	    delCacheByCondition("message_id = ? ", new String[]{msgId});
    }

	public void clearMsg(String xxid){
	    // Deletes every cached message of group xxid for all cache users, since _cache_user_code
	    // is not matched.
	    String selectionsql = "message_groupid = ? ";
	    String[] selectionArgs = new String[]{xxid};
	    delCacheByCondition(selectionsql, selectionArgs);
    }
	
	public ChatModel getModel(ContentValues cv){
		ChatModel cm = new ChatModel();
		// Reads the same columns as makeObject, but from ContentValues such as the rows parsed in
		// queryServMsg.
		cm.message_body = cv.getAsString("message_body");
		cm.message_ext = cv.getAsString("message_ext");
		cm.message_firstdate = cv.getAsString("message_firstdate");
		cm.message_from = cv.getAsString("message_from");
		cm.message_fromname = cv.getAsString("message_fromname");
		cm.message_fromorg = cv.getAsString("message_fromorg");
		cm.message_fromphoto = cv.getAsString("message_fromphoto");
		cm.message_fromtype = cv.getAsString("message_fromtype");
		cm.message_groupid = cv.getAsString("message_groupid");
		cm.message_id = cv.getAsString("message_id");
		cm.message_important = cv.getAsString("message_important");
		cm.message_lastdate = cv.getAsString("message_lastdate");
		cm.message_sta = cv.getAsInteger("message_sta");
		cm.message_stamp = cv.getAsString("message_stamp");
		cm.localPath = cv.getAsString("msg_local_path");
		cm.message_to = cv.getAsString("message_to");
		cm.message_toorg = cv.getAsString("message_toorg");
		cm.message_totype = cv.getAsString("message_totype");
		cm.message_type = cv.getAsInteger("message_type");
		cm.msg_send_sta = cv.getAsInteger("msg_send_sta");
		cm.message_websrv = cv.getAsString("message_websrv");
		return cm;
	}
	
	public String logout(){
		try {
			// Logs the session out on the message server using the stored session id and returns
			// the server reply as is. Only JSONException is caught.
			SessionEntity session = PreferencesUtil.getSession(mContext);
			JSONObject json = new JSONObject();
			json.put("sessionID", session.sessionID);
			return doPost(getMessageUrl(), "JsonGodLogout", json);
		} catch (JSONException e) {
			e.printStackTrace();
			return "##" + e.getMessage();
		}
	}
}
