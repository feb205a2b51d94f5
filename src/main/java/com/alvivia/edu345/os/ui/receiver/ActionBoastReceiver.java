package com.alvivia.edu345.os.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvivia.edu345.os.ui.ChatSessionActivity;
import com.alvivia.edu345.os.ui.InnerParentActivity;

/**
 * The chat broadcasts: "android.edu345.close.chat" closes the chat screen (the group was left),
 * "android.edu345.refresh_session" and "android.edu345.refresh.dept" refresh the session list.
 */
public class ActionBoastReceiver extends BroadcastReceiver {

	private InnerParentActivity mHost;

	public ActionBoastReceiver(InnerParentActivity host) {
		this.mHost = host;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("android.edu345.close.chat".equals(action)) {
			mHost.finish();
		} else if (mHost instanceof ChatSessionActivity) {
			ChatSessionActivity sessionActivity = (ChatSessionActivity) mHost;
			if ("android.edu345.refresh_session".equals(action)) {
				sessionActivity.againLoadSession();
			} else if ("android.edu345.refresh.dept".equals(action)) {
				sessionActivity.onRefreshDept();
			}
		}
	}
}
