/*
 * Application subclass whose creation hands player SDK setup to a task submitted through
 * ThreadPoolFactory. That task configures and initializes the player proxy only when the current
 * process name equals the package name. getProcessName looks up a process name by pid in the
 * running-process list. It returns null when that list is null or no entry matches.
 */
package com.alvivia.edu345.os;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.alvivia.edu345.os.util.ThreadPoolFactory;
import com.lecloud.config.LeCloudPlayerConfig;
import com.letv.proxy.LeCloudProxy;

import java.util.List;

public class MApplication extends Application {



    /**
     * Linear scan of running processes; a null result makes the package-name equality check in
     * onCreate false, so setup is skipped.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Setup is submitted as a task rather than run inline, so it may not have finished when
        // onCreate returns.
        ThreadPoolFactory.submit(new Runnable() {
            @Override
            public void run() {
                String currentProcName = getProcessName(getApplicationContext(), android.os.Process.myPid());
                // Only initialize the player SDK in the main process
                if (getApplicationInfo().packageName.equals(currentProcName)) {
                    // The configuration is applied before LeCloudProxy.init, so init starts with
                    // these settings.
                    LeCloudPlayerConfig.getInstance().setPrintSdcardLog(true).setIsApp().setUseLiveToVod(true);
                    LeCloudProxy.init(getApplicationContext());
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


}
