/*
 * Follow-relation operations for users. getFriendList fetches the followed list in one request
 * with offset -1 and keeps no stored state. getPersonList and getFansList page with offsets stored
 * under "foci" and "fans", advancing them only on non-error responses. Following and unfollowing
 * read the current user from preferences and POST or DELETE the path
 * users/{current}/foci/{target}.
 */
package com.alvivia.edu345.os.data;

import android.content.Context;

import com.alvivia.edu345.os.entity.Person;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.List;

public class AttentionBiz extends BasicBiz{

	public AttentionBiz(Context context) {
		super(context);
	}
	
	public List<Person> getFriendList(String userId){
		String uri = getBaseUri() + "users/" + userId + "/foci";
		// Offset -1 is passed as is, and no offset is read or written for this list.
		String json = super.doGet(uri,getOffsetParams(-1));
		if(StringHelper.isError(json)){
			return null;
		}else{
			return JsonUtil.fromJsonList(json, Person.class);
		}
	}
	
	public List<Person> getPersonList(String userId,boolean isRefresh){
		String key = "foci";
		int defval = 0;
		// The "foci" key is shared by every userId, so paging one user's list moves the position
		// used for another's.
		int offset = PreferencesUtil.getInt(mContext, key, defval);
		if(isRefresh) offset = 0;
		
		String uri = getBaseUri() + "users/" + userId + "/foci";
		String json = super.doGet(uri,getOffsetParams(offset));
		List<Person> list = null;
		if(StringHelper.isError(json)){
			list = null;
		}else{
			PreferencesUtil.setInt(mContext,key, offset + 1);
			list = JsonUtil.fromJsonList(json, Person.class);
		}
		
		return list;
	}

	/**
	 * 关注，attenId关注人id
	 * @param attenId
	 * @return
	 */
	public String saveAttention(String attenId){
		// A stored user entity is required, since its userID is read without a null check.
		UserEntity user = PreferencesUtil.getUserEntity(mContext);
		
		String uri = getBaseUri() + "users/" + user.userID + "/foci/" + attenId;
		return super.doPost(uri);
	}
	
	/**
	 * 根据关注人员id删除关注关系
	 * @param attenId
	 * @return
	 */
	public String delAttention(String attenId){
		UserEntity user = PreferencesUtil.getUserEntity(mContext);
		
		String uri = getBaseUri() + "users/" + user.userID + "/foci/" + attenId;
		return super.doDelete(uri);
	}
	
	public List<Person> getFansList(String userId,boolean isRefresh){
		String key = "fans";
		int defval = 0;
		int offset = PreferencesUtil.getInt(mContext, key, defval);
		if(isRefresh) offset = 0;
		
		String uri = getBaseUri() + "users/" + userId + "/fans";
		String json = super.doGet(uri,getOffsetParams(offset));
		List<Person> list = null;
		if(StringHelper.isError(json)){
			list = null;
		}else{
			PreferencesUtil.setInt(mContext,key, offset + 1);
			list = JsonUtil.fromJsonList(json, Person.class);
		}
		
		return list;
	}
}
