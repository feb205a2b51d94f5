/*
 * Keeps a local cache of the current user's friends and talks to a message service for friend
 * lookup and invitations. queryServFriendList pulls followed persons through AttentionBiz and
 * replaces the cached rows with them. The query methods read that cache through BaseBiz helpers,
 * and makeObject maps each row to a FriendModel. Every server action goes through operationFriend,
 * which wraps the action name, the session id and a parameter JSON into one "JsonFriendSet" post.
 * Failures come back as "##"-prefixed strings rather than exceptions.
 */
package com.alvivia.edu345.os.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alvivia.edu345.os.database.BaseColumns;
import com.alvivia.edu345.os.entity.BaseEntity;
import com.alvivia.edu345.os.entity.Person;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.entity.msg.FriendModel;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendBiz extends BaseBiz<FriendModel> {

    public FriendBiz(Context context) {
        super(context, BaseColumns.FRIEND_URI);
    }

    /**
     * A null or empty result leaves the cache as it is; otherwise clearAndSave replaces it. Each
     * row gets the same fixed web-service string and the current user's orgID.
     */
    public void queryServFriendList() {
        AttentionBiz biz = new AttentionBiz(mContext);
        UserEntity user = PreferencesUtil.getUserEntity(mContext);

        List<Person> friends = biz.getPersonList(user.userID, true);
        if (friends != null && !friends.isEmpty()) {
            List<ContentValues> mList = new ArrayList<>();
            for (Person item : friends) {
                ContentValues values = new ContentValues();
                values.put("friends_goodid", item.itemID);
                values.put("friends_name", item.itemName);
                values.put("friends_websrv", "http://app.example:345");
                values.put("friends_photo", item.itemPhoto);
                values.put("friends_goodorg", user.orgID);
                values.put("friends_sta", item.itemIsOnline_r);

                mList.add(values);
            }
            clearAndSave(mList);
        }
    }

    /**
     * Sends the same payload as searchFriend with an empty goodOrg; only the action name differs.
     */
    public String getFriend(String goodId) {
        String jsonText;
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("goodID", goodId);
            jsonObj.put("goodOrg", "");
            jsonText = operationFriend("goodInfo", jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            jsonText = "##" + e.getMessage();
        }
        return jsonText;
    }

    public String searchFriend(String goodId) {
        String jsonText;
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("goodID", goodId);
            jsonObj.put("goodOrg", "");
            jsonText = operationFriend("search", jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            jsonText = "##" + e.getMessage();
        }
        return jsonText;
    }

    /**
     * Runs two steps, "addPre" and then "add" unless the first step's result text is "1". It
     * returns "" when "add" succeeds and "1" when the pre-step reported "1" and "add" was skipped.
     * On failure it returns either the error response itself or "##" plus the server's result
     * text.
     */
    public String sendFriendInvite(FriendModel model) {
        String jsonText = addPrevFriend(model);

        String errKey = "";
        if (!StringHelper.isError(jsonText)) {
            BaseEntity base = JsonUtil.fromJson(jsonText, BaseEntity.class);
            // A negative result code is treated as a failure even when the response itself is not
            // an error.
            if (base.getResultCode() < 0) {
                errKey = "##" + base.getResultText();
            } else {
                String rst = base.getResultText();
                errKey = rst;
                if (!"1".equals(rst)) {
                    jsonText = addFriendToServ(model);
                    if (!StringHelper.isError(jsonText)) {
                        base = JsonUtil.fromJson(jsonText, BaseEntity.class);
                        if (base.getResultCode() < 0) {
                            errKey = "##" + base.getResultText();
                        } else {
                            errKey = "";
                        }
                    } else {
                        errKey = jsonText;
                    }
                }
            }
        } else {
            errKey = jsonText;
        }
        return errKey;
    }

    public String addPrevFriend(FriendModel model) {
        String jsonText;
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("goodID", model.friendId);
            jsonObj.put("goodOrg", model.friendOrg);
            jsonText = operationFriend("addPre", jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            jsonText = "##" + e.getMessage();
        }
        return jsonText;
    }

    public String addFriendToServ(FriendModel model) {
        String jsonText;
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("goodID", model.friendId);
            jsonObj.put("goodOrg", model.friendOrg);
            // The invite text is always sent empty.
            jsonObj.put("inviteTxt", "");
            jsonText = operationFriend("add", jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            jsonText = "##" + e.getMessage();
        }
        return jsonText;
    }

    /**
     * The parameter JSON is nested as a string, passed through StringHelper.stressCode, next to
     * the session id. A JSONException becomes "##" plus its message, so callers only ever receive
     * a string.
     */
    private String operationFriend(String action, String jsonParamters) {
        String jsonText;
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("sessionID", getSessionId());
            jsonObj.put("action", action);
            jsonObj.put("jsonParamters", StringHelper.stressCode(jsonParamters));
            jsonText = doPost(getMessageUrl(), "JsonFriendSet", jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonText = "##" + e.getMessage();
        }
        return jsonText;
    }

    /**
     * 查询当前用户的本地好友，按投递计数降序
     */
    public Cursor queryOftenFriend() {
        // Raw SQL filtered on the current user's cache code and ordered by datum_count, which
        // updateDatumCount increments. When no user is stored, it binds an empty string. Unlike
        // queryAllFriend, it does not filter on datum_type.
        StringBuilder builder = new StringBuilder();
        builder.append(" SELECT * FROM ").append("tb_firend");

        UserEntity user = PreferencesUtil.getUserEntity(mContext);
        String userCode = user == null ? "" : user.userID;

        builder.append(" WHERE ").append("_cache_user_code").append(" = ? ");

        builder.append(" ORDER BY ").append("datum_count").append(" DESC ");

        return queryCacheCursor(builder.toString(), new String[]{userCode});
    }

    /**
     * 查询本地所有好友，按名称排序
     */
    public Cursor queryAllFriend() {

        // Selects only rows whose datum_type is "0", with no per-user filter.
        String where = "datum_type = ? ";

        String[] whereValues = new String[]{
                "0"
        };

        String sortBy = "friends_name";

        return queryCacheCursor(BaseColumns.FriendColumns.allColumns, where, whereValues, sortBy);
    }

    /**
     * 根据ID或名称前缀查询本地好友
     */
    public List<FriendModel> queryList(String searchValue) {

        // Prefix match on either id or name. For example, "li" binds "li%" to both LIKE
        // placeholders, and "0" fills the datum_type slot.
        StringBuilder selections = new StringBuilder();
        selections.append("datum_type").append(" = ? ");
        selections.append(" AND ").append(" (");
        selections.append("friends_goodid").append(" LIKE ? ");
        selections.append(" OR ");
        selections.append("friends_name").append(" LIKE ? ");
        selections.append(")");

        String[] whereValues = new String[]{
                "0",
                (searchValue + "%"),
                (searchValue + "%")
        };

        return queryObjectList(BaseColumns.FriendColumns.allColumns, selections.toString(), whereValues, null);
    }

    /**
     * 根据ID列表查询本地好友
     */
    public List<FriendModel> getFriendListByIds(String[] itemIds) {
        // Builds one placeholder per id and binds the ids as arguments; for example, 3 ids give
        // "friends_goodid IN (?,?,?)".
        String[] placeholders = new String[itemIds.length];
        Arrays.fill(placeholders, "?");
        final String selection = "friends_goodid IN "
                + "(" + TextUtils.join(",", placeholders) + ")";

        return queryObjectList(BaseColumns.FriendColumns.allColumns, selection, itemIds, null);
    }

    /**
     * 根据ID列表查询本地好友
     */
    public Cursor queryFriendByItems(String[] itemIds) {
        // Uses the same selection as getFriendListByIds but returns the raw Cursor instead of
        // mapped models.
        String[] placeholders = new String[itemIds.length];
        Arrays.fill(placeholders, "?");
        final String selection = "friends_goodid IN "
                + "(" + TextUtils.join(",", placeholders) + ")";

        return queryCacheCursor(BaseColumns.FriendColumns.allColumns, selection, itemIds, null);
    }

    /**
     * 好友投递计数加一
     */
    public void updateDatumCount(String itemId) {
        // The increment happens in SQL, so no read is needed first; an id with no matching row
        // changes nothing.
        StringBuffer sql = new StringBuffer();
        sql.append(" UPDATE ").append("tb_firend");
        sql.append(" SET ");
        sql.append("datum_count").append(" = ")
                .append("datum_count").append(" + 1 ");

        sql.append(" WHERE ").append("friends_goodid").append(" = ? ");

        updateCache(sql.toString(), new String[]{itemId});
    }

    /**
     * Reads columns by name, so column order does not matter. datum_count and the online status
     * are not copied into the model.
     */
    @Override
    FriendModel makeObject(Cursor cursor) {
        FriendModel model = new FriendModel();
        model.friendId = cursor.getString(cursor.getColumnIndex("friends_goodid"));
        model.friendName = cursor.getString(cursor.getColumnIndex("friends_name"));
        model.friendOrg = cursor.getString(cursor.getColumnIndex("friends_goodorg"));
        model.webSrv = cursor.getString(cursor.getColumnIndex("friends_websrv"));
        model.friendHead = cursor.getString(cursor.getColumnIndex("friends_photo"));
        model.createTime = cursor.getString(cursor.getColumnIndex("friends_firstdate"));
        return model;
    }

    /**
     * Names friends_goodid as the key column that BaseBiz uses for this table.
     */
    @Override
    String getKey() {
        return "friends_goodid";
    }

    /**
     * No values are built from a FriendModel; cache rows are written from the ContentValues that
     * queryServFriendList assembles.
     */
    @Override
    ContentValues getValues(FriendModel t) {
        return null;
    }
}
