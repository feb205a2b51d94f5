/*
 * Holds the server's JSON API action names as string constants, one for each operation such as
 * login, messaging, password change, circle and friend handling, and phone verification. They are
 * interface constants, so any class can read them without implementing the interface.
 */
package com.alvivia.edu345.os.util.network;

public interface HttpMethod {
    String LOGIN = "JsonLogin"; // 登陆
    String LOGIN_MSG = "JsonGodLogin"; // 登陆获取消息
    String HAVE_READ = "JsonSetMessageHaveRead"; // 设置信息已读
    String KENGEN = "JsonGetPwdKey"; // 获取加密秘钥
    String OPER_GROUP = "JsonGroupSet"; // 加入、退出圈子
    String CIRCLE_GET = "JsonGzqSet"; // 获取圈子
    String FRIEND_SET = "JsonFriendSet"; // 添加好友
    String GET_MESSAGE = "JsonGetMessage"; // 获取消息
    /**
     * Holds the same string as HAVE_READ, so both names select one action.
     */
    String MESSAGE_READ = "JsonSetMessageHaveRead"; // 消息已读
    String CHANGE_PWD = "JsonChangePwd"; // 修改密码
    String LOGOUT = "JsonGodLogout"; // 登出
    String BIND_PHONE = "JsonVerifyAuth"; // 绑定、修改手机
    String REGISTER_CLIENT="JsonGtGrown345RegisterClientID";
    String VERIFY="JsonVerifyCode";//发送验证码
    String HAS_CODE="JsonHasAuth";//验证码验证
    String SEND_MESSAGE="JsonPushMessage";
    String SEND_MESSAGE_TOLIST="JsonPushMessageToList";
    String PUSH_NOTICE = "JsonPushNotice";
    String HAS_PHONE = "JsonHasPhone";
    String MSG_DEPT = "JsonMsgDeptGet";
    String MSG_DATAGET = "JsonMsgDataGet";
    String VERIFY_PHONE = "JsonVerifyPhone"; // 验证手机号码
    String GET_COMPANY = "JsonItemUserGetCompany";
    String GET_ACCOUNT = "JsonItemUserGet";
    String MODIFY_PWD = "JsonUserPwd";
}
