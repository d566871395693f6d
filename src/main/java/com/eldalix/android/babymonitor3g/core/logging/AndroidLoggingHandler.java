/*
 * Forwards java.util.logging records to Android's Log. Records failing the handler's level or
 * filter are dropped. Each remaining record is printed with a tag taken from the logger name and a
 * priority mapped from the record level, and any attached stack trace is printed as a second
 * entry.
 */
package com.eldalix.android.babymonitor3g.core.logging;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class AndroidLoggingHandler extends Handler {

    @Override
    public void publish(LogRecord record) {
        if (!super.isLoggable(record)) {
            return;
        }

        String loggerName = record.getLoggerName();
        // lastIndexOf returns -1 for a name with no dot, so the whole name becomes the tag;
        // "a.b.Worker" gives "Worker".
        String tag = loggerName.substring(loggerName.lastIndexOf(".") + 1, loggerName.length());
        try {
            int level = record.getLevel().intValue();
            int loggingLevel;

            // SEVERE and above log as ERROR, WARNING as WARN, INFO as INFO, and CONFIG down to
            // FINEST all as DEBUG.
            if (level >= Level.SEVERE.intValue()) {
                loggingLevel = Log.ERROR;
            } else if (level >= Level.WARNING.intValue()) {
                loggingLevel = Log.WARN;
            } else if (level >= Level.INFO.intValue()) {
                loggingLevel = Log.INFO;
            } else {
                loggingLevel = Log.DEBUG;
            }

            Log.println(loggingLevel, tag, "[BACKEND, "
                    + record.getSourceMethodName() + "] " + record.getMessage());

            if (record.getThrown() != null) {
                Log.println(loggingLevel, tag, Log.getStackTraceString(record
                        .getThrown()));
            }
        } catch (RuntimeException e) {
        }
    }

    @Override
    public void close() {
    }

    @Override
    public void flush() {
    }
}
