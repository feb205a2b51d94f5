/*
 * Shows one friend's profile, with name, account id and head image, and can open a one-to-one chat
 * with that friend. In the background, loadSources reads the current user, fetches the friend
 * record, parses the first row into a FriendModel and downloads the photo into the ".header"
 * store. The callback then fills in the views and hides the action buttons when the profile
 * belongs to the current user. The send button creates a group containing only mModel and opens
 * ChatActivity with the returned fields. mModel stays null until a load succeeds.
 */
package com.alvivia.edu345.os.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.ChatCommonBiz;
import com.alvivia.edu345.os.data.FriendBiz;
import com.alvivia.edu345.os.entity.BaseEntity;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.entity.msg.FriendModel;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.callback.Callback;
import com.alvivia.edu345.os.util.file.FileUtils;
import com.alvivia.edu345.os.util.file.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FriendDetailActivity extends InnerParentActivity {

	private ImageView imgHead;
	private TextView tvName;
	private TextView tvAccount;
	private Button btnSend;
	private Button btnAdd;
	
	private FriendModel mModel;
	/**
	 * This is set in the background Callable before the model is returned, and the callback
	 * compares it with model.friendId to detect the user's own profile.
	 */
	private String curUserId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_detail);
		initControl();
		addListeners();
		loadSources();
	}
	
	private void initControl(){
		imgHead = (ImageView)findViewById(R.id.img_head);
		tvName = (TextView)findViewById(R.id.tv_name);
		tvAccount = (TextView)findViewById(R.id.tv_account);
		btnAdd = (Button)findViewById(R.id.btn_add_friend);
		btnSend = (Button)findViewById(R.id.btn_send_msg);
	}
	
	private void addListeners(){
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//TODO 加为好友
			}
		});
		
		imgHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//TODO 查看大图
			}
		});
		
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createSingleRoom();
			}
		});
		
	}
	
	private void loadSources(){
		this.doAsync(new Callable<FriendModel>() {
			
			@Override
			public FriendModel call() throws Exception {
				FriendModel model = null;
				FriendBiz fBiz = new FriendBiz(FriendDetailActivity.this);
				String friendId = getItemId();
				UserEntity entity = PreferencesUtil.getUserEntity(mContext);
				// The method returns early, leaving curUserId unset; the callback then stops at
				// the null model and never compares against it.
				if(entity == null){
					mHandler.sendErrorMessage(R.string.error_unknow);
					return null;
				}
				curUserId = entity.userID;
				
				String result = fBiz.getFriend(friendId);
				// There are three outcomes: an error string, a negative result code, or result
				// text holding a list. Only the first row is used, and an empty list leaves the
				// model null.
				if(StringHelper.isError(result)){
					mHandler.sendErrorMessage(result);
				}else{
					BaseEntity msg = JsonUtil.fromJson(result, BaseEntity.class);
					if (msg.getResultCode() < 0) {
						mHandler.sendErrorMessage(msg.getResultText());
					} else {
						List<ContentValues> list = JsonUtil.getList(msg.getResultText());
						if(list != null && !list.isEmpty()){
							ContentValues values = list.get(0);
							model = new FriendModel();
							model.friendName = values.getAsString("item_name");
							model.friendId = values.getAsString("item_id");
							model.friendOrg = values.getAsString("item_org");
							
							String actionUrl = values.getAsString("item_photo");
							// An empty photo URL is stored as "", which makes the callback show
							// the default head image.
							if(TextUtils.isEmpty(actionUrl)){
								model.friendHead = "";
							}else{
								actionUrl = StringHelper.appendHead(actionUrl);
								// The value returned by downLoadFile is what the callback later
								// passes to ImageUtil.getImageBitmap under the same ".header"
								// name.
								model.friendHead = FileUtils.downLoadFile(FriendDetailActivity.this, actionUrl, ".header");
							}
						}
					}
				}
				return model;
			}
		}, new Callback<FriendModel>() {
			
			@Override
			public void onCallback(FriendModel model) {
				if(model == null){
					mModel = null;
					return;
				}
				mModel = model;
				
				
				// On the user's own profile both buttons are hidden. Otherwise only btnSend is
				// made visible, and btnAdd keeps whatever visibility the layout gave it.
				if(model.friendId.equals(curUserId)){
					UI.hideView(btnSend);
					UI.hideView(btnAdd);
				}else{
					UI.showView(btnSend);
				}
				
				tvName.setText(model.friendName);
				tvAccount.setText(model.friendId);
				
				if(TextUtils.isEmpty(model.friendHead)){
					imgHead.setImageResource(R.mipmap.default_head_image);
				}else{
					int size = getResources().getDimensionPixelSize(R.dimen.normal_size);
					Bitmap bmp = ImageUtil.getImageBitmap(mContext, ".header", model.friendHead, size );
					imgHead.setImageBitmap(bmp );
				}
				
			}
		});
	}
	
	
	private void createSingleRoom(){
		
		this.doAsync(new Callable<String>() {
			
			@Override
			public String call() throws Exception {
				// With no loaded model, no group is created; the "##" marker goes through the same
				// isError check in the callback as a real result does.
				if(mModel == null){
					return "##";
				}
				List<FriendModel> list = new ArrayList<FriendModel>();
				list.add(mModel);
				String groupResult = ChatCommonBiz.createGroup(FriendDetailActivity.this, list);
				return groupResult;
			}
		}, new Callback<String>() {

			@Override
			public void onCallback(String result) {
				if(StringHelper.isError(result)){
					mHandler.sendErrorMessage(result);
				}else{
					Intent intent = new Intent();
					// The result is split on ':' into the "_data" array; for example, "x:y"
					// becomes {"x","y"}, sent with "_type" set to 1.
					String[] params = result.split(":");
					intent.putExtra("_data", params);
					intent.putExtra("_type", 1);
					intent.setClass(FriendDetailActivity.this, ChatActivity.class);
					startActivity(intent);
					// Finishing here means pressing back from the chat skips this profile screen.
					finish();
				}
			}
		});
	}
	
	
}
