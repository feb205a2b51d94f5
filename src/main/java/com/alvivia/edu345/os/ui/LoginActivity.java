/*
 * Login screen: at start it loads cached users in the background, prefills the first one's id and
 * password and feeds the list to the autocomplete adapter. When the typed text becomes a valid
 * phone number different from the last one seen, it looks up accounts for that number. Exactly one
 * match is kept in mEntity and used as the login id, and several matches replace the suggestions.
 * login checks the fields and runs UserBiz.login in the background with a progress text. On
 * success it opens MainActivity and finishes; otherwise it shows the error.
 */
package com.alvivia.edu345.os.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.UserBiz;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.ui.adapter.AutoCompleteAdapter;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.ToastUtils;
import com.alvivia.edu345.os.util.UI;

import java.util.List;
import java.util.concurrent.Callable;

public class LoginActivity extends OutParentActivity implements View.OnClickListener {

	private AutoCompleteTextView mAutoComplete;
	private EditText edittextPassword;
	private Button btnLogin;
	private TextView tvForgetPassword;
	private RelativeLayout rlParent;
	private RelativeLayout rlTeacher;
	private AutoCompleteAdapter mListAdapter;
	/**
	 * Last text seen by the watcher, used so that an unchanged number does not trigger a second
	 * lookup.
	 */
	private String mMobilePhone;
	/**
	 * Single account matched by phone number; while set, login uses its userID instead of the
	 * typed text. Every edit clears it.
	 */
	private UserEntity mEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initControl();
		addListener();
		loadSources();
	}

	private void initControl() {
		mAutoComplete = (AutoCompleteTextView) findViewById(R.id.edit_auto_name);
		edittextPassword = (EditText) findViewById(R.id.edittext_password);
		btnLogin = (Button) findViewById(R.id.btn_login);
		tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
		rlParent = (RelativeLayout) findViewById(R.id.rl_parent);
		rlTeacher = (RelativeLayout) findViewById(R.id.rl_teacher);
	}

	private void addListener() {
		btnLogin.setOnClickListener(this);
		tvForgetPassword.setOnClickListener(this);
		rlParent.setOnClickListener(this);
		rlTeacher.setOnClickListener(this);

		mAutoComplete.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Cleared first so that any edit drops the previous match until a new lookup
				// returns.
				mEntity = null;
				if (s != null) {
					String phone = s.toString();
					if (StringHelper.isValidPhone(phone)) {
						// An unchanged number, for example after the multi-account branch resets
						// the text, skips the lookup, and mEntity stays cleared.
						if (phone.equals(mMobilePhone)) {
							// 号码没有变化
							return;
						}
						loadMoreAccount(phone);
					}
					// Non-phone text is stored too, so typing a digit past a valid number and
					// deleting it again runs the lookup again.
					mMobilePhone = phone;
				}
			}
		});
	}

	private void loadSources() {
		doAsync(new Callable<List<UserEntity>>() {

			@Override
			public List<UserEntity> call() throws Exception {
				return PreferencesUtil.getCacheUser(LoginActivity.this);
			}
		}, new com.alvivia.edu345.os.util.callback.Callback<List<UserEntity>>() {

			@Override
			public void onCallback(List<UserEntity> list) {
				// Only the first cached user is prefilled; its setText fires the watcher, which
				// starts a phone lookup if that userID is a valid phone number.
				if (list != null && list.size() > 0) {
					// 默认登录
					UserEntity person = list.get(0);
					mAutoComplete.setText(person.userID);
					edittextPassword.setText(person.userPwd);
				}

				// The adapter is created even when the cached list is null or empty.
				if (mListAdapter == null) {
					mListAdapter = new AutoCompleteAdapter(LoginActivity.this,
							mAutoComplete, list);
					mAutoComplete.setAdapter(mListAdapter);
				} else {
					mListAdapter.changeDataSources(list);
				}
			}
		});
	}

	private void loadMoreAccount(final String phoneNumber) {
		doAsync(new Callable<List<UserEntity>>() {

			@Override
			public List<UserEntity> call() throws Exception {
				UserBiz userBiz = new UserBiz(LoginActivity.this);
				return userBiz.getAccountByPhone(phoneNumber);
			}
		}, new com.alvivia.edu345.os.util.callback.Callback<List<UserEntity>>() {

			@Override
			public void onCallback(List<UserEntity> list) {
				// No account for this number: login falls back to the typed text.
				if (list == null || list.isEmpty()){
					mEntity = null;
					return;
				}
				// 隐藏软件盘
				UI.hideInput(LoginActivity.this);

				System.out
						.println("--------------" + list.size() + "------------");
				// One match is kept as the login account. With several, the suggestions are
				// replaced and the text is reset to the number; that reset fires the watcher, but
				// the number normally equals mMobilePhone, so no new lookup starts.
				if (list.size() == 1) {
					mEntity = list.get(0);
				} else {
					mEntity = null;
					if (mListAdapter == null) {
						mListAdapter = new AutoCompleteAdapter(
								LoginActivity.this, mAutoComplete, list);
						mAutoComplete.setAdapter(mListAdapter);
					} else {
						mListAdapter.changeDataSources(list);
					}
					mAutoComplete.setText(phoneNumber);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_forget_password:
			forgetPassword();
			break;
		default:
			break;
		}
	}

	/**
	 * 密码找回
	 */
	private void forgetPassword() {
		ToastUtils.showToast(LoginActivity.this,
				getString(R.string.forget_password));
	}

	/**
	 * 登录操作
	 */
	private void login() {
		String userName = mAutoComplete.getText().toString();
		String userPwd = edittextPassword.getText().toString();
		// With a matched account the typed text is ignored and the account's userID is used.
		userName = mEntity == null ? userName : mEntity.userID;
		final String userId = userName;
		// An empty id is rejected only when no account is matched; with a match, userId comes from
		// mEntity.
		if (StringHelper.isEmpty(userId) && mEntity == null) {
			mHandler.sendErrorMessage(R.string.id_is_not_null);
		} else if (StringHelper.isEmpty(userPwd)) {
			mHandler.sendErrorMessage(R.string.pwd_is_not_null);
		} else {
			// Background login with a progress message. The result string is tested with
			// StringHelper.isError, and the third callback shows an exception's message.
			doAsync(R.string.nullvalue, R.string.logining,
					new Callable<String>() {

						@Override
						public String call() throws Exception {
							UserBiz userBiz = new UserBiz(LoginActivity.this);
							return userBiz.login(userId, userPwd);
						}
					}, new com.alvivia.edu345.os.util.callback.Callback<String>() {

						@Override
						public void onCallback(String result) {
							if (StringHelper.isError(result)) {
								// 登陆错误
								mHandler.sendErrorMessage(result);
							} else {
								// 登陆成功
								// 页面跳转
								Intent intent = new Intent();
								intent.setClass(LoginActivity.this,
										MainActivity.class);
								startActivity(intent);
								// Finishing removes the login screen, so going back from
								// MainActivity does not return here.
								finish();
							}
						}
					}, new com.alvivia.edu345.os.util.callback.Callback<Exception>() {

						@Override
						public void onCallback(Exception e) {
							// 异常处理
							mHandler.sendErrorMessage(e.getMessage());
						}

					});
		}
	}

	String[] mUUVuIdList = { "3a9d21720d", "2b686d84e3", "603143efd0",
			"b01e98062d", "7a4f55c18a", "3a9d21720d" };
	String[] mVUVuIdList = { "f524458b4f", "15d2678091", "2d89a1d5c7",
			"725131aceb", "769312c218", "4260c4a13c" };

	/**
	 * Builds a bundle with playMode 4100, the first entry of each id array, an empty checkCode, a
	 * playname and a userkey, wraps it under "data", and starts PlayActivity through mContext with
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	@SuppressWarnings("unused")
	public void playVoide() {
		Intent mIntent = new Intent();
		// store playbackArgs information and start PlayActivity
		Intent mPlayerActivityIntent = new Intent(mContext, PlayActivity.class);
		mPlayerActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// bind data to vedio transmit intent
		Bundle mBundle = new Bundle();
		mBundle.putInt("playMode", 4100);
		mBundle.putString("uuid", mUUVuIdList[0]);
		mBundle.putString("vuid", mVUVuIdList[0]);
		mBundle.putString("checkCode", "");

		// CC connec, the nickname of login user
		mBundle.putString("playname", "edu345");

		// userkey in CC connection
		mBundle.putString("userkey", "YOUR_USER_KEY");

		mPlayerActivityIntent.putExtra("data", mBundle);
		mContext.startActivity(mPlayerActivityIntent);
	}
}
