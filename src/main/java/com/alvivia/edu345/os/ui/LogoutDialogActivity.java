/*
 * Dialog shown when the app reports a session logout: it is sized to 80% of the window width and
 * shows the message from the "_data" extra. Cancel and the back key both clear
 * InnerParentActivity.isShowDialog, close the dialog and log the account out. OK logs in again in
 * the background with the stored credentials; it shows a success tip, or shows the error and logs
 * out, then closes. Touches outside the dialog do not close it, which setFinishOnTouchOutside and
 * onTouchEvent handle together.
 */
package com.alvivia.edu345.os.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.UserBiz;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.TelInfo;
import com.alvivia.edu345.os.util.UI;

import java.util.concurrent.Callable;

public class LogoutDialogActivity extends BaseDialogActivity {

	private Button btnCancel;
	private Button btnOk;
	private TextView tvTipDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logout_dialog);

		initControl();
		addListeners();
		enabledWin();
	}

	private void initControl() {
		TelInfo info = new TelInfo(this);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// For example, a 1080 px wide window gives a 864 px dialog.
		lp.width = (int) (info.getWindowWidth() * 0.8);
		getWindow().setAttributes(lp);

		tvTipDesc = (TextView) findViewById(R.id.tv_tip_desc);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnOk = (Button) findViewById(R.id.btn_commit);

		String desc = getIntent().getStringExtra("_data");
		tvTipDesc.setText(desc);
	}

	private void addListeners() {
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the flag lets a later sysLogOut open the dialog again.
				InnerParentActivity.isShowDialog = false;
				finish();
				ActivityUtils.logoutAccount(LogoutDialogActivity.this);
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doAsync(R.string.nullvalue, R.string.logining,
						new Callable<String>() {

							@Override
							public String call() throws Exception {
								// Logs in again with the credentials saved for the current user.
								UserEntity entity = PreferencesUtil
										.getUserEntity(LogoutDialogActivity.this);
								UserBiz userBiz = new UserBiz(
										LogoutDialogActivity.this);
								return userBiz.login(entity.userID,
										entity.userPwd);
							}
						}, new com.alvivia.edu345.os.util.callback.Callback<String>() {

							@Override
							public void onCallback(String result) {
								// The flag is cleared before either branch, so a later logout
								// notice can reopen the dialog whatever the result.
								InnerParentActivity.isShowDialog = false;
								if (StringHelper.isError(result)) {
									// 登陆错误
									mHandler.sendErrorMessage(result);
									ActivityUtils
											.logoutAccount(LogoutDialogActivity.this);
								} else {
									// 登陆成功
									UI.showTip(LogoutDialogActivity.this,
											R.string.login_success);
								}
								finish();
							}
						}, null);
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Handles only a back release with repeat count 0, so a held key runs the logout only
		// once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			InnerParentActivity.isShowDialog = false;
			finish();
			ActivityUtils.logoutAccount(this);
			// Returning true consumes the key, so the default back handling does not run as well.
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@SuppressLint("NewApi")
	private void enabledWin() {
		// setFinishOnTouchOutside exists only from API 11, so older versions rely on onTouchEvent
		// alone.
		if (Build.VERSION.SDK_INT > 10) {
			this.setFinishOnTouchOutside(false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press that starts outside the window is consumed here so it cannot close the dialog.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& isOutOfBounds(this, event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		// The slop widens the window edges; with a width of 864 and a slop of 16, only x > 880 or
		// x < -16 counts as outside.
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

}
