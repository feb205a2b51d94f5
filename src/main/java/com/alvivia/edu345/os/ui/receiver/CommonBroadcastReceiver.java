package com.alvivia.edu345.os.ui.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvivia.edu345.os.ui.callback.RefreshViewCallback;

/**
 * The broadcasts every inner screen listens to: "android.edu345.refresh" re-initialises the
 * screen, "android.edu345.sys_loginout" reports a lost session (tip text in "_data") and
 * "android.edu345.tologin" closes the screen when the account logs out.
 */
public class CommonBroadcastReceiver extends BroadcastReceiver {

	private RefreshViewCallback mHost;

	public CommonBroadcastReceiver(RefreshViewCallback host) {
		this.mHost = host;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("android.edu345.refresh".equals(action)) {
			mHost.onInitRefresh();
		} else if ("android.edu345.sys_loginout".equals(action)) {
			mHost.sysLogOut(intent.getStringExtra("_data"));
		} else if ("android.edu345.tologin".equals(action)) {
			if (mHost instanceof Activity) {
				((Activity) mHost).finish();
			}
		}
	}
}
