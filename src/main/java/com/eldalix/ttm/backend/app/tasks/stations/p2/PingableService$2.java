/*
 * Runs every second on the expiry timer and checks how long ago the last ping answer came. More
 * than 5000 ms in FAST mode, or more than 40000 ms in SLOW mode, counts as expired. Each expiry is
 * reported once, because the state leaves OK and only a ping answer sets it back. Example: in SLOW
 * mode a pong 41000 ms ago sets EXPIRED_SLOW and warns the listeners, and later ticks skip it.
 */
package com.eldalix.ttm.backend.app.tasks.stations.p2;

import com.eldalix.ttm.backend.core.system.PlatformThreading;

import java.util.Date;
import java.util.TimerTask;

public class PingableService$2 extends TimerTask {
    public final PingableService service;

    public PingableService$2(PingableService service) {
        this.service = service;
    }

    @Override
    public void run() {
        long currentDate = new Date().getTime();

        // @formatter:off
        if(currentDate - this.service.lastPongTime > (this.service.pingMode == PingableService.PingMode.FAST ? 5000 : 40000)) {
            // An EXPIRED_FAST state is reported again if the mode has since become SLOW and the
            // 40000 ms limit has passed too.
            if(this.service.pingState == PingableService.PingState.OK ||
                    (this.service.pingState == PingableService.PingState.EXPIRED_FAST && this.service.pingMode == PingableService.PingMode.SLOW)) {
                PingableService.logger.warning("Ping pingTimer expired!");

                // @formatter:off
                if(this.service.pingMode == PingableService.PingMode.SLOW) {
                    this.service.pingState = PingableService.PingState.EXPIRED_SLOW;
                } else if(this.service.pingMode == PingableService.PingMode.FAST) {
                    this.service.pingState = PingableService.PingState.EXPIRED_FAST;
                }
                // @formatter:on

                this.service.listeners.forEachListener((listener) -> {
                    // Each listener is called on the main thread rather than on the timer's
                    // thread.
                    PlatformThreading.runOnMainThread(() -> listener.onPingExpired(this.service.pingMode));
                });
            }
        }
        // @formatter:on
    }
}
