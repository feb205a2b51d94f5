package com.alvivia.edu345.os;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alvivia.edu345.os.data.UserBiz;
import com.alvivia.edu345.os.ui.MainActivity;
import com.alvivia.edu345.os.util.ThreadPoolFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Drives the app as a user does: logs in, opens the main screen with its tabs, follows started screens. */
public final class App {

    private App() {
    }

    /** Idles the main looper until the condition holds (at most 20 s), letting background work finish. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the screen did not reach the expected state");
    }

    /** Idles the main looper until no task of the app's thread pool runs or waits, and shows their results. */
    public static void settle() throws InterruptedException {
        idleUntil(App::backgroundIdle);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean backgroundIdle() {
        try {
            java.lang.reflect.Field instance = ThreadPoolFactory.class.getDeclaredField("instance");
            java.lang.reflect.Field pool = ThreadPoolFactory.class.getDeclaredField("threadPool");
            instance.setAccessible(true);
            pool.setAccessible(true);
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) pool.get(instance.get(null));
            return tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper until the activity starts another one (at most 20 s). */
    public static Intent waitForStart(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Creates and shows the screen that the activity started (waiting for it), as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity activity) throws Exception {
        Intent intent = waitForStart(activity);
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        T next = (T) Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    /** Logs the user in as the login screen does, then opens the main screen with its four tabs hosted. */
    public static MainActivity main(String userId, String password) throws Exception {
        new UserBiz(RuntimeEnvironment.getApplication()).login(userId, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Shows the tab ("managers", "schools", "chats", "centers") and returns its screen. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T tab(MainActivity main, String tag) throws Exception {
        android.widget.TabHost tabs = main.findViewById(R.id.tabhost);
        tabs.setCurrentTabByTag(tag);
        shadowOf(Looper.getMainLooper()).idle();
        java.lang.reflect.Field manager = MainActivity.class.getDeclaredField("groupActivity");
        manager.setAccessible(true);
        return (T) ((android.app.LocalActivityManager) manager.get(main)).getCurrentActivity();
    }
}
