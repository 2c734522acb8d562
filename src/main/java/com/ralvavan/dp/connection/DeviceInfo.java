package com.ralvavan.dp.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Information about the device: screen size, application version, Newsstand
 * and tester flags stored in the shared preferences, and the device UDIDs.
 */
public class DeviceInfo {

    private static final String LOG_TAG = "DeviceInfo";

    /**
     * Preference key to determine if the device is a testing device.
     */
    private static final String TESTER_PREF_KEY = "isTester";

    /**
     * Preference key to determine if the device is Newsstand compatible.
     */
    private static final String NEWSSTAND_COMPATIBLE_PREF_KEY = "isNewsstandCompatible";

    /**
     * Name of the shared preferences file.
     */
    private static final String SHARED_PREFERENCES_NAME = "DPConnectionSharedPreferences";

    /**
     * The application context.
     */
    private final Context _context;

    /**
     * The width of the device's screen.
     */
    private int _width;

    /**
     * The height of the device's screen.
     */
    private int _height;

    /**
     * The version name of the application.
     */
    private String _appVersion;

    /**
     * The version code of the application (aka. App Build).
     */
    private int _appBuild;

    /**
     * Indicates if the device is Newsstand compatible.
     */
    private boolean _newsstandCompatible;

    /**
     * Indicates if the device is a tester.
     */
    private boolean _tester;

    /**
     * Indicates if there is version info available
     */
    private boolean _hasPackageInfo;

    /**
     * The Open UDID.
     */
    private String _openUDID;

    /**
     * The Deprecated UDID.
     */
    private String _deprecatedUDID;

    /**
     * Reads all values once at construction; screen size and package version are not refreshed
     * afterwards.
     */
    DeviceInfo(Context context)
    {
        this._context = context;

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Metrics of the default display at construction time, so a later rotation is not
        // reflected in the screenSize sent to the server.
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        this._width = metrics.widthPixels;
        this._height = metrics.heightPixels;

        try
        {
            // Set before the lookup and cleared in the catch, so it is true only when the version
            // fields were filled in.
            _hasPackageInfo = true;
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            this._appVersion = pInfo.versionName;
            this._appBuild = pInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            _hasPackageInfo = false;
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
        }

        SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0);

        // Get the newsstandCompatible shared preference value, by default the
        // event has not been subscribed
        String newsstandCompatibleValue = sharedPrefs.getString(NEWSSTAND_COMPATIBLE_PREF_KEY, "false");
        // Stored as the string "true" or "false", unlike the tester flag, which is a real boolean;
        // the setter writes a string to match, so the two must stay in step.
        this._newsstandCompatible = Boolean.parseBoolean(newsstandCompatibleValue);

        // Get the isTester shared preference value, by default the user is not
        // a tester
        this._tester = sharedPrefs.getBoolean(TESTER_PREF_KEY, false);

        // Get the OpenUDID
        this._openUDID = DeviceUtils.getOpenUDID(context);

        // Get the deprecated UDID
        this._deprecatedUDID = DeviceUtils.getDeprecatedUDID(context);

    }

    /**
     * @return the android version
     */
    public static String getAndroidVersion()
    {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return obtient le modèle du périphérique utilisé par l'utilisateur.
     */
    public static String getModel()
    {
        return Build.MODEL;
    }

    /**
     * @return a boolean indicating if the application is Newsstand compatible
     *         or not
     */
    public boolean isNewsstandCompatible()
    {
        return _newsstandCompatible;
    }

    /**
     * @param newsstandCompatible
     *            a boolean indicating if the application is compatible with
     *            newsstand or not
     */
    void setNewsstandCompatible(boolean newsstandCompatible)
    {
        // Skips the preferences write when the value does not change.
        if (_newsstandCompatible == newsstandCompatible)
        {
            return;
        }

        this._newsstandCompatible = newsstandCompatible;
        // apply() writes asynchronously; the in-memory field is already updated, so readers in
        // this process see the new value at once.
        _context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0).edit()
                .putString(NEWSSTAND_COMPATIBLE_PREF_KEY, _newsstandCompatible + "").apply();
    }

    /**
     * @return a boolean indicating whether or not the device is a tester's
     *         device
     */
    public boolean isTester()
    {
        return _tester;
    }

    /**
     * @param tester
     *            a boolean indicating whether or not the device is a tester's
     *            device
     */
    void setTester(boolean tester)
    {
        if (_tester == tester)
        {
            return;
        }

        this._tester = tester;
        _context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0).edit()
                .putBoolean(TESTER_PREF_KEY, _tester).apply();
    }

    /**
     * @return the openUDID
     */
    public String getOpenUDID()
    {
        return _openUDID;
    }

    /**
     * @return the deprecatedUDID
     */
    public String getDeprecatedUDID()
    {
        return _deprecatedUDID;
    }

    /**
     * Clears the deprecated UDID for the current device.
     */
    void clearDeprecatedUDID()
    {
        // Clears the persisted value as well as the cached field, so later reads return null.
        DeviceUtils.clearDeprecatedUDID(_context);
        this._deprecatedUDID = null;
    }

    /**
     * Key names, including "modele", are the wire format the server expects. Example: a 1080 x
     * 1920 screen gives screenSize "1080x1920".
     */
    Map<String, String> asMap()
    {
        Map<String, String> infos = new HashMap<String, String>();

        String sizeX = _width + "";
        String sizeY = _height + "";
        String screenSize = sizeX + "x" + sizeY;

        // Adding device info
        infos.put("os", "Android");
        infos.put("version", DeviceInfo.getAndroidVersion());
        infos.put("modele", DeviceInfo.getModel());
        infos.put("screenSize", screenSize);
        // Adding app info
        infos.put("newsstand_compatible", String.valueOf(_newsstandCompatible));

        // Version keys are left out entirely, rather than sent empty, when the package lookup
        // failed.
        if (_hasPackageInfo) {
            infos.put("appVersion", _appVersion);
            infos.put("appBuild", String.valueOf(_appBuild));
        }

        return infos;
    }
    
    public String getPackageName(){
    	return _context.getPackageName();
    }
}
