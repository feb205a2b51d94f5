/*
 * Base for inner screens: onCreate registers a CommonBroadcastReceiver for three actions and
 * onDestroy unregisters it. sysLogOut opens LogoutDialogActivity with the tip text, guarded by the
 * static isShowDialog flag, which LogoutDialogActivity clears again. A child result with request
 * code 105 and RESULT_OK is passed on to this screen's caller, and this screen then closes.
 */
package com.alvivia.edu345.os.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.alvivia.edu345.os.ui.callback.RefreshViewCallback;
import com.alvivia.edu345.os.ui.receiver.CommonBroadcastReceiver;

public class InnerParentActivity extends BaseFragmentActivity implements
		RefreshViewCallback, View.OnTouchListener {
	/**
	 * Static, so one flag is shared by every screen: set here when the dialog opens, cleared by
	 * LogoutDialogActivity when it closes.
	 */
	public static boolean isShowDialog;
	CommonBroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mReceiver = new CommonBroadcastReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.edu345.refresh");
		filter.addAction("android.edu345.sys_loginout");
		filter.addAction("android.edu345.tologin");
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void onInitRefresh() {

	}

	@Override
	public void sysLogOut(String tipMsg) {
		if (!isShowDialog) { // 判断是否已有提示窗口，防止多次弹出。
			isShowDialog = true;
			Intent intent = new Intent();
			intent.putExtra("_data", tipMsg);
			// The dialog is started from the top activity, not necessarily from this one.
			intent.setClass(getTopActivity(), LogoutDialogActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request 105 succeeded: report RESULT_OK to this screen's own caller and close this
			// screen as well.
			case 105:
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	}
}
