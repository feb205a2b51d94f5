package com.alvivia.edu345.os.shadow;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Leaves TabHost to the framework's own code (Robolectric's shadow keeps the tabs in a list and starts
 * none), so MainActivity's tab screens run through its LocalActivityManager as on a device.
 */
@Implements(TabHost.class)
public class HostedTabHost extends ShadowViewGroup {

    /** The framework's TabSpec, likewise. */
    @Implements(TabHost.TabSpec.class)
    public static class HostedTabSpec {
    }

    /** No activity of this app runs in the SDK sandbox; Robolectric has no system context to ask. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false)
    public static class NoSandbox {
        @org.robolectric.annotation.Implementation
        protected static boolean isSdkSandboxActivityIntent(android.content.Context context,
                android.content.Intent intent) {
            return false;
        }
    }
}
