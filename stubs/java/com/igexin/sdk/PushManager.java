// Stand-in for the Getui push SDK's PushManager (a push service, served by no registry): initialize
// hands the app this install's client id at once, through the broadcast a push service sends
// (see PushConsts), restricted to the app's own package. The id is the same on every call: a hash
// of the package name and the device's ANDROID_ID. No messages are pushed.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.UUID;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		String pkg = context.getPackageName();
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String clientId = UUID.nameUUIDFromBytes((pkg + "/" + androidId).getBytes()).toString().replace("-", "");
		Intent intent = new Intent(PushConsts.ACTION_PREFIX + pkg);
		intent.setPackage(pkg);
		intent.putExtra(PushConsts.CMD_ACTION, PushConsts.GET_CLIENTID);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}
}
