/*
 * Wraps an ErrorCallback so that a result reaches the functionality's errorCallbacks only while
 * that same callback is still the registered listener. If another callback was set in the
 * meantime, the result is dropped.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;

import javax.annotation.Nullable;

public class InMonitoringActivityLogFunctionality$1 implements ErrorCallback {

    public final ErrorCallback callback;
    public final InMonitoringActivityLogFunctionality functionality;


    public InMonitoringActivityLogFunctionality$1(InMonitoringActivityLogFunctionality functionality, ErrorCallback errorCallback) {
        this.functionality = functionality;
        this.callback = errorCallback;
    }

    @Override
    public void onError(@Nullable Exception exception) {
        if (functionality.errorCallbacks.getListener() == callback) {
            functionality.errorCallbacks.dispatch(listener -> listener.onError(exception), false);
        }
    }
}
