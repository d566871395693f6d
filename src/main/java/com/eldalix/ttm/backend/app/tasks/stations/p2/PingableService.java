/*
 * Keeps a heartbeat with one peer. It answers the peer's ping requests from the event bus and
 * sends its own pings on a timer, 1500 ms apart in FAST mode or 8000 ms apart in SLOW mode. Each
 * answered ping records the latency and lastPongTime. A separate expiry task reads lastPongTime to
 * detect silence and moves pingState out of OK, and the next answer moves it back and reports
 * recovery. The timers only exist after start; stopPinging and release cancel them, and release
 * also leaves the event bus.
 */
package com.eldalix.ttm.backend.app.tasks.stations.p2;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.RpcRequests;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcExeption;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PingableService implements ManualRelease {

    public enum PingMode {
        FAST,
        SLOW
    }

    public enum PingState {
        OK,
        EXPIRED_FAST,
        EXPIRED_SLOW
    }

    public static Logger logger = TMLog.getLogger(PingableService.class, Level.INFO);

    /**
     * Starts in SLOW. Change it through setPingMode so that a running ping timer picks up the new
     * interval.
     */
    public PingMode pingMode = PingMode.SLOW;
    public Jid jid;

    public PingState pingState = PingState.OK;
    public boolean enabled;
    public boolean pinging;
    public boolean started;
    /**
     * Epoch milliseconds of the last answer, or of start; the expiry task compares the clock
     * against it.
     */
    public long lastPongTime;
    /**
     * Round trip of the last answered ping in milliseconds, from send to response.
     */
    public float lastLatency;

    public Timer pingTimer;
    public Timer expiryTimer;

    public final MulticastListener<PingListener> listeners = new MulticastListener<>();

    public PingableService(Jid jid) {
        this.jid = jid;
    }

    /**
     * Answers the peer's pings from now on and starts pinging it in the current mode; the expiry
     * check (PingableService$2) runs every second, counting from now.
     */
    public void start() {
        started = true;
        MonitorComm.getEventBus().register(this);
        // The count starts now. Left at zero, the first expiry check would see a gap of decades
        // and report an expiry at once.
        lastPongTime = new Date().getTime();
        expiryTimer = new Timer();
        expiryTimer.schedule(new PingableService$2(this), 1000, 1000);
        // pinging is set only after the first ping is scheduled, and that ping goes out at once
        // because its delay is zero.
        schedulePing(pingMode);
        pinging = true;
    }

    /**
     * After our own reconnect the next ping goes out at once instead of at the next interval.
     */
    public void onConnected() {
        // Restarts the ping timer only while pinging. schedulePing replaces the old timer, so the
        // interval counts from this moment.
        if (pinging) {
            schedulePing(pingMode);
        }
    }

    @Override
    public void release() {
        stopPinging();
        // Only a started service was registered on the event bus, so only a started service
        // unregisters.
        if (started) {
            MonitorComm.getEventBus().unregister(this);
        }
    }

    public static void triggerPing(PingableService service) {
        service.sendPing();
    }

    @Subscribe
    private void pingRequestRecieved(RpcRequests.PingRpcRequest request) {
        logger.fine("Recieved ping... " + this.pingMode);
        request.response(new RpcResponses.PingRpcResponse());
    }

    public final void sendPing() {
        logger.fine("Sending ping..." + this.pingMode);
        final long startTime = new Date().getTime();
        MonitorComm.getRpcProcessor().call(jid, new RpcRequests.PingRpcRequest(), 0.0, new IRpcRequestCallback() {

            @Override
            public void onResponse(AbstractRpcResponse response) {
                // Both times come from the same clock, so the latency is in milliseconds.
                lastLatency = new Date().getTime() - startTime;

                lastPongTime = new Date().getTime();

                // Recovery is reported before pingState returns to OK and before the usual
                // received notice. These listener calls run directly on the thread that delivers
                // the response, not on the main thread like the expiry notices.
                if (pingState == PingState.EXPIRED_FAST || pingState == PingState.EXPIRED_SLOW) {
                    listeners.forEachListener(listener -> listener.onPingRecovered(pingMode));
                    pingState = PingState.OK;
                }

                listeners.forEachListener(listener -> listener.onPingReceived(pingMode, lastLatency));
            }

            @Override
            public void onFailure(RpcExeption error) {
                // A failed call changes no state. Silence is detected only by the expiry task,
                // through the unchanged lastPongTime.
                logger.warning("Ping RPC expired (" + jid + ")");
            }
        });
    }

    public void stopPinging() {
        // Guarded by pinging so that the timers created by start exist. pingState, started and
        // lastPongTime are left as they are.
        if (pinging) {

            logger.fine("Stop pinging ");

            pingTimer.cancel();
            pingTimer.purge();

            expiryTimer.cancel();
            expiryTimer.purge();

            pinging = false;
        }
    }

    public final void schedulePing(PingMode mode) {
        // Cancelling the old timer first keeps a single ping loop. Without it, each mode change
        // would add another timer thread sending pings.
        if (this.pingTimer != null) {
            this.pingTimer.cancel();
            this.pingTimer.purge();
            this.pingTimer = null;
        }

        pingTimer = new Timer();
        // An initial delay of 0 sends a ping at once, then every 1500 ms in FAST or every 8000 ms
        // in SLOW. Example: switching to FAST pings immediately, then at 1.5 s, 3 s and so on.
        pingTimer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   triggerPing(PingableService.this);
                               }
                           }, 0,
                ((mode == PingMode.FAST) ? 1500 : 8000));
    }

    public void setPingMode(PingMode mode) {
        logger.fine("Ping mode: " + mode);
        // A repeated mode is ignored, so the ping timer keeps its current phase.
        if (mode == this.pingMode) {
            return;
        }

        this.pingMode = mode;
        // When not pinging, only the mode is stored, and the next start uses it.
        if (pinging) {
            schedulePing(mode);
        }
    }

    /**
     * Callbacks for ping results. The mode passed is the one in effect when the event is reported.
     */
    public interface PingListener {
        void onPingReceived(PingMode pingMode, float latency);

        void onPingExpired(PingMode pingMode);

        void onPingRecovered(PingMode pingMode);
    }
}
