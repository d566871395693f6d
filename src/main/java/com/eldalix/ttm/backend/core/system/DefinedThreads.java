package com.eldalix.ttm.backend.core.system;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend's own worker threads. The audio and background executors are single threads, so the
 * work given to each runs in order.
 */
public class DefinedThreads {
    public static final ExecutorService audioExecutor = Executors.newSingleThreadExecutor(r -> thread(r, "audio"));
    public static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor(r -> thread(r, "background"));
    public static final ExecutorService io = Executors.newCachedThreadPool(r -> thread(r, "io"));

    public static Executor getIo() {
        return io;
    }

    private static Thread thread(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }
}
