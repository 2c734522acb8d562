package com.ralvavan.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.crypto.MD5;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Class on the device specifications and metrics.
 */
@SuppressFBWarnings(
        value = "REC_CATCH_EXCEPTION")
public class DeviceUtils {

    private static final String LOG_TAG = "DeviceUtils";

    private static final String PREF_NAME = "AFDeviceUtilsData";
    @Deprecated
    private static final String PREF_DEVICE_ID_KEY = "deviceID";
    private static final String PREF_DEVICE_UDID_KEY = "uuid";

    /**
     * Ascending smallest-width buckets in dp; getSmallestWidthCategory relies on this order and on
     * index 0 being the floor.
     */
    private static int[] _smallestWidthCategoryList = {320, 480, 600, 720};

    private static UDIDProvider sUDIDProvider;
    /**
     * Once set it is returned as is, so a provider change later in the process does not alter the
     * returned id.
     */
    private static String sUDIDCache;//memory cache to avoid calling UDIDProvider each time

    /**
     * @return the display density expressed as dpi.
     */
    public static int getDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Gets the size of the display, in pixels.
     *
     * @return A {@link Point} object with display dimensions (in pixels). Top
     * left corner is (0,0).<br />
     */
    public static Point getDisplaySize(Context context) {
	Point p = new Point();
	Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {

	    p.x = display.getWidth();
	    p.y = display.getHeight();

	} else {
	    display.getSize(p);
	}

	return p;
    }

    /**
     * Gets the size of the display, in pixels, from the display metrics.
     *
     * @return A {@link android.graphics.Rect} object with display dimensions (in pixels). Top left corner is
     *         (0,0).<br />
     */
    @Deprecated
    public static Rect getScreenPixelSize(Context context) {
	return new Rect(0, 0, context.getResources().getDisplayMetrics().widthPixels, context.getResources()
		.getDisplayMetrics().heightPixels);
    }

    /**
     * @return the screen width in pixel
     */
    public static int getScreenPixelWidth(Context context) {
	return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Computes the diagonal of the screen. Before API 17 the raw display size is read through reflection.
     *
     * @param context the context
     * @return the diagonal of the display in inches
     */
    public static float getDeviceDiagonalInches(@NonNull Context context) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // Before API 17 the metrics exclude system decorations, so the raw size is read by
        // reflection; on failure the metrics size is kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Method getRawHeightMethod = Display.class.getMethod("getRawHeight");
                width = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                height = (Integer) getRawHeightMethod.invoke(display);
            } catch (Exception ex) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error :", ex);
            }
        }

        // Example: 1080 x 1920 px at 480 dpi gives 2.25 x 4 inches and a diagonal of about 4.59
        // inches.
        final float dpi = displayMetrics.densityDpi;

        final float widthInches = width / dpi;
        final float heightInches = height / dpi;

        final double _2SquareWidth = Math.pow(widthInches, 2);
        final double _2SquareHeight = Math.pow(heightInches, 2);

        return (float) Math.sqrt(_2SquareWidth + _2SquareHeight);
    }

    public static String getWifiMacAdress(Context context) {
	WifiManager m = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	return m.getConnectionInfo().getMacAddress();
    }

    /** @return the IMEI code, if the telephony hardware is available, null otherwise (as stated in {@link TelephonyManager#getDeviceId()}) */
    public static String getTelephonyDeviceID(Context context) {
	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	return tm.getDeviceId();
    }

    @NonNull
    public static String getOpenUDID(Context context) {

        //initialize provider
        if (sUDIDProvider == null) {
            // The provider is chosen once per process from the first context passed in and is kept
            // for later calls.
            sUDIDProvider = Build.VERSION.SDK_INT >= 23 ? new ReliableUDID(context) : new DeprecatedUDID(context);
        }

        //or get a disk saved version
        if (sUDIDCache == null) {
            // A saved id takes precedence, so an id stays stable across launches until it is
            // cleared.
            sUDIDCache = sUDIDProvider.getSaved();
        }

        //or compute and save a new one
        if (sUDIDCache == null) {

	    // Only reached when nothing was saved; the new value is persisted right away so later
	    // launches read it back.
	    sUDIDCache = sUDIDProvider.compute();
	    sUDIDProvider.save(sUDIDCache);
        }

        return sUDIDCache;
    }

    /**
     * Returns null unless the current provider is ReliableUDID, so it must run after getOpenUDID
     * on API 23 or later.
     */
    public static String getDeprecatedUDID(Context context) {
        //SHOULD BE ONLY CALLED IF ReliableUDID PROVIDER HAS BEEN INSTANTIATED
        return sUDIDProvider instanceof ReliableUDID ? new DeprecatedUDID(context).getSaved() : null;
    }

    /**
     * Does nothing unless the current provider is ReliableUDID, so the API 22 and lower id is
     * never wiped while in use.
     */
    public static void clearDeprecatedUDID(Context context) {
        //SHOULD BE ONLY CALLED IF ReliableUDID PROVIDER HAS BEEN INSTANTIATED
        if (sUDIDProvider instanceof ReliableUDID) {
            new DeprecatedUDID(context).clear();
        }
    }

    /**
     * Get a readable SharedPreferences of the first installed package matching the prefix.
     *
     * @context the current context
     * @packagePrefix   the package prefix you want to take a look in
     * @preferencesName the name of the preferences, you want to access the content (eg. "vouchers")
     */
    public static SharedPreferences getReadableSharedPrefs(Context context, String packagePrefix,
	    String preferencesName) {
	List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
	SharedPreferences preferences = null;
	int packageCount = 0;
	// Stops at the first matching package that yields preferences; a package whose context cannot
	// be created is logged and skipped.
	while (preferences == null && packageCount < packages.size()) {
	    if (packages.get(packageCount).packageName.startsWith(packagePrefix)) {
		try {
		    Context pkgContext = context
			    .createPackageContext(packages.get(packageCount).packageName, Context.CONTEXT_INCLUDE_CODE);
		    preferences = pkgContext.getSharedPreferences(preferencesName,
			    Context.MODE_WORLD_READABLE);
		} catch (PackageManager.NameNotFoundException e) {
		    Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error :", e);
		}

	    }
	    packageCount++;
	}
	return preferences;
    }

    /**
     * The smallest width thresholds (in dp) used to classify the device
     */
    private static final int DPS_FOR_PHONE = 480; // if smaller - phone
    private static final int DPS_FOR_TABLET = 600; // if bigger - tablet

    /**
     * Returns the type of the device (tablet/phone).
     *
     * @param context the current context
     * @return the type of the device as a DeviceType
     */
    @SuppressLint("NewApi")
    public static DeviceType getDeviceType(Context context) {
	DeviceType type = DeviceType.PHONE;
	// Below API 11 every device counts as a phone and from 11 to 13 every device as a tablet;
	// smallest width is only read from API 14.
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	    type = DeviceType.PHONE;
	}
	else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
		&& Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	    type = DeviceType.TABLET;
	} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	    Configuration configuration = context.getResources().getConfiguration();
	    // Example: 600 dp or more is TABLET, 480 to 599 dp is TWENNER_TABLET, under 480 dp is
	    // PHONE.
	    if (configuration.smallestScreenWidthDp >= DPS_FOR_TABLET) {
		type = DeviceType.TABLET;
	    } else if (configuration.smallestScreenWidthDp >= DPS_FOR_PHONE) {
		type = DeviceType.TWENNER_TABLET;
	    } else {
		type = DeviceType.PHONE;
	    }
	}
	return type;
    }

    /**
     * Returns true if the device is a phone else false.
     *
     * @param context
     * @return true if the device is a phone else false.
     * @see getDeviceType
     */
    @SuppressLint("NewApi")
    public static boolean isPhone(Context context) {
	// TWENNER_TABLET makes both isPhone and isTablet return false.
	return getDeviceType(context) == DeviceType.PHONE;
    }

    /**
     * Returns true if the device is a tablet else false.
     *
     * @param context
     * @return true if the device is a tablet else false.
     * @see getDeviceType
     */
    @SuppressLint("NewApi")
    public static boolean isTablet(Context context) {
	return getDeviceType(context) == DeviceType.TABLET;
    }

    /**
     * Enum to compel the type of the device to have the same value in the
     * 'library' and 'readers'.
     */
    public enum DeviceType {
		NONE(-1), PHONE(0), TABLET(1), TWENNER_TABLET(2);
	private int _type;

	DeviceType(int type) {
	    _type = type;
	}

	@Override
	public String toString() {
	    // TWENNER_TABLET (2) falls to the default branch and prints "None".
	    switch (_type) {
	    case 0:
		return "Phone";
	    case 1:
		return "Tablet";
	    default:
		return "None";
	    }
	}

    }

    public static int getSmallestScreenWithDP(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point screenSize = DeviceUtils.getDisplaySize(context);

            // The older path converts the smaller pixel side to dp, so the result does not depend
            // on orientation.
            return Pixels.convertPixelsToDips(Math.min(screenSize.x, screenSize.y));
        }
        else {
            return context.getResources().getConfiguration().smallestScreenWidthDp;
        }
    }

    /**
     * Returns the largest bucket not above the width, or 320 for anything smaller. Example: 700
     * gives 600, 1000 gives 720, 100 gives 320.
     */
    public static int getSmallestWidthCategory(int smallestScreenWidth) {
        int smallestWidthCategory = _smallestWidthCategoryList[0];
        for(int i = 1; i < _smallestWidthCategoryList.length; i++) {
            if(smallestScreenWidth >= _smallestWidthCategoryList[i])
                smallestWidthCategory = _smallestWidthCategoryList[i];
            else
                break;
        }

        return smallestWidthCategory;
    }


    /**
     * @return TRUE if device is in portrait mode
     */
    public static boolean isInPortrait(Context context){
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public interface OnCheckDateDifferenceListener {
        void onDateDifferenceChecked(long timeDifferenceInMS);
    }

    public static boolean hasLowMemory() {
        Runtime runtime = Runtime.getRuntime();
        // True when the heap can grow by less than 5 percent beyond its current size. Example: max
        // 100 MB and total 96 MB gives about 1.04, so true.
        return (((float) runtime.maxMemory() / (float) runtime.totalMemory()) < 1.05);
    }

    public static void getNetworkDateDifferenceAsync(final OnCheckDateDifferenceListener listener) {

        new AsyncTask<Void, Void, Long>() {

            @Override
            protected Long doInBackground(Void... params) {

                // -1 is the result passed to the listener when the request or parsing fails.
                Long timeDifferenceInMS = -1L;
                try {

                    timeDifferenceInMS = getNetworkDateDifferenceSync();
                } catch (Exception e) {
                    Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error ", e);
                }
                return timeDifferenceInMS;
            }

            @Override
            protected void onPostExecute(Long result) {
                super.onPostExecute(result);
                if (listener != null) {
                    // Runs on the UI thread; a result of -1 may also mean a failure.
                    listener.onDateDifferenceChecked(result);
                }
            }
        }.execute();
    }

    /**
     * Returns server time minus local time in milliseconds; positive means the local clock is
     * behind. Returns -1 on any error, which cannot be told apart from a real -1 ms offset.
     */
    public static Long getNetworkDateDifferenceSync() {

        Long timeDifferenceInMS = -1L;
        HttpURLConnection conn = null;
        try {
            URL obj = new URL("https://s3.amazonaws.com");
            conn = (HttpURLConnection) obj.openConnection();

            // default is GET
            conn.setRequestMethod("HEAD");
            conn.connect();

            String serverDateStr = conn.getHeaderField("Date");
            // A missing Date header makes this throw, which is logged and leaves the -1 result.
            serverDateStr = serverDateStr.replace("GMT", "+0000"); // HTTP returns "GMT" which can not be read by SimpleDateFormat

            DateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            // The zone is set explicitly so the parsed and logged dates do not depend on the
            // device zone.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date serverDate = format.parse(serverDateStr);
            Date currentDate = new Date();
            timeDifferenceInMS = serverDate.getTime() - currentDate.getTime();

            Logger.getInstance().log(LoggerInterface.Priority.DEBUG, "AnnotationManager", "Received Amazon WS date, time diff: " + timeDifferenceInMS + ", server: " + format.format(serverDate) + ", local: " + format.format(currentDate));
        } catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ignored) {
                    Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", ignored);
                }
            }
        }

        return timeDifferenceInMS;
    }

    private static class ReliableUDID implements UDIDProvider {

        Context _ctx;

        ReliableUDID(Context ctx) {
            _ctx = ctx;
        }

        @Override
        public String compute() {
            // Hash of the Android ID, so no phone permission is needed; it is stored under its own
            // key, apart from the older id.
            return MD5.getHashString(Settings.Secure.getString(_ctx.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        }

        @Override
        public void save(String UDID) {
            _ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(PREF_DEVICE_UDID_KEY, UDID).apply();
        }

        @Override
        public String getSaved() {
            return _ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PREF_DEVICE_UDID_KEY, null);
        }

        @Override
        public void clear() {
            _ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().remove(PREF_DEVICE_UDID_KEY).apply();
        }
    }


    private static class DeprecatedUDID implements UDIDProvider {

        Context _ctx;

        DeprecatedUDID(Context ctx) {
            _ctx = ctx;
        }

        @Override
        public String compute() {
            String UDID;
            // Fallback order is the telephony id when permission is granted, then the Wi-Fi MAC,
            // then a random UUID that only lives as long as it stays saved.
            boolean isgranted = ContextCompat.checkSelfPermission(_ctx, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            String telephonyDeviceID = isgranted ? DeviceUtils.getTelephonyDeviceID(_ctx) : null;
            if (!TextUtils.isEmpty(telephonyDeviceID)) {
                UDID = MD5.getHashString(telephonyDeviceID);
            } else {
                String wifiMacAdress = DeviceUtils.getWifiMacAdress(_ctx);
                if (!TextUtils.isEmpty(wifiMacAdress)) {
                    UDID = MD5.getHashString(wifiMacAdress);
                } else {
                    UDID = UUID.randomUUID().toString();
                }
            }
            return UDID;
        }

        @Override
        public void save(String UDID) {
            _ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(PREF_DEVICE_ID_KEY, UDID).apply();
        }

        @Override
        public String getSaved() {
            return _ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PREF_DEVICE_ID_KEY, null);
        }

        @Override
        public void clear() {
            _ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().remove(PREF_DEVICE_ID_KEY).apply();
        }
    }

    private interface UDIDProvider {

        void clear();

        String compute();

        void save(String UDID);

        String getSaved();

    }
}
