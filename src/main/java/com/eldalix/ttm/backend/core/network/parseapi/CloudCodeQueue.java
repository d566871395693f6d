/*
 * Runs queued cloud-function calls one at a time on one background thread, which sleeps while the
 * queue is empty. enqueue adds an Item and wakes the worker. The worker peeks at the head and
 * takes callSemaphore, so only one call is in flight, then calls ParseCloud.callFunction. The
 * permit is released in the result callback, and the item is removed only on success, so a failed
 * call stays at the head and is called again on the next pass. Network-available and foreground
 * events call wakeWaiters so a sleeping worker resumes.
 */
package com.eldalix.ttm.backend.core.network.parseapi;

import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.network.parseapi.callbacks.IParseFunctionCallback;
import com.eldalix.ttm.backend.core.network.status.AbstractNetworkStatusMonitor;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * @desc Serial call of parse cloud code functions waiting for network connection.
 */
public class CloudCodeQueue implements ManualRelease {
    public static final Logger LOG = TMLog.getLogger(CloudCodeQueue.class, Level.INFO);

    /**
     * Items stay here until their call succeeds; the head is the item being called or the next one
     * to call.
     */
    public ConcurrentLinkedQueue<Item> pending = new ConcurrentLinkedQueue<>();
    public QueueProcessThread processThread = new QueueProcessThread();
    /**
     * Checked at the top of each worker pass; volatile so a write from another thread is seen by
     * the worker.
     */
    public volatile boolean stopped = false;
    public AppFocus appFocus = AppFocus.getInstance();
    public AbstractNetworkStatusMonitor networkMonitor = PlatformClasses.getInstance().networkStatusMonitor;

    /**
     * One permit: the worker takes it before each call and the call's result callback gives it
     * back, so a second call cannot start until the first has reported.
     */
    public Semaphore callSemaphore = new Semaphore(1);
    /**
     * Monitor the worker waits on when the queue is empty; enqueue and wakeWaiters notify it.
     */
    public Object waitLock = new Object();

    /**
     * Registers listeners so that regaining the connection, or returning to the foreground while
     * the network is available, wakes the worker.
     */
    public CloudCodeQueue() {
        networkMonitor.listeners.addListener(status -> {
            if ( status.isAvailable()) wakeWaiters();
        });
        appFocus.focusListeners.addListener(state -> {
            if (state == AppFocus.State.FOREGROUND && networkMonitor.status.isAvailable()) {
                wakeWaiters();
            }
        });
    }

    public void wakeWaiters() {
        // Notifies only when there is work, so an empty queue keeps the worker asleep.
        if (!pending.isEmpty()) {
            synchronized (waitLock) {
                LOG.fine("Notify!");
                waitLock.notify();
            }
        }
    }

    public void enqueue(Item item) {
        LOG.fine("Add item " + item);
        synchronized (this) {
            pending.add( item );
        }
        // The first enqueue starts the worker; later calls find it alive and only notify.
        if (!processThread.isAlive()) {
            processThread.start();
        }
        // Notify after adding, so a worker waiting on an empty queue re-checks and picks up the
        // new item.
        synchronized (waitLock) {
            waitLock.notify();
        }
    }

    public class QueueProcessThread extends Thread {

        public QueueProcessThread() {
            LOG.fine("QueueProcessThread started");
        }

        @Override
        public void run() {
            while( !stopped ) {
                LOG.fine("One thread pass...");
                Item item;
                synchronized (this) {
                    if (!pending.isEmpty()) {
                        // Peek, not poll: the item stays queued until its call succeeds.
                        item = pending.peek();
                    } else {
                        item = null;
                    }
                }

                if (item != null) {
                    LOG.fine("Calling " + item.functionName );
                    try {
                        callSemaphore.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The head may have changed while waiting for the permit. For example, the
                    // next pass peeks A while A's call is still in flight; once A succeeds and is
                    // removed the head is B, so this pass releases and starts over instead of
                    // calling A twice. If A failed, the head is still A and it is called again.
                    if (pending.peek() != item) {
                        callSemaphore.release();
                        continue;
                    }
                    ParseCloud.callFunction(item.functionName, item.params, new IParseFunctionCallback() {
                        @Override
                        public void onResult(JSONObject result, ParseException e) {
                            // The caller's callback runs on every outcome, and runs before
                            // removal.
                            if (item.callback != null) item.callback.onResult(result, e);
                            if (e != null) {
                                LOG.fine("Calling error" + e );
                            } else {
                                LOG.fine("Call finished " + item.functionName );
                                // Only success removes the item; on error it stays at the head for
                                // the next pass.
                                pending.remove( item );
                            }
                            LOG.fine("Before notify");
                            // Lets a worker already blocked in acquire go on to the next pass.
                            callSemaphore.release();
                            LOG.fine("After notify");
                        }
                    });
                } else {
                    try {
                        LOG.fine("Before wait 2");
                        synchronized (waitLock) {
                            // Re-checks under the lock, so an item added and notified just before
                            // this point is not slept through.
                            if (pending.isEmpty()) waitLock.wait();
                        }
                        LOG.fine("Before wait 2");
                    } catch (InterruptedException e) {
                        LOG.fine("Interrupter exception: " + e);
                    }
                }
            }
            LOG.fine("End thread...");
        }

    }

    /**
     * One cloud-function call: its name, the params sent as its JSON body, and a callback that may
     * be null.
     */
    public static class Item {
        public String functionName;
        public Map<String, Object> params;
        public IParseFunctionCallback callback;

        public Item(String functionName, Map<String, Object> params, IParseFunctionCallback callback) {
            this.functionName = functionName;
            this.params = params;
            this.callback = callback;
        }
    }

}
