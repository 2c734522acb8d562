/*
 * Collects device and environment facts for analytics: model name, OS release, screen size and
 * orientation, battery state, locale, time-zone offset, carrier and network connectivity. The
 * constructor keeps the application context, checks once whether the network-state permission is
 * granted, and caches the connectivity service. isOnline and networkType read that stored flag
 * before touching the active network. Every other getter queries the platform again on each call,
 * so values reflect the moment of the call. Most getters fall back to -1, "", "0x0" or an UNKNOWN
 * constant when a service or value is missing.
 */
package com.valvilio.tech.mobile.analytics;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import java.util.Calendar;

/**
 * Marked for use inside the library group only, so lint flags calls from outside it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
final class DeviceUtil {

    /**
     * Holds the application context rather than the caller's context, so keeping it for this
     * object's lifetime does not hold on to an Activity.
     */
    @NonNull
    private final Context context;

    private final Logger log;

    /**
     * Using {@link #canAccessWifi} as a flag to retrieve the connectivity manager's active network
     * info only when permission "ACCESS_NETWORK_STATE" has been granted.
     */
    private final boolean canAccessWifi;

    @NonNull
    private final ConnectivityManager connectivityManager;

    /**
     * Null is rejected before any platform call. The permission is checked only here, so a
     * permission change after construction is not seen by this instance.
     */
    DeviceUtil(@NonNull Context context) {
        log = new Logger();
        if (context == null) {
            throw new IllegalArgumentException("Context may not be null");
        }
        this.context = context.getApplicationContext();
        canAccessWifi = this.context.getPackageManager().checkPermission(
                Manifest.permission.ACCESS_NETWORK_STATE, this.context.getPackageName())
                ==  PackageManager.PERMISSION_GRANTED;
        // Cached for networkType; isOnline looks the service up again on its own.
        connectivityManager = (ConnectivityManager) this.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @NonNull
    String name() {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        // The check is case-sensitive. For example, maker "ABC" with model "ABC X1" returns "ABC
        // X1", while model "X1" returns "ABC X1".
        return (model.startsWith(manufacturer))
                ? model
                : manufacturer + " " + model;
    }

    boolean isCharging() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver returns the last sticky battery broadcast without registering anything,
        // so nothing needs unregistering; a null result means no such broadcast exists.
        Intent intent = context.registerReceiver(null, intentFilter);
        int status = -1;
        if (intent != null) {
            status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        }
        // A full battery counts as charging; the -1 fallback for a missing status does not.
        return status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    @SuppressWarnings("deprecation")
    int orientation() {
        Display display = null;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            display = wm.getDefaultDisplay();
        }
        if (display != null) {
            int width = display.getWidth();
            int height = display.getHeight();

            // Compares raw pixel sizes of the default display, so a square display (width equal to
            // height) reports LANDSCAPE. No window service or display gives UNKNOWN.
            return (width < height) ? Orientation.PORTRAIT : Orientation.LANDSCAPE;
        }
        return Orientation.UNKNOWN;
    }

    @SuppressWarnings("deprecation")
    @NonNull
    String carrier() {
        TelephonyManager mgr = (TelephonyManager) context.
                getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = (mgr != null) ? mgr.getNetworkOperatorName() : "";
        // Returns an empty string when there is no telephony service or the operator name is null,
        // keeping the @NonNull contract.
        return (carrier == null) ? "" : carrier;
    }

    @NonNull
    String deviceOs() {
        return "Android " + android.os.Build.VERSION.RELEASE;
    }

    @SuppressWarnings("deprecation")
    @NonNull
    String resolution() {
        Display display = null;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            display = wm.getDefaultDisplay();
        }

        int horizontal = 0;
        int vertical = 0;
        if (display != null) {
            horizontal = display.getWidth();
            vertical = display.getHeight();
        }

        // Width comes first, e.g. a 1080 by 1920 screen gives "1080x1920"; with no display the
        // result is "0x0".
        return Integer.toString(horizontal) + "x" + Integer.toString(vertical);
    }

    double batteryLevel() {
        Intent intent = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        double level = -1;
        double scale = -1;
        if (intent != null) {
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }
        double finalvalue = -1;
        // Guards against a missing intent, missing extras and division by zero. For example, level
        // 3 on scale 4 gives 75.0, while scale 0 or -1 leaves -1.
        if (level >= 0 && scale > 0) {
            finalvalue = (level * 100 / scale);
        }

        return finalvalue;
    }

    @NonNull
    String deviceLanguage() {
        return context.getResources().getConfiguration().locale.toString();
    }

    @NonNull
    Float timeZoneOffset() {
        // getOffset includes daylight saving at that instant. Dividing the offset by 3,600,000 ms
        // per hour gives fractional hours, e.g. 19,800,000 ms becomes 5.5.
        long timeMillis = Calendar.getInstance().getTimeInMillis();
        float hour = 60.0f * 60.0f * 1000.0f;
        return Calendar.getInstance().getTimeZone().getOffset(timeMillis) / hour;
    }

    @SuppressLint("MissingPermission")
    boolean isOnline() {
        Context ctx = context;
        boolean carefulTest = canAccessWifi;

        // if ACCESS_NETWORK_STATE permission is not granted we cannot check
        // for online state, so report offline
        if (!carefulTest) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo net = null;

        if (cm != null) {
            net = cm.getActiveNetworkInfo();
        }

        // A network that is still connecting already counts as online.
        return (net != null) && net.isConnectedOrConnecting();
    }

    /**
     * Return the network type that the device is connected to.
     *
     * @return one of the types in {@link NetworkType}
     */
    @SuppressLint("MissingPermission")
    int networkType() {
        final NetworkInfo network;
        // Without the permission, getActiveNetworkInfo is not called; the method logs the missing
        // permission and reports UNKNOWN.
        if (canAccessWifi) {
            network = connectivityManager.getActiveNetworkInfo();
        } else {
            log.debug("Application does not have ACCESS_NETWORK_STATE Permission");
            network = null;
        }

        if (network != null) {
            if (network.getType() == ConnectivityManager.TYPE_WIFI) {
                return NetworkType.WIFI;
            }

            if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Only the listed subtypes are mapped. Any other mobile subtype falls through to
                // UNKNOWN, and so does a network that is neither WiFi nor mobile.
                switch (network.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return NetworkType._2G;

                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return NetworkType._3G;
                }
            }
        }
        return NetworkType.UNKNOWN;
    }

    /**
     * Return codes of orientation().
     */
    interface Orientation {
        int UNKNOWN = 0;
        int PORTRAIT = 1;
        int LANDSCAPE = 2;
    }

    /**
     * Return codes of networkType(); UNKNOWN is -1 while the others are positive.
     */
    interface NetworkType {
        int UNKNOWN = -1;
        int WIFI = 1;
        int _2G = 2;
        int _3G = 3;
    }
}
