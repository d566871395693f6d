/*
 * Formats each log record as one line. The line opens with a fixed marker and, for SEVERE, WARNING
 * or INFO, a level-specific marker. Then come the minutes:seconds.millis time, the simple class
 * and method name in brackets, and the formatted message.
 */
package com.eldalix.ttm.backend.core.logging;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class NiceLogFormatter extends Formatter {

    /**
     * SimpleDateFormat keeps mutable state, so every use below is synchronized on this shared
     * instance; the pattern omits hours, so times wrap each hour.
     */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("mm:ss.SSS");

    @Override
    public String format(final LogRecord record) {
        final StringBuilder text = new StringBuilder(1000).append("\u2615\uFE0F");

        // Other levels, such as FINE, get only the leading marker.
        if (record.getLevel() == Level.WARNING || record.getLevel() == Level.INFO || record.getLevel() == Level.SEVERE) {

            if (record.getLevel() == Level.SEVERE) {
                text.append("\u203C\uFE0F\u203C\uFE0F");
            } else if (record.getLevel() == Level.WARNING) {
                text.append("\u26A0\uFE0F\u26A0\uFE0F\uFE0F");
            } else if (record.getLevel() == Level.INFO) {
                text.append("\u2139\uFE0F");
            }
        }

        // Only the last dot-separated segment is printed: source com.a.Foo with method bar and
        // message hi at 14:03:07.250 gives " 03:07.250 - [Foo.bar] hi".
        String[] split = record.getSourceClassName().split("\\.");

        final String time;
        synchronized (DATE_FORMAT) {
            time = DATE_FORMAT.format(new Date(record.getMillis()));
        }

        text.append(" ").append(time).append(" - ")
                .append("[").append(split[split.length - 1]).append(".").append(record.getSourceMethodName()).append("] ")
                .append(formatMessage(record))
                .append("\n");

        return text.toString();
    }
}
