package host;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.provider.Settings;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part of a phone's runtime that the app relies on: Android installs a default uncaught-exception handler
 * in every process before the Application is created (MyApp keeps it and hands crashes on to it). The JVM has none,
 * so the start and the tests install one that reports the crash and then ends the process, as the platform's does; a phone
 * has a device name, a back and a front camera, a media player and a battery, and is online, and its app's content providers are created
 * as its process starts.
 */
public class PhoneRuntime extends RunListener {

    public static void install() {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                System.err.println("FATAL EXCEPTION: " + thread.getName());
                e.printStackTrace();
                System.exit(10);
            });
        }
    }

    /** A phone has a device name from its first boot (the app uses it as its device id); each start is its own phone. */
    public static void provision(Context context) {
        // Android creates the app's content providers as its process starts (libraries start there: the process
        // lifecycle, push delivery); Robolectric creates one only when it is first asked for.
        try {
            for (ProviderInfo provider : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                context.getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME) == null) {
            Settings.Global.putString(context.getContentResolver(), Settings.Global.DEVICE_NAME,
                    "phone-" + ProcessHandle.current().pid() + "-" + System.nanoTime() % 100000);
        }
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = facing;
            ShadowCamera.addCameraInfo(facing, camera);
        }
        // The battery's sticky broadcast, which every phone has: 80 % and discharging.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // A phone's media player plays what it is given; Robolectric's must be told each source's length first: here any
        // source prepares at once and plays for five seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Android tells a network callback of the network that is up when it registers; Robolectric's does not.
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : Shadows.shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
    }

    private static NetworkInfo offNetwork;

    /** Airplane mode: the active network goes away (its callbacks hear onLost) and comes back (onAvailable), as Android tells them. */
    public static void network(Context context, boolean on) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        Network network = connectivity.getActiveNetwork();
        if (on == (connectivity.getActiveNetworkInfo() != null)) return;
        if (!on) offNetwork = connectivity.getActiveNetworkInfo();
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(on ? offNetwork : null);
        for (ConnectivityManager.NetworkCallback callback : Shadows.shadowOf(connectivity).getNetworkCallbacks()) {
            if (on) callback.onAvailable(connectivity.getActiveNetwork());
            else callback.onLost(network);
        }
        System.out.println("network: " + (on ? "on" : "off"));
    }

    @Override
    public void testRunStarted(Description description) {
        install();
    }
}
