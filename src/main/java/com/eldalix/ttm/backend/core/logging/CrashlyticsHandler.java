package com.eldalix.ttm.backend.core.logging;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Passes log records to the crash reporter's log once CrashlyticsLogger is enabled.
 */
public class CrashlyticsHandler extends Handler {
    @Override
    public void publish(LogRecord record) {
        if (CrashlyticsLogger.enabled && isLoggable(record)) {
            CrashlyticsLogger.inbound.log(record.getLevel() + " " + record.getLoggerName() + ": " + record.getMessage());
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
