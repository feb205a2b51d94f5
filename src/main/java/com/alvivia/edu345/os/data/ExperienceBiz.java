/*
 * Reads, posts, updates and deletes experience entries attached to articles. The two list calls
 * page through results using an offset saved in preferences under a key of their own. A refresh
 * restarts at 0, and each successful fetch stores offset + 1 so the next call asks for the
 * following page. An error response leaves the stored offset unchanged.
 */
package com.alvivia.edu345.os.data;

import android.content.Context;

import com.alvivia.edu345.os.entity.ArticleExperience;
import com.alvivia.edu345.os.entity.ExperienceEntity;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.List;

public class ExperienceBiz extends BasicBiz {

    /**
     * The two keys keep separate paging positions, but ARTICLE_EXPS_KEY is shared by all articles,
     * so moving to another article needs a refresh to start at 0.
     */
    private static final String ARTICLE_EXPS_KEY = "_article_exps_key";
    private static final String MINE_EXPS_KEY = "_mine_exps_key";

    public ExperienceBiz(Context context) {
        super(context);
    }

    public List<ArticleExperience> getExperienceList(String articleId, boolean isRefresh) {
        int offset = PreferencesUtil.getInt(mContext, ARTICLE_EXPS_KEY, 0);
        if (isRefresh) {
            offset = 0;
        }

        String link = getBaseUri() + "articles/" + articleId + "/exps";

        String jsonText = doGet(link, getOffsetParams(offset));
        if (StringHelper.isError(jsonText)) {
            return null;
        } else {
            // For example, a refresh fetches offset 0 and stores 1, so the next non-refresh call
            // requests offset 1.
            PreferencesUtil.setInt(mContext, ARTICLE_EXPS_KEY, offset + 1);
            return JsonUtil.fromJsonList(jsonText, ArticleExperience.class);
        }
    }

    public List<ArticleExperience> getMyExperience(String userId, boolean isRefresh) {
        int offset = PreferencesUtil.getInt(mContext, MINE_EXPS_KEY, 0);
        if (isRefresh) {
            offset = 0;
        }
        // Without a userId the request goes to "articles/exps" with no user segment.
        String link = getBaseUri() + "articles/exps";
        if (!StringHelper.isEmpty(userId)) {
            link += "/" + userId;
        }

        String jsonText = doGet(link, getOffsetParams(offset));
        if (StringHelper.isError(jsonText)) {
            return null;
        } else {
            PreferencesUtil.setInt(mContext, MINE_EXPS_KEY, offset + 1);
            return JsonUtil.fromJsonList(jsonText, ArticleExperience.class);
        }
    }

    public String saveExperience(ExperienceEntity exp) {
        // The target article comes from exp.itemArticle, so that field must be set before saving
        // or updating.
        String link = getBaseUri() + "articles/" + exp.itemArticle + "/exps";
        String jsonText = doPost(link, JsonUtil.toJson(exp));
        return jsonText;
    }

    public String updExperience(ExperienceEntity exp) {
        String link = getBaseUri() + "articles/" + exp.itemArticle + "/exps";
        String jsonText = doPut(link, JsonUtil.toJson(exp));
        return jsonText;
    }

    public String delExperience(String expId) {
        // Deletion addresses the experience by its own id, without the article path.
        String link = getBaseUri() + "articles/exps/" + expId;
        String jsonText = doDelete(link);
        return jsonText;
    }
}
