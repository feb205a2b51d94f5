/*
 * Fetches and saves evaluation test papers, keeping one UserEvaluateEntity cached in preferences
 * as the working copy. getTestSubjects returns the cached entity's subjects when one exists.
 * Otherwise it downloads either a blank paper ("tests") or a saved answer ("tests/answer"), caches
 * it, and parses its itemBody into TestSubject objects. The two save methods serialize the
 * subjects into itemBody, then POST when the entity has no itemID and PUT when it has one.
 * saveTestPaper keeps the cache after a successful save, while saveTestPaperToServer clears it.
 */
package com.alvivia.edu345.os.data;

import android.content.Context;

import com.alvivia.edu345.os.entity.TestSubject;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.entity.UserEvaluateEntity;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.List;

public class EvaluateBiz extends BasicBiz {

    public EvaluateBiz(Context context) {
        super(context);
    }

    /**
     * A null userId leaves the user segment off the request URL in getTestSubjects.
     */
    public List<TestSubject> getMineTestSubjects(boolean isNew) {
        if (isNew) {
            return getTestSubjectsNew(null);
        } else {
            return getTestSubjectsOld(null);
        }
    }

    public List<TestSubject> getTestSubjectsNew(String userId) {
        return getTestSubjects(userId, true);
    }

    public List<TestSubject> getTestSubjectsOld(String userId) {
        return getTestSubjects(userId, false);
    }

    /**
     * A cached evaluation short-circuits everything: when one is stored, userId and isNew are not
     * consulted and no request is made.
     */
    public List<TestSubject> getTestSubjects(String userId, boolean isNew) {
        UserEvaluateEntity evaluation = PreferencesUtil.getUserEvaluate(mContext);
        if (evaluation == null) {
            String link = getBaseUri();
            if (isNew) {
                link += "tests";
            } else {
                link += "tests/answer";
            }
            // For example, an old paper with a userId requests base + "tests/answer/" + userId.
            if (!StringHelper.isEmpty(userId)) {
                link += "/" + userId;
            }
            String jsonText = doGet(link);
            // The new-paper branch parses the response as a plain TestSubject list. It builds a
            // local entity with a fresh UUID, stores the raw response as itemBody, and returns
            // early without reaching the shared tail below.
            if (isNew) {
                List<TestSubject> subjects = JsonUtil.fromJsonList(jsonText, TestSubject.class);
                if (subjects == null) {
                    return null;
                }
                // 新试卷：以当前用户建立本地测评记录
                UserEntity user = PreferencesUtil.getUserEntity(mContext);
                UserEvaluateEntity newEvaluation = new UserEvaluateEntity();
                newEvaluation.itemID = StringHelper.getUUID();
                newEvaluation.itemOwn = user.userID;
                newEvaluation.itemOwnName_r = user.getUserName();
                newEvaluation.itemPhoto_r = user.getUserPhoto();
                newEvaluation.itemBody = jsonText;
                PreferencesUtil.setUserEvaluateEntity(mContext, newEvaluation);
                return subjects;
            } else {
                // The answer endpoint returns a list of saved evaluations, and only the first is
                // used; an empty or unparseable list gives null.
                List<UserEvaluateEntity> evaluateList = JsonUtil
                        .fromJsonList(jsonText, UserEvaluateEntity.class);
                evaluation = evaluateList != null && !evaluateList.isEmpty() ? evaluateList.get(0) : null;
            }

            if (evaluation == null) {
                return null;
            }

            // Caching the fetched answer makes later calls take the cached branch instead of the
            // network.
            PreferencesUtil.setUserEvaluateEntity(mContext, evaluation);

            return JsonUtil.fromJsonList(evaluation.itemBody, TestSubject.class);
        } else {
            PreferencesUtil.setUserEvaluateEntity(mContext, evaluation);
            return JsonUtil.fromJsonList(evaluation.itemBody, TestSubject.class);
        }
    }

    /**
     * Works on the evaluation cached by getTestSubjects, changing it in place before sending it.
     */
    public String saveTestPaper(List<TestSubject> mList) {
        String link = getBaseUri() + "tests/answer";

        UserEvaluateEntity evaluation = PreferencesUtil.getUserEvaluate(mContext);
        evaluation.itemBody = JsonUtil.toJson(mList);
        String jsonText;
        // A paper created by the new-paper branch of getTestSubjects already has an itemID, so it
        // is sent with PUT rather than POST.
        if (StringHelper.isEmpty(evaluation.itemID)) {
            UserEntity user = PreferencesUtil.getUserEntity(mContext);
            evaluation.itemID = StringHelper.getUUID();
            evaluation.itemOwn = user.userID;
            jsonText = doPost(link, JsonUtil.toJson(evaluation));
        } else {
            evaluation.itemLastDate = DateUtils.getCurrentDateTime();
            jsonText = doPut(link, JsonUtil.toJson(evaluation));
        }
        // The updated entity is written back to preferences only when the response is not an
        // error.
        if (!StringHelper.isError(jsonText)) {
            PreferencesUtil.setUserEvaluateEntity(mContext, evaluation);
        }
        return jsonText;
    }

    /**
     * Unlike saveTestPaper, this creates an empty entity if none is cached and does not stamp
     * itemLastDate. On success it clears the cache, so the next getTestSubjects call fetches from
     * the server again.
     */
    public String saveTestPaperToServer(List<TestSubject> list) {
        String link = getBaseUri() + "tests/answer";

        UserEvaluateEntity bean = PreferencesUtil.getUserEvaluate(mContext);
        if (bean == null) {
            bean = new UserEvaluateEntity();
        }
        bean.itemBody = JsonUtil.toJson(list);
        String jsonText;
        if (StringHelper.isEmpty(bean.itemID)) {
            UserEntity user = PreferencesUtil.getUserEntity(mContext);
            bean.itemID = StringHelper.getUUID();
            bean.itemOwn = user.userID;
            jsonText = doPost(link, JsonUtil.toJson(bean));
        } else {
            jsonText = doPut(link, JsonUtil.toJson(bean));
        }
        if (!StringHelper.isError(jsonText)) {
            PreferencesUtil.setUserEvaluateEntity(mContext, null);
        }
        return jsonText;
    }

    /**
     * PUTs the bare subject list rather than an evaluation entity, and leaves the cache untouched.
     */
    public String updTestPaper(List<TestSubject> mList) {
        String link = getBaseUri() + "tests/answer";
        String jsonText = doPut(link, JsonUtil.toJson(mList));
        return jsonText;
    }

    /**
     * Deletes by id only; the cached evaluation is not touched.
     */
    public String delTestPaper(String id) {
        String link = getBaseUri() + "tests/answer/" + id;
        String jsonText = doDelete(link);
        return jsonText;
    }

}
