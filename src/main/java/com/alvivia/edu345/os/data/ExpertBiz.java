/*
 * Reads the expert list, expert details and comments on an expert, and posts new comments. The
 * list calls page with offsets stored in preferences; a refresh resets to 0, and a successful
 * fetch advances the offset by one. getExpertList keeps separate offsets for browsing and
 * searching. When the signed-in user is an expert, it also drops that user's own entry from the
 * returned page.
 */
package com.alvivia.edu345.os.data;

import android.content.Context;

import com.google.resting.component.RequestParams;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.Person;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.entity.UserEvaluation;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.List;

public class ExpertBiz extends BasicBiz {

    public ExpertBiz(Context context) {
        super(context);
    }

    public List<Person> getExpertList(String searchKey, boolean isRefresh) {
        // With no search key the offset key is "experts0", and with one it is "experts1". All
        // search terms therefore share a single paging position.
        int searchType = StringHelper.isEmpty(searchKey) ? 0 : 1;
        String key = "experts" + searchType;
        int offset = PreferencesUtil.getInt(mContext, key, 0);
        if (isRefresh) {
            offset = 0;
        }
        String link = getBaseUri() + "experts";
        RequestParams params = getOffsetParams(offset);
        params.add("search", searchKey);
        String jsonText = doGet(link, params);
        if (StringHelper.isError(jsonText)) {
            return null;
        } else {
            PreferencesUtil.setInt(mContext, key, offset + 1);
            List<Person> list = JsonUtil.fromJsonList(jsonText, Person.class);
            if (list != null && !list.isEmpty()) {
                UserEntity mUser = PreferencesUtil.getUserEntity(mContext);
                // Only the first entry whose itemID equals the user's id is removed, so that page
                // can hold one fewer item. A null userID skips the match entirely.
                if (DataTypeEnum.Identity.EXPERT.getName().equals(mUser.userType)) {
                    Person temp = null;
                    for (Person mPerson : list) {
                        if (mUser.userID != null && mUser.userID.equals(mPerson.itemID)) {
                            temp = mPerson;
                            break;
                        }
                    }
                    if (temp != null) {
                        list.remove(temp);
                    }
                }
            }
            return list;
        }
    }

    /**
     * The response is parsed as it comes, without the error check that the list calls make.
     */
    public Person getExpertDetail(String expertId) {
        String link = getBaseUri() + "experts/" + expertId;
        String jsonText = doGet(link);
        return JsonUtil.fromJson(jsonText, Person.class);
    }

    public List<UserEvaluation> getEvaluations(String expertId, boolean isRefresh) {
        // One offset key is shared by comment lists for every expert, so switching experts needs a
        // refresh.
        String exp_key = "experts_comments";
        int offset = PreferencesUtil.getInt(mContext, exp_key, 0);
        if (isRefresh) {
            offset = 0;
        }
        String link = getBaseUri() + "experts/" + expertId + "/comments";
        String jsonText = doGet(link, getOffsetParams(offset));
        if (StringHelper.isError(jsonText)) {
            return null;
        } else {
            PreferencesUtil.setInt(mContext, exp_key, offset + 1);
            return JsonUtil.fromJsonList(jsonText, UserEvaluation.class);
        }
    }

    public String saveEvaluation(UserEvaluation evaluation) {
        // The expert the comment is posted to is taken from evaluation.itemBlogItem.
        String link = getBaseUri() + "experts/" + evaluation.itemBlogItem + "/comments";
        String jsonText = doPost(link, JsonUtil.toJson(evaluation));
        return jsonText;
    }

}
