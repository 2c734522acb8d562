package com.valvilio.tech.mobile.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Utility methods for the RAT module. Should not be used by other modules.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class RatUtil {

    private static final Logger log = new Logger();

    private RatUtil() {
    }

    /**
     * Write bytes to internal storage.
     *
     * @param context The {@link Context} to write to storage via.
     * @param filename The name of the file to write to. This will overwrite any existing
     *                 file with the same name.
     * @param contents The bytes to write to the file.
     */
    static void writeToInternalFile(
            @NonNull Context context,
            @NonNull String filename,
            @NonNull byte[] contents
    ) {
        // Write failures are logged and not thrown. Close failures are ignored.
        FileOutputStream outputStream = null;
        try {
            outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            outputStream.write(contents);
        } catch (IOException exception) {
            log.warn(exception, "Failed to write guid to internal cache");
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Read up to {@code maxBytes} from a file. The same context must be used that wrote the file
     * for the file to be found.
     *
     * @param context The context to use to read the file from.
     * @param filename The filename to read from.
     * @param maxBytes The maximum number of bytes to read.
     * @return The contents of the file.
     * @throws IOException if the file can't be opened or no bytes were read.
     */
    @NonNull
    @SuppressFBWarnings("DE_MIGHT_IGNORE")
    static byte[] readFromInternalFile(
            @NonNull Context context, @NonNull String filename, int maxBytes
    ) throws IOException {
        FileInputStream inputStream = null;
        try {
            inputStream = context.openFileInput(filename);
            // available() caps the size. For example, a 40-byte file with maxBytes 16 yields 16
            // bytes, while a 10-byte file yields 10. An empty file gives a zero-length buffer, so
            // the read returns 0 and throws.
            byte[] buffer = new byte[Math.min(inputStream.available(), maxBytes)];
            if (inputStream.read(buffer, 0, buffer.length) == 0) {
                throw new IOException("zero bytes read");
            }
            return buffer;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Return the number of calendar days between two dates.
     *
     * @param start The earliest date.
     * @param end The most recent date.
     * @return The number of days.
     */
    static float getCalendarDays(Date start, Date end) {
        // Both dates are cut to midnight in the default time zone, so only date changes count. For
        // example, 23:59 to 00:01 the next day is 1, and 00:00 to 23:59 the same day is 0. The
        // result is a whole number, and it is negative when end precedes start.
        Calendar startCal = new GregorianCalendar(Locale.US);
        startCal.setLenient(false);
        startCal.setTime(start);
        startCal.set(Calendar.MILLISECOND, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        Calendar endCal = new GregorianCalendar(Locale.US);
        endCal.setLenient(false);
        endCal.setTime(end);
        endCal.set(Calendar.MILLISECOND, 0);
        endCal.set(Calendar.SECOND, 0);
        endCal.set(Calendar.MINUTE, 0);
        endCal.set(Calendar.HOUR_OF_DAY, 0);
        long difference = endCal.getTimeInMillis() - startCal.getTimeInMillis();
        return Math.round(difference / (double) TimeUnit.DAYS.toMillis(1));
    }
}
