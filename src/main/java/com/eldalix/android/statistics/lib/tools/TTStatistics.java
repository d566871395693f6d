/*
 * Millisecond constants for a minute, an hour and a day: 60000, 3600000 and 86400000.
 */
package com.eldalix.android.statistics.lib.tools;

public class TTStatistics {

    public static long millisPerMinute = 1000L * 60L;
    /**
     * Each value is built from the one above, so the declaration order must be kept.
     */
    public static long millisPerHour = millisPerMinute * 60L;
    public static long millisPerDay = millisPerHour * 24L;

}
