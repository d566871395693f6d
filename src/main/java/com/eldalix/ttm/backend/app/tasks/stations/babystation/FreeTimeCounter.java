/*
 * Meters the use of the logged-in account's free time. start reads the remaining free millis and
 * records a start time, getRemainingTime counts down from that allowance, and stop reports the
 * elapsed time to the useFreeTime cloud function and clears state. With an active subscription,
 * elapsed time stays zero, so stop charges nothing. reset returns every field to its idle value.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.core.callbacks.CloudCodeCallback;
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud;

import java.util.HashMap;

import app.notify.cloud.CloudCodeForwarder;

public class FreeTimeCounter {
    public Long allowedTimeMillis = null;
    public Long startTimeMillis = null;
    public boolean unlimited = false;
    public boolean running = false;

    public CloudAccount cloudAccount;

    public FreeTimeCounter() {
        cloudAccount = CloudAccount.getLoggedInAccount();
    }

    public void start(FreeTimeCounterStartCallback callback) {
        long remainingFreeMillis = cloudAccount.getFreeTime();
        // With no free time left, the counter stays stopped and reports the account's value, still
        // with success true.
        if (remainingFreeMillis > 0) {
            startTimeMillis = System.currentTimeMillis();
            allowedTimeMillis = remainingFreeMillis;
            // When true, getElapsedTime returns 0, so the clock never runs down.
            unlimited = cloudAccount.isSubscriptionActive();
            running = true;
            callback.onStarted(remainingFreeMillis, unlimited, true);
        } else {
            reset();
            callback.onStarted(getRemainingTime(), cloudAccount.isSubscriptionActive(), true);
        }
    }

    public long getRemainingTime() {
        // While stopped, the account's stored free time is the answer, not a countdown.
        if (!running) {
            return cloudAccount.getFreeTime();
        }

        if (allowedTimeMillis == null) {
            return 0;
        }

        // Example: allowed 60000 and elapsed 45000 give 15000; elapsed 70000 gives a negative
        // difference, which is clamped to 0.
        long elapsedTime = getElapsedTime();
        long difference = allowedTimeMillis - elapsedTime;
        if (difference < 0) {
            return 0;
        }
        return difference;
    }

    public final void reset() {
        startTimeMillis = null;
        allowedTimeMillis = null;
        unlimited = false;
        running = false;
    }

    /**
     * The metered time used since start is charged on the server; its answer, the account's new
     * free time, is stored and synced to the account's other devices before onDone runs.
     */
    public void stop(final SimpleCallback onDone) {
        HashMap<String, Object> params = new HashMap<>();
        // Elapsed time must be read before reset, because reset nulls startTimeMillis and would
        // make it 0.
        params.put("time", getElapsedTime());
        reset();

        // A null onDone is replaced with a no-op, so the account update always gets a callback.
        ParseCloud.callFunction("useFreeTime", params, new CloudCodeForwarder((CloudCodeCallback<Long>) (value, e) ->
                CloudAccount.onFreeTimeUpdatedAndSync(onDone != null ? onDone : () -> { }, value, e)));
    }

    public final long getElapsedTime() {
        long elapsedTime = 0;
        // Zero if start never recorded a time or the account is unlimited.
        if (startTimeMillis != null && !unlimited) {
            elapsedTime = System.currentTimeMillis() - startTimeMillis;
        }

        return elapsedTime;
    }
}
