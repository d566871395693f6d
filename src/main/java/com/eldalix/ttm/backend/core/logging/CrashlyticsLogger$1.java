/*
 * Outbound hook whose refresh re-sends the current network and connection state to the crash
 * reporter.
 */
package com.eldalix.ttm.backend.core.logging;

public final class CrashlyticsLogger$1 implements CrashlyticsLogger.CrashlyticsLoggerOutbound {
    
    @Override
    public void refresh() {
        CrashlyticsLogger.logConnectionState();
    }
}
