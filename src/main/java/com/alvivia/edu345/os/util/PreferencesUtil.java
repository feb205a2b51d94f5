package com.alvivia.edu345.os.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvivia.edu345.os.entity.SessionEntity;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.entity.UserEvaluateEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings kept in SharedPreferences; objects are stored as JSON text.
 */
public final class PreferencesUtil {

    private static final String NAME = "edu345_prefs";
    private static final String KEY_USER = "_user";
    private static final String KEY_CACHE_USERS = "_cache_users";
    private static final String KEY_EVALUATE = "_user_evaluate";

    /** The user last read or stored (for checks that have no Context, StringHelper.isAdmin). */
    static volatile UserEntity lastUser;

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static UserEntity getUserEntity(Context context) {
        UserEntity user = JsonUtil.fromJson(getPrefs(context).getString(KEY_USER, null), UserEntity.class);
        lastUser = user;
        return user;
    }

    public static void setUserEntity(Context context, UserEntity user) {
        getPrefs(context).edit().putString(KEY_USER, user == null ? null : JsonUtil.toJson(user)).commit();
        lastUser = user;
    }

    /** The session of the stored user; null when nobody is signed in. */
    public static SessionEntity getSession(Context context) {
        UserEntity user = getUserEntity(context);
        if (user == null || StringHelper.isEmpty(user.sessionID)) {
            return null;
        }
        SessionEntity session = new SessionEntity();
        session.sessionID = user.sessionID;
        return session;
    }

    /** Remembers the account for the login screen, most recent first. */
    public static void addUser(Context context, UserEntity user) {
        List<UserEntity> users = new ArrayList<UserEntity>();
        users.add(user);
        List<UserEntity> old = getCacheUser(context);
        if (old != null) {
            for (UserEntity u : old) {
                if (u.userID != null && !u.userID.equals(user.userID)) {
                    users.add(u);
                }
            }
        }
        getPrefs(context).edit().putString(KEY_CACHE_USERS, JsonUtil.toJson(users)).commit();
    }

    public static List<UserEntity> getCacheUser(Context context) {
        return JsonUtil.fromJsonList(getPrefs(context).getString(KEY_CACHE_USERS, null), UserEntity.class);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static String getString(Context context, String key) {
        return getPrefs(context).getString(key, null);
    }

    public static void setString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static String[] getArrays(Context context, String key) {
        return JsonUtil.fromJson(getPrefs(context).getString("_arrays" + key, null), String[].class);
    }

    public static void setArrays(Context context, String key, String[] values) {
        getPrefs(context).edit().putString("_arrays" + key, JsonUtil.toJson(values)).commit();
    }

    /** The evaluation is kept per stored user, under the evaluate key followed by the user's id. */
    private static String evaluateKey(Context context) {
        UserEntity user = getUserEntity(context);
        return KEY_EVALUATE + (user == null ? "" : user.userID);
    }

    public static UserEvaluateEntity getUserEvaluate(Context context) {
        return JsonUtil.fromJson(getPrefs(context).getString(evaluateKey(context), null), UserEvaluateEntity.class);
    }

    public static void setUserEvaluateEntity(Context context, UserEvaluateEntity entity) {
        getPrefs(context).edit().putString(evaluateKey(context), entity == null ? null : JsonUtil.toJson(entity)).commit();
    }
}
