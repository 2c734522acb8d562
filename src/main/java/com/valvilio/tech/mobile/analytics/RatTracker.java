package com.valvilio.tech.mobile.analytics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * RAT implementation of {@link Tracker}.
 */
public final class RatTracker implements Tracker {

    /**
     * Set only by initialize(); instance() throws until then, and a later initialize() replaces
     * it.
     */
    private static RatTracker instance;
    private static final Logger LOG = new Logger();
    private static final String RAT_PREFIX = "rat.";
    private static final String DB_NAME = "database_analytics";
    /**
     * Tracks the {@code pgn}, used for {@code ref} of the next event.
     */
    private String previousPageId;
    /**
     * Payloads built while the rp cookie is loading. The cookie callback set up in the constructor
     * sends them.
     */
    @NonNull private final Collection<String> pendingPayloads = new ArrayList<>(10);
    /**
     * Set in the constructor when no rp cookie is stored, and cleared when the cookie request ends. While
     * it is true, process() buffers payloads instead of sending them.
     */
    @NonNull private final AtomicBoolean loadingRpCookie = new AtomicBoolean(false);
    private boolean trackAdvertisingIdentifier = true;
    /**
     * Volley timeout of 10000 ms, with up to 4 retries and a backoff multiplier of 2. Each retry
     * adds timeout times 2, so the timeouts run 10000, 30000, 90000 and 270000 ms.
     */
    private final RetryPolicy rpCookieRetryPolicy = new DefaultRetryPolicy(10000, 4, 2);

    /**
     * Wire field names of the RAT payload.
     */
    private interface RatKey {
        String CARDINFO_SESSION_END_KEY = "result";
        String MODULE_VERSION = "ver";
        String EVENT = "etype";
        String TIME_ZONE_OFFSET = "tzo";
        String RESOLUTION = "res";
        String OS = "mos";
        String ORIENTATION = "mori";
        String CARRIER = "mcn";
        String DEVICE_LANG = "dln";
        String NETWORK_TYPE = "mnetw";
        String TIME_STAMP = "ts1";
        String PAGE = "pgn";
        String PAGE_VISIT = "pv";
        String REFERENCE = "ref";
        String LOCATION = "loc";
        String LATITUDE = "lat";
        String LONGITUDE = "long";
        String SPEED = "speed";
        String LOCATION_TIME_STAMP = "tms";
        String ACCURACY = "accu";
        String ALTITUDE = "altitude";
        String APP_NAME = "app_name";
        String BATTERY = "mbat";
        String DEVICE_BRAND = "model";
        String POWER_STATUS = "powerstatus";
        String ONLINE = "online";
        String ADVERTISING_ID = "cka";
        String PERSISTENT_COOKIE = "ckp";
        String SESSION_COOKIE = "cks";
        String USER_AGENT = "ua";
        String SESSION_START = "ltm";
        String USER_ID = "userid";
        String PREVIOUS_VERSION = "previous_version";
        String LAUNCHES_SINCE_LAST_UPGRADE = "launches_since_last_upgrade";
        String DAYS_SINCE_LAST_UPGRADE = "days_since_last_upgrade";
        String DAYS_SINCE_FIRST_USE = "days_since_first_use";
        String DAYS_SINCE_LAST_USE = "days_since_last_use";
        String LOGIN_METHOD = "login_method";
        String LOGOUT_METHOD = "logout_method";
        String SDK_INFO = "sdk_info";
        String APP_INFO = "app_info";
        String AID = "aid";
        String ACCOUNT = "acc";
        String CP = "cp";
        String REFERENCE_TYPE = "ref_type";
        String DEVICE_IDS = "deviceid_list";
        String PUSH_NOTIFY_VALUE = "push_notify_value";
        String APP_VER = "app_ver";
    }

    @NonNull private final DeviceUtil device;
    @NonNull private final RatStaticInfo staticInfo;
    @NonNull private final RequestQueue queue;
    @NonNull private final Gson gson;
    @NonNull private final EventDelivery eventDelivery;
    private String ratEndpoint;
    private final long appId;
    private final long accountId;

    /**
     * Use {@link #instance()} to get an instance.
     *
     * @param queue The HTTP request queue for loading the {@code rp} cookie.
     * @param context The Android {@link Context} to use for finding an offline storage directory.
     *                Avoid passing in any context that could be a leak source.
     * @param ratConfig The RAT configuration.
     */
    private RatTracker(@NonNull Context context, @NonNull RequestQueue queue,
            @NonNull RatConfig ratConfig) {
        // The same queue is used both for event delivery and for the rp cookie request. The
        // database file is named DB_NAME.
        this(
                queue,
                ratConfig,
                new RatBackend(
                        ratConfig.url,
                        new SqlEventDatabase(context, DB_NAME),
                        Executors.newFixedThreadPool(10),
                        queue
                ),
                new DeviceUtil(context),
                RatStaticInfo.create(context),
                new RpCookieManager(context)
        );
    }

    /**
     * Package-private constructor to support unit testing.
     */
    @SuppressLint("HardwareIds")
    @VisibleForTesting
    RatTracker(@NonNull RequestQueue queue, @NonNull RatConfig ratConfig,
            @NonNull EventDelivery eventDelivery, @NonNull DeviceUtil deviceUtil,
            @NonNull RatStaticInfo staticInfo, @NonNull CookieManager cookieManager) {
        this.queue = queue;
        this.device = deviceUtil;
        this.eventDelivery = eventDelivery;
        this.staticInfo = staticInfo;
        gson = new GsonBuilder()
                .registerTypeAdapter(JSONObject.class, new JsonObjectSerializer())
                .disableHtmlEscaping()
                .create();
        ratEndpoint = ratConfig.url;
        appId = ratConfig.appId;
        accountId = ratConfig.accountId;

        // This replaces the process-wide default handler, so HurlStack's HttpURLConnection stores
        // the rp cookie here. It must come before getRpCookieFromStore(), which only reads a
        // default that is a CookieManager.
        CookieHandler.setDefault(cookieManager);
        // With no stored cookie, delivery waits for the cookie request. The buffer is flushed
        // once the request ends, whether or not it left an rp cookie in the store.
        if (getRpCookieFromStore() == null) {
            loadingRpCookie.set(true);
            Runnable flush = () -> {
                loadingRpCookie.set(false);
                eventDelivery.scheduleDelivery(SchedulingStrategy.NO_DELAY);
                for (String payload : pendingPayloads) {
                    eventDelivery.send(payload);
                }
            };
            loadRpCookieFromRat(cookie -> flush.run(), flush);
        } else {
            eventDelivery.scheduleDelivery(SchedulingStrategy.NO_DELAY);
        }
    }

    /**
     * @return the {@link RatTracker} instance
     */
    public static RatTracker instance() {
        if (instance == null) {
            throw new RuntimeException("RatTracker not initialized");
        }
        return instance;
    }

    @NonNull
    public EventDelivery getEventDelivery() {
        return eventDelivery;
    }

    /**
     * Each call starts a new cache-less queue and builds a new tracker. It throws
     * IllegalStateException when the account or application ID is not positive.
     */
    static RatTracker initialize(@NonNull Context context, RatConfig ratConfig) {
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        queue.start();
        instance = new RatTracker(context, queue, ratConfig);
        instance.assertInitialized();
        return instance;
    }

    /**
     * Download the {@code rp} cookie from RAT (provided the device is online).
     *
     * @param callback Called when {@code rp} cookie is downloaded and available in the
     * {@link java.net.CookieStore}, with said cookie.
     */
    public void getRpCookie(@NonNull Consumer<HttpCookie> callback) {
        // If a cookie is already stored, the callback runs at once on this thread. Otherwise it
        // runs after the response, and only if an rp cookie was set. It is never called on error.
        HttpCookie rpCookie = getRpCookieFromStore();
        if (rpCookie == null) {
            loadRpCookieFromRat(callback);
        } else {
            callback.accept(rpCookie);
        }
    }

    /**
     * @param track Whether to track the advertising identifier. Note: this can be changed at any
     *              time; the next {@link Event} processed will use the updated settings.
     */
    public void trackAdvertisingIdentifier(boolean track) {
        this.trackAdvertisingIdentifier = track;
    }

    /**
     * The {@link Event} will be sent to the server with all necessary contextual data.
     *
     * @param name Name of the event. It is prefixed with {@value RAT_PREFIX}, which is removed
     *             again from {@code etype} when the event is processed.
     * @param params Parameters of the event. Since RAT always expects a numeric value for certain
     *               keys, if any of these keys are set with invalid values they will fall back to
     *               the configured account and application IDs. The numeric keys
     *               are: {@value RatKey#AID}, {@value RatKey#ACCOUNT}.
     */
    public static Event event(String name, Map<String, Object> params) {
        // The prefix routes the event to the default branch of process(), which strips it again.
        // For example, "click" is sent with etype "click" and its parameters at top level.
        return new Event(RAT_PREFIX + name, params);
    }

    @Override
    public boolean process(@NonNull final Event event, @NonNull final MetaData metaData) {
        // Throws IllegalStateException for non-positive IDs, so nothing is sent without them.
        assertInitialized();

        final Map<String, Object> rawData = new HashMap<>();
        Date now = new Date();
        // etype starts as the full event name. The _rem_visit and "rat." branches overwrite it.
        rawData.put(RatKey.EVENT, event.name);

        // Add common first-party events.
        switch (event.name) {
            case "_rem_install":
                HashMap<String, Object> installData = new HashMap<>();
                installData.put(RatKey.SDK_INFO, staticInfo.sdkInfo);
                installData.put(RatKey.APP_INFO, staticInfo.appInfo);
                rawData.put(RatKey.CP, installData);
                break;
            case "_rem_update":
                HashMap<String, Object> upgradeData = new HashMap<>();
                upgradeData.put(RatKey.PREVIOUS_VERSION, metaData.lastVersion);
                upgradeData.put(RatKey.LAUNCHES_SINCE_LAST_UPGRADE, metaData.lastVersionLaunches);
                upgradeData.put(
                        RatKey.DAYS_SINCE_LAST_UPGRADE, RatUtil.getCalendarDays(metaData.lastUpdate, now)
                );
                rawData.put(RatKey.CP, upgradeData);
                break;
            case "_rem_launch":
                HashMap<String, Object> launchData = new HashMap<>();
                launchData.put(
                        RatKey.DAYS_SINCE_FIRST_USE,
                        RatUtil.getCalendarDays(metaData.initialLaunch, now)
                );
                launchData.put(
                        RatKey.DAYS_SINCE_LAST_USE, RatUtil.getCalendarDays(metaData.lastLaunch, now)
                );
                rawData.put(RatKey.CP, launchData);
                break;
            // page_id must be a String or absent, because the cast throws on any other type. pgn
            // is null when there is no page_id and no current activity.
            case "_rem_visit":
                // Handle these custom case: pv, ref
                rawData.put(RatKey.EVENT, RatKey.PAGE_VISIT);
                // Use the page id if given, otherwise the current activity's class name
                String pageId = (String) event.parameters.get("page_id");
                Activity currentActivity = metaData.currentActivity;
                if (pageId == null && currentActivity != null) {
                    pageId = currentActivity.getClass().getName();
                }
                rawData.put(RatKey.PAGE, pageId);
                // Process reference
                if (previousPageId != null) {
                    rawData.put(RatKey.REFERENCE, previousPageId);
                }
                // Every visit becomes the ref of the next visit, even when pgn is null.
                previousPageId = pageId;

                // Handle ref_type parameter
                HashMap<String, Object> visitData = new HashMap<>();
                visitData.put(RatKey.REFERENCE_TYPE, metaData.origin);
                rawData.put(RatKey.CP, visitData);
                break;
            case "_rem_login":
                if (metaData.loginMethod != null) {
                    HashMap<String, Object> loginData = new HashMap<>();
                    loginData.put(RatKey.LOGIN_METHOD,
                            metaData.loginMethod.toString());
                    rawData.put(RatKey.CP, loginData);
                }
                break;
            case "_rem_logout":
                if (metaData.logoutMethod != null) {
                    HashMap<String, Object> logoutData = new HashMap<>();
                    logoutData.put(RatKey.LOGOUT_METHOD,
                            metaData.logoutMethod.toString());
                    rawData.put(RatKey.CP, logoutData);
                }
                break;
            case "_rem_push_notify":
                // cp is added only when tracking_id is present. The other push parameters are
                // dropped.
                if (event.parameters.containsKey("tracking_id")) {
                    HashMap<String, Object> pushNotifyData = new HashMap<>();
                    pushNotifyData.put(RatKey.PUSH_NOTIFY_VALUE, event.parameters.get("tracking_id"));
                    rawData.put(RatKey.CP, pushNotifyData);
                }
                break;
            case "_rem_discover_discoverpage_tap":
            case "_rem_discover_discoverpreview_tap":
                if (event.parameters.containsKey("prApp")) {
                    HashMap<String, Object> tapData = new HashMap<>();
                    tapData.put("prApp", event.parameters.get("prApp"));
                    rawData.put(RatKey.CP, tapData);
                }
                break;
            case "_rem_discover_discoverpage_redirect":
            case "_rem_discover_discoverpreview_redirect":
                // Redirects always carry cp, even as an empty map when neither key is given.
                HashMap<String, Object> redirectData = new HashMap<>();
                if (event.parameters.containsKey("prApp")) {
                    redirectData.put("prApp", event.parameters.get("prApp"));
                }
                if (event.parameters.containsKey("prStoreUrl")) {
                    redirectData.put("prStoreUrl", event.parameters.get("prStoreUrl"));
                }
                rawData.put(RatKey.CP, redirectData);
                break;
            case "_rem_discover_discoverpreview_visit":
            case "_rem_discover_discoverpage_visit":
            case "_rem_discover_discoverpreview_showmore":
            case "_rem_end_session":
            case "_rem_init_launch":
                // We do not have additional data to append to the event.
                break;
            // Unmatched names are handled in this order: "rat." events, other names starting with
            // '_', then rejected. An empty name throws StringIndexOutOfBoundsException at
            // charAt(0).
            default:
                if (event.name.startsWith(RAT_PREFIX)) {
                    rawData.remove("etype");
                    rawData.put("etype", event.name.substring(RAT_PREFIX.length()));
                    // Parameters go at top level, before the common data. Common keys written
                    // below overwrite any parameter with the same name, except that userid is
                    // kept, and acc/aid are kept when they are whole numbers.
                    rawData.putAll(event.parameters);
                } else if (event.name.charAt(0) == '_') {
                    // Other first party events.
                    if (event.parameters.size() > 0) {
                        rawData.put(RatKey.CP, event.parameters);
                    }
                    // This break leaves only the switch, so first-party events still get the
                    // common data below. Names matching no rule return false and nothing is sent.
                    break;
                } else {
                    // Unsupported event.
                    return false;
                }
        }

        // Add common data.
        rawData.put(
                RatKey.SESSION_START,
                staticInfo.dateFormat.format(metaData.sessionStart)
        );
        rawData.put(RatKey.SESSION_COOKIE, metaData.sessionId);
        rawData.put(RatKey.PERSISTENT_COOKIE, metaData.deviceId);
        rawData.put(RatKey.APP_VER, metaData.currentVersion);
        // The advertising ID is included here only when trackAdvertisingIdentifier is set.
        rawData.put(RatKey.DEVICE_IDS,
                deviceIdentifiers(trackAdvertisingIdentifier ? metaData.advertisingId : null));
        rawData.put(RatKey.USER_AGENT, staticInfo.packageName + '/' + metaData.currentVersion);
        if (metaData.lastKnownLocation != null) {
            Map<String, Object> locationData = new HashMap<>();
            locationData.put(RatKey.LONGITUDE, metaData.lastKnownLocation.getLongitude());
            locationData.put(RatKey.LATITUDE, metaData.lastKnownLocation.getLatitude());
            locationData.put(RatKey.SPEED, metaData.lastKnownLocation.getSpeed());
            locationData.put(RatKey.ACCURACY, metaData.lastKnownLocation.getAccuracy());
            locationData.put(RatKey.ALTITUDE, metaData.lastKnownLocation.getAltitude());
            locationData.put(RatKey.LOCATION_TIME_STAMP, metaData.lastKnownLocation.getTime());
            rawData.put(RatKey.LOCATION, locationData);
        }
        // The flag is read for each event, so a change applies from the next call.
        if (trackAdvertisingIdentifier) {
            rawData.put(RatKey.ADVERTISING_ID, metaData.advertisingId);
        }
        // A userid set by "rat." event parameters takes precedence over the metadata.
        if (metaData.userId != null && rawData.get("userid") == null) {
            // Only set in case it wasn't set in the event already.
            rawData.put(RatKey.USER_ID, metaData.userId);
        }

        // Device data
        double battery = device.batteryLevel();
        // An unavailable battery level is sent as an empty string.
        rawData.put(RatKey.BATTERY, battery == -1.0
                        ? ""
                        : Double.toString(battery));
        rawData.put(RatKey.TIME_ZONE_OFFSET, device.timeZoneOffset());
        rawData.put(RatKey.RESOLUTION, device.resolution());
        rawData.put(RatKey.OS, device.deviceOs());
        rawData.put(RatKey.ORIENTATION, device.orientation());
        rawData.put(RatKey.CARRIER, device.carrier());
        rawData.put(RatKey.DEVICE_LANG, device.deviceLanguage());
        rawData.put(RatKey.DEVICE_BRAND, device.name());
        rawData.put(RatKey.POWER_STATUS, device.isCharging() ? 1 : 0);
        rawData.put(RatKey.ONLINE, device.isOnline());
        rawData.put(RatKey.NETWORK_TYPE, device.networkType());

        // Constant data
        rawData.put(RatKey.TIME_STAMP, event.time / 1000);
        rawData.put(RatKey.APP_NAME, staticInfo.packageName);
        rawData.put(RatKey.MODULE_VERSION, "6.0.0");

        // A value that is missing or not a whole number falls back to the configured ID. For
        // example, "12" becomes 12, while "abc" or 1.5 becomes accountId.
        if (!ensureJsonValueIsWholeNumber(rawData, RatKey.ACCOUNT)) {
            rawData.put(RatKey.ACCOUNT, accountId);
        }
        if (!ensureJsonValueIsWholeNumber(rawData, RatKey.AID)) {
            rawData.put(RatKey.AID, appId);
        }

        // While the cookie is loading, the serialized payload is buffered rather than sent.
        if (loadingRpCookie.get()) {
            pendingPayloads.add(gson.toJson(rawData));
        } else {
            eventDelivery.send(gson.toJson(rawData));
        }
        return true;
    }

    private void loadRpCookieFromRat(@Nullable Consumer<HttpCookie> callback) {
        loadRpCookieFromRat(callback, null);
    }

    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    private void loadRpCookieFromRat(@Nullable Consumer<HttpCookie> callback,
            @Nullable Runnable onFailure) {
        // The request only serves to make the server set the rp cookie through the default
        // CookieHandler. The response body is ignored. Errors are logged, and onFailure runs on
        // an error or when no rp cookie was set.
        RatRequest ratRequest = new RatRequest.Builder(ratEndpoint)
                .method(Request.Method.GET)
                .onResponse(response -> {
                    HttpCookie rpCookie = getRpCookieFromStore();
                    if (callback != null && rpCookie != null) {
                        callback.accept(rpCookie);
                    } else if (rpCookie == null && onFailure != null) {
                        onFailure.run();
                    }
                })
                .onError(error -> {
                    LOG.debug("Rp cookie loading failed", error.getCause());
                    if (onFailure != null) {
                        onFailure.run();
                    }
                })
                .build();

        ratRequest.setRetryPolicy(rpCookieRetryPolicy);
        queue.add(ratRequest);
    }

    @Nullable
    private HttpCookie getRpCookieFromStore() {
        // Returns null when the default handler is not a CookieManager.
        CookieHandler cookieHandler = CookieHandler.getDefault();
        if (cookieHandler instanceof CookieManager) {
            List<HttpCookie> cookies = ((CookieManager) cookieHandler).getCookieStore()
                    .get(URI.create(ratEndpoint));
            for (HttpCookie httpCookie : cookies) {
                // The name match ignores case, and the first match wins.
                if (httpCookie.getName().equalsIgnoreCase("rp")) {
                    return httpCookie;
                }
            }
        }
        return null;
    }

    static class RatConfig {

        final String url;
        final int accountId;
        final int appId;

        RatConfig(@Nullable String url, int accountId, int appId) {
            // A null or empty URL falls back to the production endpoint.
            this.url = TextUtils.isEmpty(url) ? RatEnvironment.PROD.url : url;
            this.accountId = accountId;
            this.appId = appId;
        }
    }

    private void assertInitialized() {
        // Both IDs must be positive. The manifest default of 0 fails here.
        if (accountId <= 0) {
            throw new IllegalStateException(
                    "Could not load RAT account ID \uD83D\uDE22\n"
                            + "See https://docs.example/android-sdk/"
                            + "analytics-latest/overview-summary.html#Setup"
            );
        }
        if (appId <= 0) {
            throw new IllegalStateException(
                    "Could not load RAT application ID \uD83D\uDE22\n"
                            + "See https://docs.example/android-sdk/"
                            + "analytics-latest/overview-summary.html#Setup"
            );
        }
    }

    /**
     * Get the GUID generated by RAT.
     *
     * @return the generated GUID
     */
    @Nullable
    public String getGuid() {
        return staticInfo.guid;
    }

    /**
     * Includes the given advertising ID, which is null when advertising ID tracking is off.
     */
    private Map<String, String> deviceIdentifiers(String advertisingId) {
        Map<String, String> deviceIds = new HashMap<>();
        deviceIds.put("advertising_id", advertisingId);
        deviceIds.put("android_id", staticInfo.androidId);
        deviceIds.put("guid", staticInfo.guid);
        return deviceIds;
    }

    /**
     * Returns true when the value under the key can be sent as a whole number. A numeric String is
     * replaced in the map by an Integer. A missing key returns false silently. A null or
     * other-typed value logs a type warning and returns false. A Long is accepted as is, but a
     * String must fit in an int, so "3000000000" fails.
     */
    private static boolean ensureJsonValueIsWholeNumber(
            Map<String, Object> jsonObject, String key
    ) {
        if (!jsonObject.containsKey(key)) {
            return false;
        }
        Object ratValue = jsonObject.get(key);
        if (ratValue instanceof Integer || ratValue instanceof Long) {
            return true;
        }
        if (ratValue instanceof String) {
            try {
                jsonObject.put(key, Integer.valueOf((String) ratValue));
                return true;
            } catch (NumberFormatException exception) {
                LOG.warn(
                        "The key \"%s\" was set to an invalid value of \"%s\"."
                                + "It must be a value which can be converted to an integer.",
                        key,
                        ratValue
                );
                return false;
            }
        }
        LOG.warn(
                "The value for key \"%s\" is an invalid type. It must be an integer, long,"
                        + "or a String which can be converted to an integer.",
                key
        );
        return false;
    }
}
