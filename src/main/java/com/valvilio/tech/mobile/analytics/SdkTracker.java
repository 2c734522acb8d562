/*
 * Reports the library's own install event to an analytics endpoint. initialize builds and starts a
 * Volley request queue. The constructor then joins that queue with an SQLite event store and a
 * 10-thread pool in a RatBackend, and schedules its delivery with no delay. process handles only
 * events named "_rem_install": it fills a parameter map from the static info, the metadata and the
 * event time, serializes the map with Gson and hands the JSON to eventDelivery.send. Every other
 * event returns false, so it is left to other trackers.
 */
package com.valvilio.tech.mobile.analytics;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

final class SdkTracker implements Tracker {
    private static final long ACCOUNT_ID = 477;
    private static final long APP_ID = 1;
    private static final String APP_INTERNAL_INSTALL = "_rem_internal_install";
    private static final String DB_NAME = "database_analytics_sdk";
    @NonNull
    private final EventDelivery eventDelivery;
    @NonNull
    private final Gson gson;
    @NonNull
    private final SdkStaticInfo staticInfo;

    private interface SdkRatKey {
        String MODULE_VERSION = "ver";
        String ACCOUNT = "acc";
        String APP_NAME = "app_name";
        String OS = "mos";
        String COLLECTOR_APP = "cp";
        String TIME_STAMP = "ts1";
        String APP_VER = "app_ver";
        String EVENT = "etype";
        String AID = "aid";
        String SDK_INFO = "sdk_info";
        String APP_INFO = "app_info";
    }

    /**
     * The backend gets an SQLite store whose file name is fixed by DB_NAME and a fixed pool of 10
     * threads.
     */
    private SdkTracker(@NonNull Context context, @NonNull RequestQueue requestQueue, @NonNull String endpoint) {
        this(new RatBackend(endpoint,
                new SqlEventDatabase(context, DB_NAME),
                Executors.newFixedThreadPool(10),
                requestQueue),
                SdkStaticInfo.create(context));
    }

    @VisibleForTesting
    SdkTracker(@NonNull EventDelivery eventDelivery, @NonNull SdkStaticInfo staticInfo) {
        this.eventDelivery = eventDelivery;
        this.staticInfo = staticInfo;
        // JSONObject values go through a custom serializer. With HTML escaping off, characters
        // such as <, > or = in values are written as-is instead of as unicode escapes.
        this.gson = new GsonBuilder()
                .registerTypeAdapter(JSONObject.class, new JsonObjectSerializer())
                .disableHtmlEscaping()
                .create();
        // Delivery is scheduled once, here in the constructor, with the zero-delay strategy rather
        // than DEFAULT.
        eventDelivery.scheduleDelivery(SchedulingStrategy.NO_DELAY);
    }

    /**
     * Creates a new SDK Tracker backed by its own started request queue.
     */
    static SdkTracker initialize(@NonNull Context context, @NonNull String endpoint) {
        // NoCache keeps responses from being cached. start() launches the queue's dispatcher
        // threads; without it, requests added by the backend would never be dispatched.
        RequestQueue requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        requestQueue.start();
        return new SdkTracker(context, requestQueue, endpoint);
    }

    @Override
    public boolean process(@NonNull Event event, @NonNull MetaData config) {
        boolean sent = false;
        Map<String, Object> params = new HashMap<>();
        // An exact, case-sensitive name match is the only case handled. The event is reported
        // under the internal name APP_INTERNAL_INSTALL, not its own name.
        if ("_rem_install".equals(event.name)) {
            sent = true;
            params.put(SdkRatKey.EVENT, APP_INTERNAL_INSTALL);
            Map<String, String> customInfo = new HashMap<>();
            customInfo.put(SdkRatKey.SDK_INFO, staticInfo.sdkInfo);
            customInfo.put(SdkRatKey.APP_INFO, staticInfo.appInfo);
            // sdk_info and app_info sit in a nested map under cp, so they serialize as a JSON
            // object inside the payload.
            params.put(SdkRatKey.COLLECTOR_APP, customInfo);
            params.put(SdkRatKey.APP_VER, config.currentVersion);
            params.put(SdkRatKey.OS, "Android " + Build.VERSION.RELEASE);
            // Integer division drops the last three digits: 1500000123456 / 1000 = 1500000123.
            params.put(SdkRatKey.TIME_STAMP, event.time / 1000L);
            params.put(SdkRatKey.APP_NAME, staticInfo.packageName);
            params.put(SdkRatKey.MODULE_VERSION, "6.0.0");
            params.put(SdkRatKey.ACCOUNT, ACCOUNT_ID);

            // hardcoded app id for sdk events
            params.put(SdkRatKey.AID, APP_ID);

            eventDelivery.send(gson.toJson(params));
        }
        // true means only that the name matched; it does not depend on whether send succeeded.
        return sent;
    }

    /**
     * Returns the production endpoint url if the input endpoint url is empty,
     * otherwise returns the input endpoint url.
     */
    static String getEndpointUrl(@Nullable String endpointUrl) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one falls back to the
        // production URL.
        return TextUtils.isEmpty(endpointUrl) ? RatEnvironment.PROD.url : endpointUrl;
    }
}
