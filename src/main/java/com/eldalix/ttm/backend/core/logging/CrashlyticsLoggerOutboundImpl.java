package com.eldalix.ttm.backend.core.logging;

/**
 * Each refresh records the current network and connection state keys again.
 */
public class CrashlyticsLoggerOutboundImpl implements CrashlyticsLogger.CrashlyticsLoggerOutbound {
    @Override
    public void refresh() {
        CrashlyticsLogger.logConnectionState();
    }
}
