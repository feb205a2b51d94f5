/*
 * Stores chat session rows and keeps each one's unread count, last message, name, photo and pin
 * grade current. Both createSession overloads insert a session the first time its group id is
 * seen. For a known group they go to updateLastMsg, which builds an UPDATE with only the fields
 * that have values. Whether the unread count goes up depends on ChatActivity.chatGroupId, the
 * group whose chat is open. Broadcasts tell the session list, and the open department view, to
 * refresh. getValues and makeObject map between SessionModel and the columns. Every list query
 * sorts by grade and then update time, so pinned sessions come first.
 */
package com.alvivia.edu345.os.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.alvivia.edu345.os.database.BaseColumns;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.entity.msg.SessionModel;
import com.alvivia.edu345.os.ui.ChatActivity;
import com.alvivia.edu345.os.ui.ChatSessionActivity;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class SessionBiz extends BaseBiz<SessionModel> {

	public SessionBiz(Context context) {
		super(context, BaseColumns.SESSION_URI);
	}
	
	/**
	 * For a known group, direct == 1 never adds to the unread count. Any other direction adds one
	 * unless that same group's chat is open. Example: direct 0, chatGroupId "g2", incoming "g1"
	 * gives unread true.
	 */
	public void createSession(ContentValues values, int direct){
		String _group_id = values.getAsString("_group_id");
		String selection = "_group_id" + " = ? ";
		String[] selectionArgs = { _group_id };
		boolean isExist = queryBoolean(selection, selectionArgs);
		if(isExist){
			// 最后一条消息
			String message = values.getAsString("msg_txt");
			String gId = values.getAsString("_group_id");
			String sName = values.getAsString("_sname");
			// 未读
			boolean unRead = false;
			if(direct == 1)
				unRead = false;
			else{
				if(StringHelper.isEmpty(ChatActivity.chatGroupId))
					unRead = true;
				else{
					unRead = ChatActivity.chatGroupId.equals(_group_id)?false:true;
				}
			}
			updateLastMsg(gId, sName, message, unRead);
		}else{
			saveCache(values);
		}
		
		// 通知刷新
		Intent intent = new Intent();
		intent.setAction("android.edu345.refresh_session");
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * This overload has no direction, so unread depends only on the open chat. The name falls back
	 * to group_alias when group_name is empty.
	 */
	public void createSession(SessionModel session){
		// 先检查是否存在
		// 再更新
		if(isExist(session.group_id)){
			// 确定标记
			boolean isUnRead = false;
			if(StringHelper.isEmpty(ChatActivity.chatGroupId))
				isUnRead = true;
			else{
				isUnRead = ChatActivity.chatGroupId.equals(session.group_id)?false:true;
			}
			String valName = TextUtils.isEmpty(session.group_name)?session.group_alias:session.group_name;
			updateLastMsg(session.group_id, valName, session.msgTxt, isUnRead);
		}else{
			saveCache(session);
		}
	}
	
	/**
	 * 会话是否存在
	 * @param gid 会话id
	 * @return 是否
	 */
	public boolean isExist(String gid){
		String selection = "_group_id" + " = ? ";
		String[] selectionArgs = { gid };
		return queryBoolean(selection, selectionArgs);
	}
	
	/**
	 * 根据会话组Id删除
	 * @param gid
	 */
	public void delSessionByGroupId(String gid){
		String select = "_group_id" + " = ? ";
		String[] args = { gid };
		delCacheByCondition(select, args);
	}
	
	/**
	 * 标记所有消息为已读
	 */
	public void markAllMessagesAsRead(String gId) {
		// Resets the unread count of one group to zero and leaves the other columns unchanged.
		StringBuffer buffer = new StringBuffer();
		buffer.append(" UPDATE ").append("tb_session");
		buffer.append(" SET ")
				.append("un_read_msg")
				.append(" = 0 ");
		buffer.append(" WHERE ").append("_group_id").append(" = ? ");
		updateCache(buffer.toString(), new String[]{gId});
	}
	
	/**
	 * 根据会话类型标记已读
	 * @param which 会话类型
	 */
	public void markTypeMessageAsRead(int which) {
		// Resets the unread count to zero for every session of the given type. The type is passed
		// as a string argument.
		StringBuffer buffer = new StringBuffer();
		buffer.append(" UPDATE ").append("tb_session");
		buffer.append(" SET ")
				.append("un_read_msg")
				.append(" = 0 ");
		buffer.append(" WHERE ").append("_group_type").append(" = ? ");
		String[] args = {""+which};
		updateCache(buffer.toString(), args);
	}
	
	/**
	 * 会话进入后，更新之
	 * @param groupId 会话组Id
	 * @param sessionName 会话名称
	 * @param msgTxt 消息
	 * @param unRead 是否增加未读数
	 * 
	 */
	public void updateLastMsg(String groupId, String sessionName,
			String msgTxt, boolean unRead) {
		UserEntity user = PreferencesUtil.getUserEntity(mContext);
		StringBuffer buffer = new StringBuffer();
		buffer.append(" UPDATE ").append("tb_session");
		buffer.append(" SET ");
		// The increment ends with a comma because at least the user-code and time assignments
		// always follow.
		if(unRead){
			buffer.append("un_read_msg")
			.append(" = ");
			buffer.append("un_read_msg")
			.append(" + 1 ")
			.append(",");
		}
		List<String> list = new ArrayList<String>();
		// An empty name or message text leaves that column unchanged rather than blanking it.
		if(!StringHelper.isEmpty(sessionName)){
			buffer.append("_sname").append(" = ?,");
			list.add(sessionName);
		}
		if(!StringHelper.isEmpty(msgTxt)){
			buffer.append("msg_txt").append(" = ? ,");
			list.add(msgTxt);
		}
		// Arguments must follow the order of the placeholders: optional name, optional text, user
		// code, time, group id. Example: empty name and text "hi" gives ["hi", userID, now,
		// groupId].
		buffer.append("_cache_user_code").append(" = ? ").append(",");
		list.add(user.userID);
		buffer.append("update_time").append(" = ? ");
		buffer.append(" WHERE ").append("_group_id").append(" = ? ");
		// The time is added after the WHERE text is built, but still before groupId, so it lines
		// up with the update_time placeholder.
		list.add(DateUtils.getCurrentTime());
		list.add(groupId);
		
		String[] objs = list.toArray(new String[] {});
		// One fixed group id is written through updateIgnoreUser, and every other id through
		// updateCache.
		if (groupId.equals("zlKczjiAMYiV5RopdzUfAAjEZmFU5Wid")) {
			updateIgnoreUser(buffer.toString(), objs);
		} else {
			updateCache(buffer.toString(), objs);
		}
		
		// 通知刷新 
		if(!StringHelper.isEmpty(ChatSessionActivity.curDeptId) && ChatSessionActivity.curDeptId.equals(groupId)){
			Intent intent = new Intent();
			intent.setAction("android.edu345.refresh.dept");
			mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * 修改置顶等级
	 * @param gId
	 * @param grade
	 */
	public void updateGrade(String gId, int grade){
		// The grade is stored together with a new update time. Sorting is by grade first, so a
		// higher grade moves a session above the others.
		ContentValues values = new ContentValues();
		values.put("_group_grade", grade);
		values.put("update_time", DateUtils.getCurrentTime());
		String selection = "_group_id" + " = ? ";
		String[] selectionArgs = { gId };
		updateCache(values, selection, selectionArgs);
	}
	
	/**
	 * 修改会话名称
	 * @param gId
	 * @param name
	 */
	public void updateSessionName(String gId, String name){
		// The update time is not changed here, so renaming does not reorder the list.
		ContentValues values = new ContentValues();
		values.put("_sname", name);
		String selection = "_group_id" + " = ? ";
		String[] selectionArgs = { gId };
		updateCache(values, selection, selectionArgs);
	}
	
	/**
	 *  更新Session头像
	 * @param id
	 * @param groupPath
	 */
	public void updateSessionPhoto(String id, String groupPath ){
		ContentValues values = new ContentValues();
		values.put("_sphoto", groupPath);
		String selection = "_group_id" + " = ? ";
		String[] selectionArgs = { id };
		updateCache(values, selection, selectionArgs);
	}
	
	@Override
	String getKey() {
		return "_group_id";
	}

	@Override
	ContentValues getValues(SessionModel t) {
		ContentValues values = new ContentValues();
		values.put("_group_id", t.group_id);
		values.put("_group_type", t.group_type);
		values.put("msg_count", t.msgCount);
		values.put("_sid", t.session_id);
		// The name falls back to the alias. The grade is written only when positive, and the
		// message text only when non-empty; otherwise those columns are left out of the values.
		String valName = StringHelper.isEmpty(t.group_name)?t.group_alias:t.group_name;
		values.put("_sname", valName);
		values.put("_from_id", t.session_receiver_id);
		values.put("_stype", t.session_type);
		values.put("un_read_msg", t.group_unreadcount);
		values.put("_sphoto", t.group_photo);
		if(t.group_grade > 0)
			values.put("_group_grade", t.group_grade);
		if(!StringHelper.isEmpty(t.msgTxt))
			values.put("msg_txt", t.msgTxt);
		values.put("create_time", t.group_firstdate);
		values.put("update_time", t.group_lastmessagedate);
		return values;
	}

	@Override
	SessionModel makeObject(Cursor cursor) {
		SessionModel session = new SessionModel();
		session.group_id = cursor.getString(cursor
				.getColumnIndex("_group_id"));
		session.group_type = cursor.getInt(cursor
				.getColumnIndex("_group_type"));
		session.group_firstdate = cursor.getString(cursor.getColumnIndex("create_time"));
		session.group_lastmessagedate = cursor.getString(cursor.getColumnIndex("update_time"));
		session.msgCount = cursor.getInt(cursor.getColumnIndex("msg_count"));
		session.session_id = cursor.getString(cursor.getColumnIndex("_sid"));
		session.group_name = cursor.getString(cursor
				.getColumnIndex("_sname"));
		session.group_photo = cursor.getString(cursor
				.getColumnIndex("_sphoto"));
		session.session_receiver_id = cursor.getString(cursor.getColumnIndex("_from_id"));
		session.session_type = cursor.getInt(cursor.getColumnIndex("_stype"));
		session.group_unreadcount = cursor.getInt(cursor.getColumnIndex("un_read_msg"));
		session.msgTxt = cursor.getString(cursor.getColumnIndex("msg_txt"));
		return session;
	}
	
	/**
	 * 获取所有会话列表
	 * @return
	 */
	public Cursor queryAllSession() {
		// The returned cursor is not closed here; the caller must close it. The same holds for the
		// other cursor queries.
		String sortOrder = "_group_grade" + " DESC, " +
				"update_time" + " DESC";
		Cursor cursor = queryCacheCursor(BaseColumns.SessionColumns.allColumns
				, null, null, sortOrder);
		return cursor;
	}
	
	/**
	 * 获取会话列表（排除指定部门会话及类型为10的会话）
	 * @return
	 */
	public Cursor querySession(String deptId) {
		// "1=1" lets every later condition start with AND whether or not deptId is set. Example:
		// deptId "d1" gives " 1=1 AND _group_id NOT IN(?) AND _group_type <> 10" with args {"d1"}.
		// Type 10 is excluded in every case.
		StringBuffer buffer = new StringBuffer(" 1=1 ");
		String[] selectionArgs = null;
		if(!StringHelper.isEmpty(deptId)){
			buffer.append(" AND ")
			.append("_group_id")
			.append(" NOT IN(?) ");
			selectionArgs = new String[]{deptId};
		}
		buffer.append(" AND ")
		.append("_group_type")
		.append(" <> ")
		.append(10);
		String selection = buffer.toString();
		String sortOrder = "_group_grade" + " DESC, " +
				"update_time" + " DESC";
		Cursor cursor = queryCacheCursor(BaseColumns.SessionColumns.allColumns
				, selection, selectionArgs, sortOrder);
		return cursor;
	}
	
	/**
	 * 根据类型获取会话列表数据
	 * @param type 会话类型
	 * @return
	 */
	public Cursor querySessionByType(int type) {
		String selection = "_group_type" + " = ? ";
		String[] selectionArgs = {""+type};
		String sortOrder = "_group_grade" + " DESC, " +
				"update_time" + " DESC";
		Cursor cursor = queryCacheCursor(BaseColumns.SessionColumns.allColumns
				, selection, selectionArgs, sortOrder);
		return cursor;
	}
	
	/**
	 * 获取所有会话列表
	 * @return
	 */
	public List<SessionModel> querySessionList() {
		String sortOrder = "_group_grade" + " DESC, " +
				"update_time" + " DESC";
		List<SessionModel> items = queryObjectList(BaseColumns.SessionColumns.allColumns
				, null, null, sortOrder);
		return items;
	}
	
	/**
	 * 获取部门空间会话
	 * @param deptId
	 * @return
	 */
	public SessionModel queryDeptSelf(String deptId) {
		String selection = "_group_id" + " = ? ";
		String[] selectionArgs = {deptId};
		SessionModel session = queryObject(BaseColumns.SessionColumns.allColumns
				, selection, selectionArgs);
		return session;
	}
	
	/**
	 * 查询置顶等级
	 * @param id
	 * @return
	 */
	public int queryGrade(long id){
		// Looks up the row by its _id, not its group id. The result is 0 when the cursor is null
		// or has no row. Unlike the other queries, this one closes its own cursor.
		int grade = 0;
		String selection = "_id" + " = ? ";
		String[] selectionArgs = {""+id};
		Cursor cursor = queryCacheCursor(new String[]{"_group_grade"}, selection, selectionArgs, null);
		if(cursor != null){
			grade = cursor.moveToFirst()?cursor.getInt(0):0;
			cursor.close();
		}
		return grade;
	}
	
	/**
	 * 获取普通会话列表
	 * @return
	 */
	public Cursor queryNormalSession() {
		// Excludes session types 5 and 25, passed as string arguments.
		String selection = "_group_type" + " NOT IN (?, ?)";
		String[] selectionArgs = {"5", "25"};
		String sortOrder = "_group_grade" + " DESC, " +
				"update_time" + " DESC";
		Cursor cursor = queryCacheCursor(BaseColumns.SessionColumns.allColumns
				, selection, selectionArgs, sortOrder);
		return cursor;
	}
	
	/**
	 * 由组ID获取唯一会话组信息
	 * @return
	 */
	public Cursor querySessionByGroup(String bg) {
		String selection = "_group_id" + " = ? ";
		String[] selectionArgs = {bg};
		Cursor cursor = queryCacheCursor(BaseColumns.SessionColumns.allColumns
				, selection, selectionArgs, null);
		return cursor;
	}
	
}
