package com.eldalix.android.babymonitor3g.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;

import app.util.Utilities;

import com.eldalix.android.babymonitor3g.MyApp;
import com.eldalix.android.babymonitor3g.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.annotation.Nonnull;

import net.time4j.ClockUnit;
import net.time4j.Duration;
import net.time4j.PrettyTime;
import net.time4j.format.TextWidth;

public class TimeUtilities {

    /**
     * Formats milliseconds as minutes + seconds, or hours + minutes + seconds
     * when there are 60 minutes or more.
     *
     * @param ms milliseconds to format as elapsed time
     * @return String
     */
    public static String formatElapsedTime(long ms) {
        //  If we get a negative value - treat it as zero (eg. after time changes to the past).
        if (ms < 0) {
            ms = 0;
        }

        // Integer division drops the sub-second remainder, so 999 ms gives "0:00" and 3,725,000 ms
        // gives 3725 s.
        long totalSeconds = ms / 1000;
        long totalMinutes = 0;
        long totalHours = 0;
        long secondsOnly = totalSeconds % 60;

        totalMinutes = totalSeconds / 60;

        // Hours split off only from 60 minutes on. For example, 62 min becomes 1 h 2 min, printed
        // "1:02:05".
        if (totalMinutes >= 60) {
            totalHours = totalMinutes / 60;
            totalMinutes -= totalHours * 60;
        }

        if (totalHours > 0) {
            return totalHours
                + ":"
                + ((totalMinutes < 10) ? "0" : "")
                + totalMinutes
                + ":"
                + ((secondsOnly < 10) ? "0" : "")
                + secondsOnly;
        }
        else {
            // Without hours the minutes are not zero-padded, so 65,000 ms gives "1:05".
            return totalMinutes + ":" + ((secondsOnly < 10) ? "0" : "")
                + secondsOnly;
        }
    }

    /**
     * Returns user-friendly relative date, like "Today", "Yesterday", or the weekday followed by the date.
     *
     * @param timestamp absolute UNIX POSIX timestamp to convert
     * @return formatted date
     */
    @Nonnull
    public static String formatRelativeDate(@Nonnull final Long timestamp) {
        // The timestamp is read as milliseconds, and both calendars use the device default time
        // zone.
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());

        Calendar other = Calendar.getInstance();
        other.setTimeInMillis(timestamp);

        int day = now.get(Calendar.DAY_OF_YEAR);
        int otherDay = other.get(Calendar.DAY_OF_YEAR);
        int dayDiff = day - otherDay;

        Context ctx = MyApp.appContext;

        // Day of year is compared only within one calendar year, so Dec 31 seen on Jan 1 is not
        // "Yesterday". Future timestamps give a negative dayDiff and fall through to the weekday
        // form, as do differences of 2 to 6 days.
        if (now.get(Calendar.YEAR) == other.get(Calendar.YEAR)
            && dayDiff < 7) {
            if (dayDiff == 0) {
                return ctx.getString(R.string.today_title);
            }
            else if (dayDiff == 1) {
                return ctx.getString(R.string.yesterday_title);
            }
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar.getDisplayName(Calendar.DAY_OF_WEEK,
            Calendar.LONG, getLocale())
            + ", "
            + formatDate(timestamp);
    }

    /**
     * Formats passed in timestamp diff as relative time: "x min ago" or "x h ago".
     *
     * @param timestamp unix timestamp to compare with now
     * @return formatted String
     */
    public static String formatTimeAgo(long timestamp) {
        Context ctx = MyApp.appContext;
        // A future timestamp gives a negative diff and also reads as a moment ago. For example,
        // 150,000 ms is passed on to be worded in minutes.
        long diff = System.currentTimeMillis() - timestamp;
        long seconds = diff / 1000;

        if (seconds < 60) {
            return ctx.getString(R.string.moment_ago_title);
        }
        else {
            return ctx.getString(R.string.time_ago, formatPrettyMinutes(diff, true));
        }
    }

    /**
     * Returns short clock-like hour and minute format, depending on localization settings of the phone,
     * using 12 hour or 24 hour format, with or without AM/PM.
     *
     * @param timestamp absolute unix time
     * @return formatted clock like time
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatClockTime(@Nonnull final Long timestamp) {
        boolean is24h = DateFormat.is24HourFormat(MyApp.appContext);

        java.text.DateFormat dateFormat;
        if (is24h) {
            // The fixed pattern leaves the hour unpadded, e.g. "9:05"; the 12-hour branch follows
            // the app locale's SHORT style.
            dateFormat = new SimpleDateFormat("H:mm");
        }
        else {
            dateFormat = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT, getLocale());
        }
        return dateFormat.format(new Date(timestamp));
    }

    /**
     * Returns medium-length date format, depending on the app locale.
     *
     * @param timestamp absolute unix timestamp
     * @return formatted date
     */
    @Nonnull
    public static String formatDate(@Nonnull final Long timestamp) {
        java.text.DateFormat dateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM,
            getLocale());

        // Uses the app locale for wording but the device default time zone for the day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        return dateFormat.format(calendar.getTime());
    }

    /**
     * With this method you can fetch user-readable duration text in narrow or wide-style representation.
     *
     * @param elapsed elapsed time in milliseconds
     * @param narrow  use short form when set to true, long form when set to false
     * @return localized duration text
     */
    public static String formatPrettyDuration(final long elapsed,
                                              final boolean narrow) {

        Duration dur;
        // Integer division: below 3,600,000 ms the quotient is 0, so SECONDS is passed; from one
        // hour on, MINUTES. Negative values down to -3,599,999 also give 0.
        if (elapsed / 3600000 == 0) {
            dur = Duration.of(elapsed, ClockUnit.MILLIS)
                .with(Duration.STD_CLOCK_PERIOD)
                .with(ClockUnit.SECONDS.truncated());
        }
        else {
            dur = Duration.of(elapsed, ClockUnit.MILLIS)
                .with(Duration.STD_CLOCK_PERIOD)
                .with(ClockUnit.MINUTES.truncated());
        }

        Locale loc = getLocale();

        if (narrow) {
            return PrettyTime.of(loc).print(dur, TextWidth.NARROW);
        }
        else {
            return PrettyTime.of(loc).print(dur, TextWidth.WIDE);
        }
    }

    /**
     * Locale returned from this method depends on the lang_code string resource.
     *
     * @return Locale
     */
    public static Locale getLocale() {
        // Builds a new language-only Locale from the lang_code resource on every call. No country
        // is set, so formats use that language's defaults.
        return new Locale(MyApp.appContext.getString(R.string.lang_code));
    }

    /**
     * Formats durations under a minute in seconds, longer ones in minutes.
     *
     * @param elapsed time in milliseconds
     * @param shortForm <tt>true</tt> for getting compact sentences (more suitable for mobile devices)
     * @return localized duration text
     */
    public static String formatPrettyAgo(long elapsed, boolean shortForm) {
        // 59,999 ms goes to formatPrettyDuration; 60,000 ms and above are worded in minutes.
        return elapsed < 60000L ? formatPrettyDuration(elapsed, shortForm) : formatPrettyMinutes(elapsed, shortForm);
    }

    /**
     * Returns time ago formatted to minutes.
     *
     * @param elapsed time in milliseconds
     * @param shortForm <tt>true</tt> for getting compact sentences (more suitable for mobile devices)
     * @return long sentence how many time was ago
     */
    public static String formatPrettyMinutes(final long elapsed,
                                             final boolean shortForm) {

        Duration dur = Duration.of(elapsed, ClockUnit.MILLIS)
            .with(Duration.STD_CLOCK_PERIOD)
            .with(ClockUnit.MINUTES.truncated());

        if (shortForm) {
            return PrettyTime.of(getLocale())
                .withEmptyUnit(ClockUnit.MINUTES)
                .print(dur, TextWidth.NARROW);
        }
        else {
            return PrettyTime.of(getLocale())
                .withEmptyUnit(ClockUnit.MINUTES)
                .print(dur, TextWidth.WIDE);
        }
    }

    /**
     * Each elapsed value less than 1 minute is formatted as < 1min.
     *
     * @param elapsed time in milliseconds
     * @return text
     */
    public static String formatMinutesOrBelow(final long elapsed) {
        if (elapsed < 60000L) {
            // 1000 * 60 is exactly one minute, so any shorter elapsed, including a negative one,
            // prints "<" before the one-minute text.
            return Utilities.builderOf("<").append(formatPrettyMinutes(1000 * 60, true)).toString();
        }
        else {
            return formatPrettyMinutes(elapsed, true);
        }
    }

    /**
     * Given two dates, return whether they are from the same month and year or not.
     *
     * @param timestamp1 date to compare with
     * @param timestamp2 date
     * @return true when same month and year, otherwise false
     */
    public static boolean isSameMonth(Date timestamp1, Date timestamp2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(timestamp1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(timestamp2);

        // Month alone would match the same month of other years, so the year must match too. Both
        // calendars use the default time zone.
        return cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
            && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }
}
