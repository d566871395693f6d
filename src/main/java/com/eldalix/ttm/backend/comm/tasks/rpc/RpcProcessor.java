/*
 * Runs request/response RPC over MonitorComm. call registers a pending entry with its callback and
 * timeout, then sends the request; processRpcResponse matches an incoming response by uuid,
 * removes the entry and runs onResponse on the thread the response asks for. A daemon timer scans
 * the table every second and fails overdue entries with a TIMEOUT RpcExeption. Incoming requests
 * are re-posted to the event bus on their chosen thread. The pending map is the state shared by
 * the caller's thread, event-bus delivery and the timer thread.
 */
package com.eldalix.ttm.backend.comm.tasks.rpc;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.discovery.DiscoveryManager;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.system.PlatformThreading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RpcProcessor {


    public static final Logger log = TMLog.getLogger(RpcProcessor.class, Level.WARNING);

    /**
     * java.util.Timer runs its tasks on a single background thread, so scans never overlap.
     */
    public Timer expiryTimer;

    /**
     * Milliseconds; read once, when the constructor schedules the timer, so later changes do not
     * alter the schedule.
     */
    public long checkPeriod = 1000;

    /**
     * Outstanding calls keyed by request uuid; lookups and changes lock on the map itself. An
     * entry leaves when its response arrives or when it expires.
     */
    public HashMap<String, ForProcessingRpcRequest> pendingRequests = new HashMap<>();

    public RpcProcessor() {
        if (this.expiryTimer == null) {
            // A daemon thread does not keep the JVM alive; the task first runs immediately and
            // then every checkPeriod ms.
            this.expiryTimer = new Timer("checkExpired", true);
            this.expiryTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (!pendingRequests.isEmpty()) {
                        checkTimeouts();
                    }
                }
            }, 0, this.checkPeriod);
        }
    }

    @ObjectiveCName("call:request:timeout:callback:")
    public void call(Jid targetMonitor, AbstractRpcRequest rpcRequest, double specialTimeout, IRpcRequestCallback callback) {

        // Throws IllegalStateException before anything is queued or sent.
        Preconditions.checkState(callback != null, "Callback for " + rpcRequest + " has to be defined.");

        // Prepare
        ForProcessingRpcRequest forProcessingRpcRequest = new ForProcessingRpcRequest(rpcRequest);

        // A zero or negative value keeps the request's own timeout (its special timeout or 5 s); a
        // positive value overrides it, in seconds.
        if (specialTimeout > 0) {
            forProcessingRpcRequest.timeout = specialTimeout;
        }
        forProcessingRpcRequest.callback = callback;

        log.fine("Call: " + rpcRequest.getUuid() + ", " + rpcRequest.asEnvelope());

        log.finest("Adding to table: " + forProcessingRpcRequest.uuid);

        // Add to table
        synchronized (this.pendingRequests) {
            // Registered before sending, so a response that arrives quickly still finds its entry.
            // A second call with the same uuid replaces the earlier entry, and the earlier
            // callback then never fires.
            this.pendingRequests.put(forProcessingRpcRequest.uuid, forProcessingRpcRequest);
        }

        // Send
        MonitorComm.sendProtobuffMessage(targetMonitor, rpcRequest);
    }

    @Subscribe
    public void processRpcRequest(AbstractRpcRequest request) {
        log.fine("Process Rpc request: " + request.asEnvelope());
        // Same dispatch as for plain messages: the request is handed to event-bus handlers on the
        // main thread or on its own executor.
        if (request.getRunOnMainThread()) {
            PlatformThreading.runOnMainThread(() -> {
                MonitorComm.getEventBus().post(request);
            });
        } else {
            request.getThreadExecutor().execute(() -> {
                MonitorComm.getEventBus().post(request);
            });
        }
    }

    @Subscribe
    public void processRpcResponse(AbstractRpcResponse response) {
        // Find pending
        final String uuid = response.getUuid();
        log.fine("Process response: " + response.getUuid() + ", " + response.asEnvelope());
final ForProcessingRpcRequest request;
        // Lookup and removal happen under one lock, so a response and the timeout scan cannot both
        // claim an entry; whichever removes it first delivers.
        synchronized (this.pendingRequests) {
            request = pendingRequests.get(uuid);
            if (request != null) {
                this.pendingRequests.remove(uuid);
            }
        }

        // The callback thread follows the response's own flag, not the request's
        // callbackOnMainThread.
        if (request != null) {

            Runnable action = () -> {
                request.callback.onResponse(response);
            };

            // Call...
            if (response.getRunOnMainThread()) {
                PlatformThreading.runOnMainThread(action);
            } else {
                response.getThreadExecutor().execute(action);
            }

        } else {
            // A response that comes after its request timed out, or whose uuid was never
            // registered, is only logged.
            log.warning("Request " + uuid + " not found - probably expired? " + response.toString());
        }
    }


    // Fails and drops every pending request older than its timeout (in seconds)
    private void checkTimeouts() {

        long now = System.currentTimeMillis();
        ArrayList<String> toRemove = new ArrayList<>();

        // Works on a copy of the keys so call() may add entries during the scan; an expired
        // entry is removed before its failure is delivered.
        ImmutableSet<String> keys;
        synchronized (this.pendingRequests) {
            keys = ImmutableSet.copyOf(this.pendingRequests.keySet());
        }
        for (String k : keys) {

            ForProcessingRpcRequest rpcRequest;
            synchronized (this.pendingRequests) {
                rpcRequest = this.pendingRequests.get(k);
            }
            if (rpcRequest != null) {
                // Integer division truncates whole seconds: with a 5.0 s timeout, 5999 ms gives 5,
                // which is not greater than 5.0, and 6000 ms gives 6, which expires; with the
                // one-second scan period, failure comes roughly 6 to 7 s after sending.
                long diff = (now - rpcRequest.sentTime) / 1000;

                if (diff > rpcRequest.timeout) {

                    synchronized (this.pendingRequests) {
                        // If a response removed the entry since the read above, it is skipped, so
                        // a call that already got its response is never also failed.
                        if (this.pendingRequests.remove(k) == null) {
                            continue;
                        }
                    }

                    final RpcExeption ex = new RpcExeption(RpcExeption.Reason.TIMEOUT, "Request timeout!" + rpcRequest.toString());

                    // Defaults to true, so by default the failure goes to the main thread; when
                    // false, onFailure runs on the timer thread and delays later scans until it
                    // returns.
                    if (rpcRequest.callbackOnMainThread) {
                        PlatformThreading.runOnMainThread(() -> {
                            deliverError(rpcRequest, ex);
                        });

                    } else {
                        rpcRequest.callback.onFailure(ex);
                    }

                    log.warning("Request expired: " + k + " (" + rpcRequest + ")");
                    toRemove.add(k);
                }
            }

        }

        synchronized (this.pendingRequests) {
            for (String k : toRemove) {
                this.pendingRequests.remove(k);
            }
        }
    }

    public static void deliverError(ForProcessingRpcRequest request, RpcExeption ex) {
        request.callback.onFailure(ex);
    }
}
