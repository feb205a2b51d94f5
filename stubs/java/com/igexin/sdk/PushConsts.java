// Stand-in for the Getui push SDK's receiver contract (served by no registry): the push service
// sends its results as a broadcast with action ACTION_PREFIX + package name, to the app's receiver
// declared for that action; the extra "action" tells what it carries.
package com.igexin.sdk;

public class PushConsts {
	public static final String ACTION_PREFIX = "com.igexin.sdk.action.";
	public static final String CMD_ACTION = "action";
	/** A pushed message; its bytes are in the extra "payload". */
	public static final int GET_MSG_DATA = 10001;
	/** The client id of this install; in the extra "clientid". */
	public static final int GET_CLIENTID = 10002;
}
