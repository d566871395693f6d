package com.eldalix.ttm.backend.core.system;

import android.os.Handler;
import android.os.Looper;

/**
 * Where the backend hands work to the platform's main (UI) thread. The platform registers its
 * instance with setInstance before the backend starts; AndroidPlatformThreading runs the work on
 * the main looper.
 */
public class PlatformThreading {
    public static PlatformThreading instance;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void setInstance(PlatformThreading threading) {
        instance = threading;
    }

    public static PlatformThreading getInstance() {
        synchronized (PlatformThreading.class) {
            if (instance == null) {
                instance = new PlatformThreading();
            }
            return instance;
        }
    }

    /**
     * Runs at once when called on the main thread, otherwise queues it there.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    /**
     * Always queued on the main thread, never run inside the caller.
     */
    public static void post(Runnable runnable) {
        getInstance().mainHandler.post(runnable);
    }

    public static void dispatch(Runnable runnable) {
        post(runnable);
    }

    public static void execute(Runnable runnable) {
        post(runnable);
    }
}
