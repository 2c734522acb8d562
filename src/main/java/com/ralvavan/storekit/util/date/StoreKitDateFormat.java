package com.ralvavan.storekit.util.date;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.kiosk.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StoreKitDateFormat {

    /**
     * Return the pattern declared in the string XML file / cell_date_format for its dates
     * @param context
     * @return SimpleDateFormat the pattern format to use
     */
    public static SimpleDateFormat getCustomDateFormat(Context context) {
        String pattern = context.getResources().getString(R.string.cell_date_format);

        if (!TextUtils.isEmpty(pattern)) {
            // "Y" is turned into the year letter "y"
            pattern = pattern.replace('Y', 'y');
        }

        SimpleDateFormat simpleDateFormat;
        try {
            // An empty pattern falls back to the locale default, and an invalid pattern makes the
            // constructor throw, which also falls back to the default, so this never returns null.
            simpleDateFormat = TextUtils.isEmpty(pattern) ? new SimpleDateFormat() : new SimpleDateFormat(pattern);
        } catch (Exception e) {
            e.printStackTrace();
            simpleDateFormat = new SimpleDateFormat();
        }

        return simpleDateFormat;
    }

    /**
     * Format the date in the format declared in the string XML file / cell_date_format for its dates
     * @param context
     * @param date to format
     * @return the date format in the pattern
     */
    public static String customFormat(Context context, Date date) {
        SimpleDateFormat dateFormat = StoreKitDateFormat.getCustomDateFormat(context);
        // A new formatter is built on every call, so each call re-reads the resource and no
        // SimpleDateFormat instance is shared between threads.
        return dateFormat.format(date);
    }

    /**
     * Format the date in the phone format
     * @param date
     */
    public static String defaultFormat(Date date) {
        // Uses the default-style date instance of the device locale, with no time part.
        return DateFormat.getDateInstance().format(date);
    }
}
