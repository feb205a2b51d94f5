// Stand-in for the LeCloud video SDK's player configuration (served by no registry): it accepts
// and keeps the app's settings; nothing reads them.
package com.lecloud.config;

public class LeCloudPlayerConfig {
	private static final LeCloudPlayerConfig INSTANCE = new LeCloudPlayerConfig();

	private volatile boolean mPrintSdcardLog;
	private volatile boolean mIsApp;
	private volatile boolean mUseLiveToVod;

	public static LeCloudPlayerConfig getInstance() {
		return INSTANCE;
	}

	public LeCloudPlayerConfig setPrintSdcardLog(boolean print) {
		mPrintSdcardLog = print;
		return this;
	}

	public LeCloudPlayerConfig setIsApp() {
		mIsApp = true;
		return this;
	}

	public LeCloudPlayerConfig setUseLiveToVod(boolean use) {
		mUseLiveToVod = use;
		return this;
	}
}
