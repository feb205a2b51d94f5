/*
 * Static login calls that bypass BasicBiz handling and return the raw response. login encodes the
 * user id and password JSON with StringHelper.stressCode and sends the result under the "login"
 * field. On a JSON error it returns "##" plus the message. reLogin sends a GET to a relogin path
 * ending in the session id.
 */
package com.alvivia.edu345.os.data;

import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.network.HttpRest;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonFunction {

	/**
	 * 登陆
	 * @param userName
	 * @param userPwd
	 * @return
	 */
	public static String login(String userName, String userPwd) {
		String json;
		try {
			JSONObject obj = new JSONObject();
			obj.put("userID", userName);
            obj.put("userPwd", userPwd);
			String coderPwd = StringHelper.stressCode(obj.toString());

			obj = new JSONObject();
			obj.put("login", coderPwd);
			
			String uri = "http://app.edu-service.example/api/authors/v1/login";
			json = HttpRest.doPost(uri,obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			json = "##" + e.getMessage();
		}
		
		return json;
	}
	
	public static String reLogin(String sessionId) {
		String uri = "http://app.edu-service.example/api/authors/v1/relogin/" + sessionId;
		return HttpRest.doGet(uri);
	}
}
