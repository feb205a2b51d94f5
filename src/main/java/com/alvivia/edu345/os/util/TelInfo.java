/*
 * Collects device and app facts from Android system services, DisplayMetrics, the /proc files and
 * the PackageManager. Each getter queries afresh through the Context passed to the constructor, so
 * nothing is cached between calls. The screen getters share one pattern: they fill a new
 * DisplayMetrics from the default display and read one field. getInfo and toString stitch several
 * of these into one comma- and slash-separated line. getInfo falls back to an empty version name
 * when getVersionName fails.
 */
package com.alvivia.edu345.os.util;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.alvivia.edu345.os.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * 常用手机方法
 */
public class TelInfo {

	/**
	 * Context used for every system-service lookup and for the package manager, held for as long
	 * as this object is used.
	 */
	private Context mContext;

	/**
	 * Resources from the same context, read once in the constructor and used only for the
	 * screen-size label.
	 */
	private Resources res;

	public TelInfo(Context context) {
		mContext = context;
		res = mContext.getResources();
	}

	/**
	 * 获取手机分辨率
	 * 
	 * @return
	 */
	public String getWinAndHeight() {
		WindowManager mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		@SuppressWarnings("deprecation")
		Display display = mWindowManager.getDefaultDisplay();

		display.getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		// Result is the label, '=', then width*height, e.g. 1080 wide and 1920 high gives
		// label=1080*1920.
		String screen = res.getString(R.string.screen_size);
		return screen + "=" + width + "*" + height;
	}

	/**
	 * 获取手机dpi
	 * 
	 * @return
	 */
	public int getDensityDpi() {
		WindowManager mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = mWindowManager.getDefaultDisplay();

		display.getMetrics(displayMetrics);
		return displayMetrics.densityDpi;
	}

	/**
	 * 获取手机屏幕密度
	 * 
	 * @return
	 */
	public float getDensity() {
		WindowManager mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = mWindowManager.getDefaultDisplay();

		display.getMetrics(displayMetrics);
		return displayMetrics.density;
	}

	public String getDpi() {
		WindowManager mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Display display = mWindowManager.getDefaultDisplay();
		display.getMetrics(displayMetrics);
		// Joins the two density values with a semicolon, e.g. densityDpi 480 and density 3.0 give
		// 480;3.0.
		return displayMetrics.densityDpi + ";" + displayMetrics.density;
	}

	/**
	 * 手机可见高度
	 * 
	 * @return
	 */
	public int getWindowHeight() {
		WindowManager mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		@SuppressWarnings("deprecation")
		Display display = mWindowManager.getDefaultDisplay();

		display.getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		return height;
	}

	/**
	 * 手机可见宽度
	 * 
	 * @return
	 */
	public int getWindowWidth() {
		WindowManager mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		@SuppressWarnings("deprecation")
		Display display = mWindowManager.getDefaultDisplay();

		display.getMetrics(displayMetrics);
		int w = displayMetrics.widthPixels;
		return w;
	}

	public String getImei() {
		TelephonyManager mTm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return mTm.getDeviceId();
	}

	/**
	 * imei处理 取手机后6位数
	 * 
	 * @return
	 */
	public String subImei() {
		String imei = getImei();
		// Only a value that StringHelper.isEmpty does not report as empty is masked; otherwise it
		// is returned as read.
		if (!StringHelper.isEmpty(imei)) {
			int len = imei.length();
			// Keeps the last six characters behind three asterisks, e.g. a value ending in 123456
			// becomes ***123456.
			imei = "***" + imei.substring(len - 6, len);
		}
		return imei;
	}

	/**
	 * 手机信息
	 */
	public String getInfo() {
		TelephonyManager mTm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		StringBuffer buffer = new StringBuffer();
		// Each field is written as KEY:value followed by a comma, except USER, which is followed
		// by a slash and the app version.
		buffer.append("IMEI:").append(mTm.getDeviceId()).append(",");
		buffer.append("IMSI:").append(mTm.getSubscriberId()).append(",");
		buffer.append("ID:").append(Build.ID).append(",");
		// ANDROID 版本
		buffer.append("VERSION: ANDROID").append(Build.VERSION.RELEASE)
				.append(",");
		// 产品名
		buffer.append("Product:").append(Build.PRODUCT).append(",");
		// 显示版本号
		buffer.append("DISPLAY:").append(Build.DISPLAY).append(",");
		// 设备
		buffer.append("DEVICE:").append(Build.DEVICE).append(",");
		// 系统用户
		buffer.append("USER:").append(Build.USER);

		// 应用版本
		String versionName = "";
		// A failure to read the version is printed and leaves versionName empty, so the result
		// then ends with a bare slash.
		try {
			versionName = getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		buffer.append("/").append(versionName);
		return buffer.toString();
	}

	/**
	 * Reads versionName of this app's own package; the lookup's checked exception is passed on,
	 * which is why getInfo wraps the call.
	 */
	public String getVersionName() throws Exception {
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(
				mContext.getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}

	public String getMacAddress() {
		WifiManager wifiManager = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}

	/**
	 * 获取CPU信息
	 * 
	 * @return
	 */
	public String[] getCpuInfo() {
		String path = "/proc/cpuinfo";
		// Slot 0 gets the first line of /proc/cpuinfo from its third token on, slot 1 the third
		// token of the second line; both stay empty strings if the file cannot be opened.
		String[] temParr = { "", "" };
		try {
			FileReader fr = new FileReader(path);
			BufferedReader br = new BufferedReader(fr, 8192);
			// Tokens 0 and 1 are skipped as the key and the colon, e.g. 'model : a b' splits into
			// [model, :, a, b] and adds 'a b ' with a trailing space.
			String[] toSpit = br.readLine().split("\\s+");
			for (int i = 2; i < toSpit.length; i++) {
				temParr[0] += toSpit[i] + " ";
			}
			toSpit = br.readLine().split("\\s+");
			temParr[1] += toSpit[2];
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return temParr;
	}

	/**
	 * 总内存，剩余可用内存
	 * 
	 * @return
	 */
	public String[] getTotalMemory() {
		String[] result = { "", "" };

		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);

		MemoryInfo memInfo = new MemoryInfo();
		activityManager.getMemoryInfo(memInfo);
		long mTotalMem = 0;
		// Available memory comes from ActivityManager and total memory from /proc/meminfo, two
		// separate sources read one after the other.
		long mAvailMem = memInfo.availMem;
		String str2 = "/proc/meminfo"; // MemTotal 大小
		// If the file cannot be read, mTotalMem stays 0 and the total is formatted from zero.
		try {
			FileReader fileReader = new FileReader(str2);
			// The first line's second whitespace token is read as kilobytes and multiplied by
			// 1024L, which widens to long before multiplying, e.g. 'MemTotal: 2048 kB' gives 2048
			// * 1024 = 2097152 bytes.
			BufferedReader localBufferedReader = new BufferedReader(fileReader,
					8192);
			// 读取meminfo第一行，系统总内存大小
			mTotalMem = Integer.valueOf(localBufferedReader.readLine().split(
					"\\s+")[1]) * 1024L;
			localBufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Formatter.formatFileSize turns the byte counts into human-readable size strings for the
		// context's locale.
		result[0] = Formatter.formatFileSize(mContext, mTotalMem);
		result[1] = Formatter.formatFileSize(mContext, mAvailMem);
		return result;
	}

	/**
	 * 第三方应用
	 * 
	 * @return
	 */
	public String getAllApp() {
		String result = "";
		// Flag 0 asks for no extra package details; only applicationInfo is read from each entry.
		List<PackageInfo> packages = mContext.getPackageManager()
				.getInstalledPackages(0);
		for (PackageInfo info : packages) {
			// 只显示用户程序，不包含系统程序
			if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				// Each label is followed by a comma and the final substring removes the last one,
				// e.g. labels A and B build 'A,B,' and return 'A,B'.
				result += info.applicationInfo.loadLabel(
						mContext.getPackageManager()).toString()
						+ ",";
			}
		}
		return result.substring(0, result.length() - 1);
	}

	/**
	 * 获取手机号码
	 * 
	 * @return
	 */
	public String getPhoneNumber() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	@Override
	public String toString() {
		// Calls getInfo and getWinAndHeight each time, so every toString queries the telephony
		// service, the package manager and the display again.
		return "/" + getInfo() + "/" + getWinAndHeight();
	}

}
