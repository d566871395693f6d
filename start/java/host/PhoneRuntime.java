package host;

import android.content.Context;
import android.provider.Settings;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The host's part of a phone's runtime that the app relies on: Android installs a default uncaught-exception handler
 * in every process before the Application is created (MyApp keeps it and hands crashes on to it). The JVM has none,
 * so the start and the tests install one that reports the crash, as the platform's does; and a phone has a device name.
 */
public class PhoneRuntime extends RunListener {

    public static void install() {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                System.err.println("FATAL EXCEPTION: " + thread.getName());
                e.printStackTrace();
            });
        }
    }

    /** A phone has a device name from its first boot (the app uses it as its device id); each start is its own phone. */
    public static void provision(Context context) {
        if (Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME) == null) {
            Settings.Global.putString(context.getContentResolver(), Settings.Global.DEVICE_NAME,
                    "phone-" + ProcessHandle.current().pid() + "-" + System.nanoTime() % 100000);
        }
    }

    @Override
    public void testRunStarted(Description description) {
        install();
    }
}
