package com.eldalix.ttm.backend.core.utils.listeners;

import android.os.Looper;

import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.system.PlatformThreading;

import java.util.concurrent.CountDownLatch;

/**
 * Holds one listener and calls it, by default on the main thread. A listener set while a
 * notification runs waits in pendingListener and takes the slot when the notification ends.
 */
public class SafeListener<T> implements ManualRelease {
    public interface SafeListenerCallback<T> {
        void invoke(T listener);
    }

    /**
     * Whether the listener is called on the main thread, else on the notifying thread.
     */
    public final boolean mainThread;
    /**
     * Whether the holder should not keep its listener alive; only j2objc makes this a weak
     * reference, in Java the slot is an ordinary one.
     */
    public final boolean weak;
    public T listener;
    public T pendingListener;
    public boolean notifying;
    private boolean pendingSet;

    public SafeListener() {
        this(true, false);
    }

    public SafeListener(boolean mainThread) {
        this(mainThread, false);
    }

    public SafeListener(boolean mainThread, boolean weak) {
        this.mainThread = mainThread;
        this.weak = weak;
    }

    public synchronized void setListener(T listener) {
        if (notifying) {
            pendingListener = listener;
            pendingSet = true;
        } else {
            this.listener = listener;
        }
    }

    public void set(T listener) {
        setListener(listener);
    }

    public synchronized T getListener() {
        return listener;
    }

    public T get() {
        return getListener();
    }

    /**
     * Calls the listener, if one is set. A main-thread holder called from another thread posts
     * the call; with wait the call has run when this returns.
     */
    public void notifyListeners(SafeListenerCallback<T> callback, boolean wait) {
        if (!mainThread || Looper.myLooper() == Looper.getMainLooper()) {
            callNow(callback);
        } else if (!wait) {
            PlatformThreading.post(() -> callNow(callback));
        } else {
            CountDownLatch done = new CountDownLatch(1);
            PlatformThreading.post(() -> {
                try {
                    callNow(callback);
                } finally {
                    done.countDown();
                }
            });
            try {
                done.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void dispatch(SafeListenerCallback<T> callback, boolean wait) {
        notifyListeners(callback, wait);
    }

    public void notifyListener(SafeListenerCallback<T> callback, boolean wait) {
        notifyListeners(callback, wait);
    }

    public void notifyNow(SafeListenerCallback<T> callback, boolean wait) {
        notifyListeners(callback, wait);
    }

    public void notifyOnMainThread(SafeListenerCallback<T> callback, boolean wait) {
        notifyListeners(callback, wait);
    }

    public void forEachListener(SafeListenerCallback<T> callback, boolean wait) {
        notifyListeners(callback, wait);
    }

    public void forEach(SafeListenerCallback<T> callback, boolean wait) {
        notifyListeners(callback, wait);
    }

    public void invoke(SafeListenerCallback<T> callback, boolean wait) {
        notifyListeners(callback, wait);
    }

    public void call(SafeListenerCallback<T> callback, boolean wait) {
        notifyListeners(callback, wait);
    }

    private void callNow(SafeListenerCallback<T> callback) {
        T current;
        synchronized (this) {
            current = listener;
            notifying = true;
        }
        try {
            if (current != null) {
                callback.invoke(current);
            }
        } finally {
            synchronized (this) {
                notifying = false;
                // Promotes a listener set by setListener, null included, or written here directly.
                if (pendingSet || pendingListener != null) {
                    listener = pendingListener;
                    pendingListener = null;
                    pendingSet = false;
                }
            }
        }
    }

    public synchronized void release() {
        listener = null;
        pendingListener = null;
    }
}
