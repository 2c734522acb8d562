/*
 * Reads the current UTC time in whole seconds, derives and applies an offset against a server
 * clock, and formats timestamps as text.
 */
package com.ralvavan.framework.utils.datetime;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {

    public static long getUTCTime() {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000;
    }

    public static long computeTimeOffset(long server) {
        // Positive when the server is ahead: a server value of 1000 against a local 990 gives 10,
        // which getUTCTimeWithOffset adds back.
        return server - getUTCTime();
    }

    public static long getUTCTimeWithOffset(long offset) {
        return getUTCTime() + offset;
    }

    public static String debugFormat(long timestamp) {
        return SimpleDateFormat.getDateTimeInstance().format(new Date(timestamp * 1000));
    }

    public static String getUtcDateTimeAsString(long timestamp) {
        DateFormat utcTimeFormatter = DateFormat.getTimeInstance();
        utcTimeFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Takes milliseconds, unlike debugFormat which takes seconds, and prints only the time of
        // day, in UTC.
        return utcTimeFormatter.format(new Date(timestamp));
    }
}
