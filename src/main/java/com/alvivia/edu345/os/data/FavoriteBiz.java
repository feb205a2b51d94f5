/*
 * Lists, adds and removes a user's favorites under "users/{userId}/favorites". The list call pages
 * with an offset stored in preferences under "favorites". A refresh resets it to 0, and each
 * successful fetch stores offset + 1.
 */
package com.alvivia.edu345.os.data;

import android.content.Context;

import com.alvivia.edu345.os.entity.FavoriteEntity;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.List;

public class FavoriteBiz extends BasicBiz {
    /**
     * A single offset key is shared across all users, so viewing another user's favorites needs a
     * refresh.
     */
    private static final String key = "favorites";

    public FavoriteBiz(Context context) {
        super(context);
    }

    public List<FavoriteEntity> getFavorite(String userId, boolean isRefresh) {
        String link = getBaseUri() + "users/" + userId + "/favorites";
        int offset = PreferencesUtil.getInt(mContext, key, 0);
        if (isRefresh) {
            offset = 0;
        }
        String jsonText = doGet(link, getOffsetParams(offset));
        if (StringHelper.isError(jsonText)) {
            return null;
        } else {
            PreferencesUtil.setInt(mContext, key, offset + 1);
            return JsonUtil.fromJsonList(jsonText, FavoriteEntity.class);
        }
    }

    public String saveFavorite(String userId, String itemId) {
        // The item id travels in the path, and the POST carries no body.
        String link = getBaseUri() + "users/" + userId + "/favorites/" + itemId;
        String jsonText = doPost(link);
        return jsonText;
    }

    public String delFavorite(String userId, String itemId) {
        String link = getBaseUri() + "users/" + userId + "/favorites/" + itemId;
        String jsonText = doDelete(link);
        return jsonText;
    }

}
