/*
 * Sends exceptions and app state to a crash reporter through a platform-supplied inbound
 * interface; the platform can ask for a state refresh through the outbound interface. The static
 * inbound field must be set and enabled must be true before any call, or the state checks throw
 * IllegalStateException.
 */
package com.eldalix.ttm.backend.core.logging;

import com.google.common.base.Preconditions;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;

import javax.annotation.Nonnull;

public class CrashlyticsLogger {

    public static boolean enabled;

    public static CrashlyticsLoggerInbound inbound;

    public static void logException(@Nonnull final CrashlyticsException exception) {

        Preconditions.checkState(enabled);

        // Set additional info
        if (exception.params != null)
        for (String key : exception.params.keySet()) {
            // Each value is sent through toString, so a params entry retries=3 becomes key retries
            // with value "3".
            inbound.setKeyValue(key, exception.params.get(key).toString());
        }
        Preconditions.checkState(enabled);

        // Connection state is attached before recording, so the report reflects conditions at the
        // moment of the exception.
        logConnectionState();

        // Log!
        inbound.reset();
        inbound.recordException(exception);
    }

    public interface CrashlyticsLoggerOutbound {

        void refresh();
    }

    public interface CrashlyticsLoggerInbound {

        @ObjectiveCName("setCrashlyticsOutbound:")
        void setOutbound(@Nonnull final CrashlyticsLoggerOutbound outbound);

        void reset();

        void recordException(@Nonnull final Exception exception);

        void recordError(@Nonnull final String errorDescription);

        void setKeyValue(@Nonnull final String key, @Nonnull final String value);

        void setUserIdentifier(@Nonnull final String userID);

        void log(@Nonnull final String message);
    }

    public static void logConnectionState() {

        Preconditions.checkState(enabled);

        // Both values are enum names read from AppSession.getInstance(), which must return a
        // session whose network monitor is set.
        inbound.setKeyValue("NETWORK_STATUS", AppSession.getInstance().networkMonitor.status.name());
        inbound.setKeyValue("CONNECTION_STATE", AppSession.getInstance().getConnectionState().name());
    }
}
