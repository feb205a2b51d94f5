// Stand-in for the LeCloud video SDK's proxy (served by no registry): init only remembers the
// application context.
package com.letv.proxy;

import android.content.Context;

public class LeCloudProxy {
	private static volatile Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}
}
