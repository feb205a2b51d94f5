/*
 * Wraps the app's account-related HTTP calls around BasicBiz's doGet, doPost and doDelete helpers
 * and the user record kept by PreferencesUtil. login runs a two-step sign-in, first against the
 * main service and then against the message service. It saves the resulting UserEntity and starts
 * a background thread that registers the push client ID once one is available. likes, unLikes,
 * registerClientId, logoutRegisterSrv and queryUserInfo read that saved user for its userID,
 * sessionID or msgServiceUrl, so they expect a successful login first. Other methods return the
 * raw response or a JsonUtil-parsed entity, with null when StringHelper.isError flags the
 * response.
 */
package com.alvivia.edu345.os.data;

import android.content.Context;

import com.google.resting.component.RequestParams;
import com.google.resting.component.impl.BasicRequestParams;
import com.alvivia.edu345.os.entity.BaseEntity;
import com.alvivia.edu345.os.entity.Person;
import com.alvivia.edu345.os.entity.SessionEntity;
import com.alvivia.edu345.os.entity.UpgradeEntity;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.ui.receiver.PermanentReceiver;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class UserBiz extends BasicBiz {
    /**
     * Shared by every instance, so at most one push-registration thread is tracked per process; a
     * later login interrupts the earlier one, which only stops it while it is still sleeping in
     * its polling loop.
     */
    private static Thread sRegisterThread;

    public UserBiz(Context context) {
        super(context);
    }

    /**
     * Returns an empty string on success, or the server's resultText from whichever of the two
     * login steps reported a negative resultCode.
     */
    public String login(String userName, String userPwd) {
        String rzt = CommonFunction.login(userName, userPwd);
        BaseEntity objResult = JsonUtil.fromJson(rzt, BaseEntity.class);

        String errMessage = "";
        if (objResult.resultCode < 0)
            return objResult.resultText;
        else {
            // On success the first response's resultNote carries the user as nested JSON, which
            // supplies the message-service URL, session and organisation for the second step.
            UserEntity userEntity = JsonUtil.fromJson(objResult.resultNote, UserEntity.class);

            rzt = ChatCommonBiz.loginMsg(userEntity.msgServiceUrl, userEntity.sessionID, userEntity.orgID);
            objResult = JsonUtil.fromJson(rzt, BaseEntity.class);
            // A failure here returns before anything is saved, so the previously stored user stays
            // in preferences.
            if (objResult.resultCode < 0)
                return objResult.resultText;

            // The password passed in is copied onto the entity before both saves, so the stored
            // user carries it.
            userEntity.userPwd = userPwd;
            PreferencesUtil.setUserEntity(mContext, userEntity);
            PreferencesUtil.addUser(mContext, userEntity);

            // 注册push服务器
            if (sRegisterThread != null) sRegisterThread.interrupt();
            // Runs off the calling thread because the client ID may not exist yet; it has no time
            // limit and waits until the ID arrives or the thread is interrupted.
            sRegisterThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Polls PermanentReceiver's static MSG_CLIENT_ID every 100 ms; an interrupt
                    // during sleep ends the thread without registering.
                    while (StringHelper.isEmpty(PermanentReceiver.MSG_CLIENT_ID)) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    // Re-reads the user from preferences instead of capturing userEntity, so it
                    // registers with whichever user is saved at the moment the ID arrives.
                    UserEntity _user = PreferencesUtil.getUserEntity(mContext);
                    ChatCommonBiz.registerMsgClientId(_user.msgServiceUrl,
                            _user.sessionID, PermanentReceiver.MSG_CLIENT_ID);
                }
            });
            sRegisterThread.start();

            return errMessage;
        }

    }

    /**
     * Uses the separately stored SessionEntity, not the UserEntity saved by login.
     */
    public String reLogin() {
        SessionEntity sessionEntity = PreferencesUtil.getSession(mContext);
        return CommonFunction.reLogin(sessionEntity.sessionID);
    }

    public Person getPerson(String userId) {
        String uri = getBaseUri() + "users/" + userId;
        String rzt = doGet(uri);

        if (StringHelper.isError(rzt)) return null;

        Person person = JsonUtil.fromJson(rzt, Person.class);
        return person;
    }

    public UserEntity queryUserInfo() {
        return PreferencesUtil.getUserEntity(mContext);
    }

    /**
     * likes and unLikes target the same users/{userID}/likes/{itemID} path; POST adds the like and
     * DELETE removes it.
     */
    public String likes(String itemID) {
        UserEntity userEntity = PreferencesUtil.getUserEntity(mContext);
        String uri = getBaseUri() + "users/" + userEntity.userID + "/likes/" + itemID;
        String rzt = doPost(uri);
        return rzt;
    }

    public String unLikes(String itemID) {
        UserEntity userEntity = PreferencesUtil.getUserEntity(mContext);
        String uri = getBaseUri() + "users/" + userEntity.userID + "/likes/" + itemID;
        String rzt = doDelete(uri);
        return rzt;
    }


    public UpgradeEntity upgrade() {
        String uri = getBaseUri() + "admin/upgrade/android";
        String rzt = doGet(uri);

        if (StringHelper.isError(rzt)) return null;

        UpgradeEntity approval = JsonUtil.fromJson(rzt, UpgradeEntity.class);
        return approval;
    }

    public String getSensitiveWord() {
        String uri = getBaseUri() + "admin/mask";
        String rzt = doGet(uri);
        return rzt;
    }

    public String getSensitiveMd5() {
        String uri = getBaseUri() + "admin/mask/md5";
        String rzt = doGet(uri);
        return rzt;
    }


    public String getAdimg() {
        String uri = getBaseUri() + "admin/adimg";
        String rzt = doGet(uri);
        return rzt;
    }

    /**
     * Posts form parameters straight to the saved user's message-service URL, the same
     * registration the login thread does through ChatCommonBiz.
     */
    public String registerClientId(String clientId) {
        UserEntity user = PreferencesUtil.getUserEntity(mContext);
        String url = user.msgServiceUrl + "/JsonGtGrown345RegisterClientID";
        RequestParams params = new BasicRequestParams();
        params.add("sessionID", user.sessionID);
        params.add("clientID", clientId);
        String rzt = doPost(url, params);
        return rzt;
    }

    public List<UserEntity> getAccountByPhone(String mobile){
        // Built on a fixed host rather than getBaseUri, so changes to the base URI don't affect
        // this call or logoutRegisterSrv.
        final String HEAD_URI = "http://app.vendor.example/api/authors/v1/";
        // Stays null on an error or an empty result, so callers get either null or a non-empty
        // list, never an empty one.
        List<UserEntity> mList = null;

        String uri = HEAD_URI + "querygod/frommobi/" + mobile;
        String rzt = doGet(uri);
        if (StringHelper.isError(rzt)) return mList;
        List<Person> list = JsonUtil.fromJsonList(rzt, Person.class);
        if(list != null && !list.isEmpty()){
            mList = new ArrayList<UserEntity>();
            for(Person person : list){
                // Each Person is mapped onto a new UserEntity, and the queried mobile number is
                // filled in because the Person fields used here don't carry it.
                UserEntity _user = new UserEntity();
                _user.userID = person.itemID;
                _user.userName = person.itemName;
                _user.userPhoto = person.itemPhoto;
                _user.userPhone = mobile;
                mList.add(_user);
            }
        }
        return mList;
    }

    /**
     * The response is discarded; the session ID travels in the path.
     */
    public void logoutRegisterSrv(){
        UserEntity user = PreferencesUtil.getUserEntity(mContext);
        final String HEAD_URI = "http://app.vendor.example/api/authors/v1/";
        String uri = HEAD_URI + "logout/" + user.sessionID;
        doGet(uri);
    }

}
