package com.alvivia.edu345.os.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.database.BaseColumns;
import com.alvivia.edu345.os.entity.BaseEntity;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.entity.msg.ChatModel;
import com.alvivia.edu345.os.entity.msg.EMMsgType;
import com.alvivia.edu345.os.entity.msg.FileBody;
import com.alvivia.edu345.os.entity.msg.FriendModel;
import com.alvivia.edu345.os.entity.msg.GroupModel;
import com.alvivia.edu345.os.entity.msg.LocationBody;
import com.alvivia.edu345.os.entity.msg.VoiceBody;
import com.alvivia.edu345.os.ui.ChatActivity;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.ThreadPoolFactory;
import com.alvivia.edu345.os.util.network.HttpMethod;
import com.alvivia.edu345.os.util.network.HttpUtil;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat on the message service: its login, creating groups and their sessions, sending messages
 * and fetching new ones. Results are "##..." on failure. The send methods return at once and do
 * their work on a worker thread; the others block and run on worker threads.
 *
 * Message-service calls made here (POST {msgServiceUrl}/{method}, msg envelope):
 * JsonGodLogin {sessionID, orgID}; JsonGtGrown345RegisterClientID {sessionID, clientID};
 * JsonMsgDataGet {sessionID, jsonParamters: stressCode({"messageStamp": newest cached stamp or
 * ""})} answers the table of the caller's messages newer than that stamp, oldest first;
 * JsonGroupSet createGroupAndMembers params {"group_id" (optional), "group_name", "group_type",
 * "members": [{"members_user", "members_name", "members_photo", "members_org"}]} (the caller is a
 * member too; a type-1 group with one other member is the one-to-one chat and is reused) and
 * addMember params {"members_groupid", "members": [{"members_user"}]} answer code >= 0 with the
 * group table in resultText.
 */
public final class ChatCommonBiz {

	/** The _group_id of the session list's one entry row for all consultations. */
	public static final String CONSULTATION_ENTRY_ID = "consultation_online";

	/** Logs in to the message service; a BaseEntity JSON text whose failure text starts with "##". */
	public static String loginMsg(String msgServiceUrl, String sessionID, String orgID) {
		BaseEntity entity = null;
		try {
			JSONObject json = new JSONObject();
			json.put("sessionID", sessionID);
			json.put("orgID", orgID);
			String result = HttpUtil.doPost(msgServiceUrl, HttpMethod.LOGIN_MSG, json);
			entity = StringHelper.isError(result) ? null : JsonUtil.fromJson(result, BaseEntity.class);
			if (entity == null) {
				entity = new BaseEntity();
				entity.resultCode = -1;
				entity.resultText = StringHelper.isError(result) ? result : "##" + result;
			} else if (entity.resultCode < 0 && !StringHelper.isError(entity.resultText)) {
				entity.resultText = "##" + entity.resultText;
			} else if (entity.resultCode >= 0) {
				HttpUtil.MSG_URL = msgServiceUrl;
				HttpUtil.DATA_CENTER = Uri.parse(msgServiceUrl).getAuthority();
			}
		} catch (JSONException e) {
			entity = new BaseEntity();
			entity.resultCode = -1;
			entity.resultText = "##" + e.getMessage();
		}
		return JsonUtil.toJson(entity);
	}

	/** Registers the push client id of this device for the session. */
	public static String registerMsgClientId(String msgServiceUrl, String sessionID, String clientId) {
		try {
			JSONObject json = new JSONObject();
			json.put("sessionID", sessionID);
			json.put("clientID", clientId);
			return HttpUtil.doPost(msgServiceUrl, HttpMethod.REGISTER_CLIENT, json);
		} catch (JSONException e) {
			return "##" + e.getMessage();
		}
	}

	/** Logs in again and registers the push client id, after the service lost the login. */
	public static String registerMsgSrv(String msgUrl, String sessionID, String orgID, String clientId) {
		String result = loginMsg(msgUrl, sessionID, orgID);
		BaseEntity entity = JsonUtil.fromJson(result, BaseEntity.class);
		if (entity.resultCode < 0) {
			return entity.resultText;
		}
		if (!StringHelper.isEmpty(clientId)) {
			registerMsgClientId(msgUrl, sessionID, clientId);
		}
		return "";
	}

	public static void sendTextMsg(Context ctx, String text, String groupId) {
		send(ctx, groupId, EMMsgType.TXT, text, text);
	}

	/** body: VoiceBody JSON with the local file; the file is uploaded before the message goes. */
	public static void sendVoiceMsg(Context ctx, String body, String groupId) {
		VoiceBody voice = JsonUtil.fromJson(body, VoiceBody.class);
		send(ctx, groupId, EMMsgType.VOICE, body, voice.playTime + "\"");
	}

	public static void sendPictureMsg(Context ctx, String filePath, String groupId) {
		send(ctx, groupId, EMMsgType.IMAGE, filePath,
				"[" + ctx.getResources().getStringArray(R.array.chat_msg_item)[1] + "]");
	}

	/** body: LocationBody JSON. */
	public static void sendLocationMsg(Context ctx, String body, String groupId) {
		LocationBody location = JsonUtil.fromJson(body, LocationBody.class);
		send(ctx, groupId, EMMsgType.LOCATION, body, location.getAddress());
	}

	public static void sendFileMsg(Context ctx, String filePath, String groupId) {
		File file = new File(filePath);
		FileBody fileBody = new FileBody();
		fileBody.filePath = filePath;
		fileBody.fileName = file.getName();
		fileBody.fileSize = file.length();
		send(ctx, groupId, EMMsgType.FILE, JsonUtil.toJson(fileBody), file.getName());
	}

	/** Sends a copy of a stored message to another group. */
	public static void sendForwardMsg(final Context ctx, final String messageId, final String groupId) {
		ThreadPoolFactory.submit(new Runnable() {
			@Override
			public void run() {
				ChatModel model = new MsgBiz(ctx).queryMessageById(messageId);
				if (model != null) {
					String id = saveLocal(ctx, groupId, model.message_type, model.message_body,
							null, model.message_ext, model.localPath);
					deliver(ctx, id);
				}
			}
		});
	}

	/** Sends a stored (failed) message again. */
	public static void sendMsgToServById(final Context ctx, final String messageId) {
		ThreadPoolFactory.submit(new Runnable() {
			@Override
			public void run() {
				deliver(ctx, messageId);
			}
		});
	}

	/** A new group of the current user and these friends: "groupId:groupName". */
	public static String createGroup(Context ctx, String[] friendIds) {
		try {
			JSONArray members = new JSONArray();
			for (String friendId : friendIds) {
				members.put(new JSONObject().put("members_user", friendId));
			}
			return createServGroup(ctx, null, "", EMMsgType.GroupType.NORAML, members);
		} catch (JSONException e) {
			return "##" + e.getMessage();
		}
	}

	/** The one-to-one chat with the friend: "groupId:name". */
	public static String createGroup(Context ctx, List<FriendModel> friends) {
		try {
			JSONArray members = new JSONArray();
			String name = "";
			for (FriendModel friend : friends) {
				members.put(new JSONObject().put("members_user", friend.friendId)
						.put("members_name", friend.friendName).put("members_photo", friend.friendHead)
						.put("members_org", friend.friendOrg));
				name = friend.friendName;
			}
			return createServGroup(ctx, null, name, EMMsgType.GroupType.NORAML, members);
		} catch (JSONException e) {
			return "##" + e.getMessage();
		}
	}

	public static String addGroupMembers(Context ctx, String groupId, String[] friendIds) {
		try {
			JSONArray members = new JSONArray();
			for (String friendId : friendIds) {
				members.put(new JSONObject().put("members_user", friendId));
			}
			JSONObject params = new JSONObject();
			params.put("members_groupid", groupId);
			params.put("members", members);
			String result = checkResult(new GroupBiz(ctx).addGroupMembers(params.toString()));
			return StringHelper.isError(result) ? result : openGroup(ctx, groupId);
		} catch (JSONException e) {
			return "##" + e.getMessage();
		}
	}

	/** The consultation group (type 10) of the current user with the expert: "groupId:name". */
	public static String createConsultationGroup(Context ctx, FriendModel friend) {
		String groupId = new GroupBiz(ctx).createServDocmentaryGroup(friend.friendId, friend.friendName);
		if (StringHelper.isError(groupId)) {
			return groupId;
		}
		if (StringHelper.isEmpty(groupId)) {
			return "##";
		}
		return openGroup(ctx, groupId);
	}

	/** Makes sure the session row of a known group exists. */
	public static String createGroupSession(Context ctx, String groupId) {
		GroupBiz groupBiz = new GroupBiz(ctx);
		if (groupBiz.queryGroupModel(groupId) == null) {
			String result = groupBiz.queryServGroupById(groupId);
			if (StringHelper.isError(result)) {
				return result;
			}
		}
		return openGroup(ctx, groupId);
	}

	/** The class (type 7) group whose id is the class id, and its session. */
	public static String createDeptGroup(Context ctx, String deptId, String deptName, boolean refresh) {
		GroupBiz groupBiz = new GroupBiz(ctx);
		if (refresh || groupBiz.queryGroupModel(deptId) == null) {
			String result = groupBiz.queryServGroupById(deptId);
			if (StringHelper.isError(result)) {
				return result;
			}
			if (StringHelper.isEmpty(result)) {
				return createServGroup(ctx, deptId, deptName, EMMsgType.GroupType.DEPT, new JSONArray());
			}
		}
		return openGroup(ctx, deptId);
	}

	/** Fetches the messages newer than the newest one cached (not counting the user's own unsent ones) and updates their sessions. */
	public static String getLastMessage(Context ctx, String curDeptId) {
		UserEntity user = PreferencesUtil.getUserEntity(ctx);
		MsgBiz msgBiz = new MsgBiz(ctx);
		String stamp = "";
		Cursor cursor = msgBiz.queryCacheCursor(
				"SELECT MAX(message_stamp) FROM tb_chat WHERE _cache_user_code = ?"
						+ " AND (message_from IS NOT ? OR msg_send_sta IS NULL OR msg_send_sta NOT IN (?, ?))",
				new String[] { user.userID, user.userID, String.valueOf(EMMsgType.Status.INPROGRESS),
						String.valueOf(EMMsgType.Status.FAIL) });
		if (cursor != null) {
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				stamp = cursor.getString(0);
			}
			cursor.close();
		}
		try {
			JSONObject params = new JSONObject();
			params.put("messageStamp", stamp);
			JSONObject json = new JSONObject();
			json.put("sessionID", msgBiz.getSessionId());
			json.put("jsonParamters", StringHelper.stressCode(params.toString()));
			String result = checkResult(msgBiz.doPost(msgBiz.getMessageUrl(), HttpMethod.MSG_DATAGET, json));
			if (StringHelper.isError(result)) {
				return result;
			}
			List<ContentValues> rows = JsonUtil.getDisposeResult(result, BaseColumns.ChatColumns.allColumns);
			if (rows == null || rows.isEmpty()) {
				return "0";
			}
			int count = rows.size();
			for (ContentValues row : rows) {
				Integer type = row.getAsInteger("message_type");
				updateMsgSession(ctx, row.getAsString("message_groupid"), row.getAsString("message_from"),
						type == null ? EMMsgType.TXT : type, row.getAsString("message_body"));
			}
			msgBiz.saveOrUpdateBatch(rows);
			return String.valueOf(count);
		} catch (JSONException e) {
			return "##" + e.getMessage();
		}
	}

	/** Updates the session of a new message: its text, and one more unread unless the user sent it. */
	public static void updateMsgSession(Context ctx, String groupId, String from, int type, String body) {
		int direct = PreferencesUtil.getUserEntity(ctx).userID.equals(from) ? EMMsgType.Direct.SENT
				: EMMsgType.Direct.RECEIVE;
		updateSession(ctx, groupId, sessionText(ctx, type, body), direct);
	}

	/** createGroupAndMembers, then the group is cached and its session opened. */
	private static String createServGroup(Context ctx, String groupId, String name, int type, JSONArray members) {
		try {
			JSONObject params = new JSONObject();
			if (groupId != null) {
				params.put("group_id", groupId);
			}
			params.put("group_name", name);
			params.put("group_type", type);
			params.put("members", members);
			GroupBiz groupBiz = new GroupBiz(ctx);
			String result = checkResult(groupBiz.createServGroup(params.toString()));
			if (StringHelper.isError(result)) {
				return result;
			}
			List<ContentValues> rows = JsonUtil.getList(result);
			if (rows == null || rows.isEmpty()) {
				return "##";
			}
			String newId = rows.get(0).getAsString("group_id");
			result = groupBiz.queryServGroupById(newId);
			return StringHelper.isError(result) ? result : openGroup(ctx, newId);
		} catch (JSONException e) {
			return "##" + e.getMessage();
		}
	}

	/** The resultText of a message-service reply, or "##..." when it failed. */
	private static String checkResult(String reply) {
		if (StringHelper.isError(reply)) {
			return reply;
		}
		BaseEntity entity = JsonUtil.fromJson(reply, BaseEntity.class);
		if (entity == null) {
			return "##" + reply;
		}
		if (entity.resultCode < 0) {
			return "##" + entity.resultText;
		}
		return entity.resultText == null ? "" : entity.resultText;
	}

	/** Makes sure the session of a cached group exists: "groupId:groupName". */
	private static String openGroup(Context ctx, String groupId) {
		GroupModel group = new GroupBiz(ctx).queryGroupModel(groupId);
		if (group == null) {
			return "##";
		}
		updateSession(ctx, groupId, null, EMMsgType.Direct.SENT);
		return groupId + ":" + group.getGroup_name();
	}

	/** Creates or updates the session row of the group with its last message text. */
	private static void updateSession(Context ctx, String groupId, String msgTxt, int direct) {
		GroupBiz groupBiz = new GroupBiz(ctx);
		if (groupBiz.queryGroupModel(groupId) == null) {
			groupBiz.queryServGroupById(groupId);
		}
		GroupModel group = groupBiz.queryGroupModel(groupId);
		ContentValues values = new ContentValues();
		values.put("_group_id", groupId);
		values.put("msg_txt", msgTxt);
		values.put("update_time", DateUtils.getCurrentTime());
		values.put("create_time", DateUtils.getCurrentTime());
		values.put("un_read_msg", direct == EMMsgType.Direct.SENT ? 0 : 1);
		if (group != null) {
			values.put("_sname", group.getGroup_name());
			values.put("_group_type", group.group_type);
			values.put("_sphoto", group.group_photo);
			values.put("_stype", group.group_type == EMMsgType.GroupType.NORAML && group.group_memberscount == 2
					? EMMsgType.SessionType.CHAT_SIGNLE : EMMsgType.SessionType.CHAT_GROUP);
		}
		new SessionBiz(ctx).createSession(values, direct);
		if (group != null && group.group_type == EMMsgType.GroupType.CONSULTATION) {
			// the consultations' entry row of the session list (type 25, opens their sub-list)
			boolean seen = direct == EMMsgType.Direct.SENT || groupId.equals(ChatActivity.chatGroupId);
			values.put("_group_id", CONSULTATION_ENTRY_ID);
			values.put("_group_type", EMMsgType.GroupType.PARENTDOC);
			values.put("_sname", ctx.getString(R.string.consultation_online));
			values.put("_sphoto", "");
			values.put("un_read_msg", seen ? 0 : 1);
			new SessionBiz(ctx).createSession(values, seen ? EMMsgType.Direct.SENT : EMMsgType.Direct.RECEIVE);
		}
	}

	/** The text the session list shows for a message. */
	private static String sessionText(Context ctx, int type, String body) {
		switch (type) {
		case EMMsgType.IMAGE:
			return "[" + ctx.getResources().getStringArray(R.array.chat_msg_item)[1] + "]";
		case EMMsgType.VOICE:
			VoiceBody voice = JsonUtil.fromJson(body, VoiceBody.class);
			return voice == null ? "" : voice.playTime + "\"";
		case EMMsgType.FILE:
			FileBody file = JsonUtil.fromJson(body, FileBody.class);
			return file == null ? "" : file.fileName;
		case EMMsgType.LOCATION:
			LocationBody location = JsonUtil.fromJson(body, LocationBody.class);
			return location == null ? "" : location.getAddress();
		default:
			return body;
		}
	}

	/** Stores a new message of the current user and sends it, off the calling thread. */
	private static void send(final Context ctx, final String groupId, final int type, final String body,
			final String sessionTxt) {
		ThreadPoolFactory.submit(new Runnable() {
			@Override
			public void run() {
				String localPath = type == EMMsgType.IMAGE ? body : null;
				String id = saveLocal(ctx, groupId, type, body, sessionTxt, null, localPath);
				deliver(ctx, id);
			}
		});
	}

	/** Stores the message as "sending" and updates its session; returns its id. */
	private static String saveLocal(Context ctx, String groupId, int type, String body, String sessionTxt,
			String ext, String localPath) {
		UserEntity user = PreferencesUtil.getUserEntity(ctx);
		ChatModel model = new ChatModel();
		model.message_id = StringHelper.getUUID();
		model.message_from = user.userID;
		model.message_fromname = user.userName;
		model.message_fromphoto = user.userPhoto;
		model.message_fromorg = user.orgID;
		model.message_fromtype = user.userType;
		model.message_groupid = groupId;
		model.message_to = groupId;
		model.message_type = type;
		model.message_body = body;
		model.message_ext = ext;
		model.localPath = localPath;
		model.message_important = "0";
		model.msg_send_sta = EMMsgType.Status.INPROGRESS;
		model.message_stamp = DateUtils.formatDate(new Date(), "yyyyMMddHHmmssSSS") + "_" + model.message_id;
		model.message_firstdate = DateUtils.getCurrentTime();
		model.message_lastdate = model.message_firstdate;
		new MsgBiz(ctx).saveCache(model);
		updateSession(ctx, groupId, sessionTxt == null ? sessionText(ctx, type, body) : sessionTxt,
				EMMsgType.Direct.SENT);
		return model.message_id;
	}

	/**
	 * Uploads the message's local file if it has one, then sends it; the stored send state follows
	 * (the server's stamp "time_id" re-keys the message).
	 */
	private static void deliver(Context ctx, String messageId) {
		MsgBiz msgBiz = new MsgBiz(ctx);
		ChatModel model = msgBiz.queryMessageById(messageId);
		if (model == null) {
			return;
		}
		msgBiz.updateMsgSendSta(messageId, EMMsgType.Status.INPROGRESS);
		VoiceBody voice = null;
		FileBody file = null;
		String upload = null;
		if (model.message_type == EMMsgType.IMAGE) {
			upload = model.message_body;
		} else if (model.message_type == EMMsgType.VOICE) {
			voice = JsonUtil.fromJson(model.message_body, VoiceBody.class);
			upload = voice == null ? null : voice.filePath;
		} else if (model.message_type == EMMsgType.FILE) {
			file = JsonUtil.fromJson(model.message_body, FileBody.class);
			upload = file == null ? null : file.filePath;
		}
		if (upload != null && new File(upload).isFile()) {
			Map<String, String> files = new HashMap<String, String>();
			files.put(messageId, upload);
			String reply = msgBiz.uploadMultFile(messageId, files);
			String[] paths = StringHelper.isError(reply) ? null : JsonUtil.fromJson(reply, String[].class);
			if (paths == null || paths.length == 0 || paths[0].split(":").length < 3) {
				msgBiz.updateMsgSendSta(messageId, EMMsgType.Status.FAIL);
				return;
			}
			String serverPath = paths[0].split(":")[1];
			if (voice != null) {
				voice.filePath = serverPath;
				msgBiz.updateVoiceMsg(messageId, voice);
			} else if (file != null) {
				file.filePath = serverPath;
				ContentValues values = new ContentValues();
				values.put("message_body", JsonUtil.toJson(file));
				msgBiz.updateCache(values, "message_id = ? ", new String[] { messageId });
			} else {
				msgBiz.updateMsgFile(reply);
			}
			model = msgBiz.queryMessageById(messageId);
		}
		String result = checkResult(msgBiz.saveMsgToServ(model));
		if (StringHelper.isError(result)) {
			msgBiz.updateMsgSendSta(messageId, EMMsgType.Status.FAIL);
		} else if (result.contains("_")) {
			msgBiz.updateMsgSendSta(messageId, result, EMMsgType.Status.SUCCESS);
		} else {
			msgBiz.updateMsgSendSta(messageId, EMMsgType.Status.SUCCESS);
		}
	}
}
