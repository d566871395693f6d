/*
 * Represents one platform background-task request, tracked by started and finished flags. The
 * constructor creates the platform class from PlatformClasses. The caller sets started and
 * startTime and calls startTask with an expiration handler. finish ends the platform task once and
 * requires a started task; expire runs the callback and then finishes, but does nothing for a task
 * that is already finished.
 */
package com.eldalix.ttm.backend.core.system;

import com.google.common.base.Preconditions;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.UUIDUtils;

import java.util.logging.Level;

import javax.annotation.Nonnull;

public class SystemBackgroundTaskRequest implements ManualRelease {
    static {
        TMLog.getLogger(SystemBackgroundTaskRequest.class, Level.INFO);
    }

    public interface SystemBackgroundTaskCallback {
        void onExpired();
    }

    public SystemBackgroundTaskRequestPlatformInbound platformInbound;
    public boolean finished, started;

    public long startTime;

    public SystemBackgroundTaskRequest(){
        UUIDUtils.randomUuid();
        PlatformClasses classes = PlatformClasses.getInstance();
        SystemBackgroundTaskRequestPlatformInbound inbound;
        try {
            inbound = classes.systemBackgroundTaskRequestPlatformInboundClass.newInstance();
        } catch (Exception e) {
            // Any failure creating the platform object becomes an unchecked RuntimeException.
            throw new RuntimeException();
        }
        platformInbound = inbound;
        finished = false;
        started = false;
    }

    public void expire(SystemBackgroundTaskCallback callback){
        // This check makes an expiration after finish a no-op, so a task already ended on return
        // to the foreground sends no second notification.
        if (!finished) {
            // The callback runs before finish, so it sees the task still open; if it throws,
            // finish is skipped.
            callback.onExpired();

            finish();
        }
    }

    public void finish() {
        // Calling finish twice, or before started is set, throws IllegalStateException.
        Preconditions.checkState(!finished && started, "It is possible to finish notEnded and started task only!");

        long endTime = System.currentTimeMillis();

        platformInbound.endTask();
        // Set after endTask, so an endTask that throws leaves the task marked unfinished.
        finished = true;
    }

    public interface SystemBackgroundTaskRequestPlatformInbound {
        @ObjectiveCName("startWithExpirationHandler:")
        void startTask(@Nonnull SystemBackgroundTaskCallback callback);

        void endTask();
    }

}
