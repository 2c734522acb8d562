/*
 * Converts between Date and a fixed-width text form in the default time zone. It builds a new
 * SimpleDateFormat on every call, and reading is strict, so only text in exactly this shape passes
 * isDate.
 */
package com.ralvavan.dp.kioskwidgets.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes and reads the dates the kiosk keeps as text. The pattern puts the largest unit first, so
 * sorting the texts sorts the dates.
 */
public final class KioskDateUtils {

    /**
     * Every field is zero-padded to a fixed width, so 9 hours is written as 09. No time zone is
     * written, so text is read back in the device's zone.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    private KioskDateUtils() {
    }

    public static String getStringFromDate(Date date) {
        // A new formatter on every call because SimpleDateFormat is not thread-safe; Locale.US
        // keeps ASCII digits whatever the device language.
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date);
    }

    public static Date getDatefromString(String text) throws ParseException {
        if (text == null) {
            // null becomes a ParseException at offset 0, so callers and isDate handle it like
            // unreadable text.
            throw new ParseException("No date", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        // Non-lenient: out-of-range fields such as month 13 or minute 75 fail instead of rolling
        // over into the next unit.
        format.setLenient(false);
        return format.parse(text);
    }

    /**
     * @return true when the value is a text written by {@link #getStringFromDate(Date)}
     */
    public static boolean isDate(Object value) {
        // Any non-String, null included, is false without parsing.
        if (!(value instanceof String)) {
            return false;
        }
        try {
            getDatefromString((String) value);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
