/*
 * Receives the result of FreeTimeCounter.start: remaining free millis, a subscription flag and a
 * success flag.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

public interface FreeTimeCounterStartCallback {
    void onStarted(long remainingTime, boolean unlimited, boolean success);
}
