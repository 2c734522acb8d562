/*
 * Turns local broadcasts from other SDK components into analytics events and stored login state.
 * start() registers the receiver with LocalBroadcastManager for every action in Action, and
 * onReceive switches on the action. User actions update the LocalCache (logged-in flag, login and
 * logout method, user id), and login and logout also track events. The push action derives a
 * tracking id and either tracks the event now or stores it as JSON in the cache while the app is
 * not visible. Discover actions track events, copying the app id and redirect extras when they are
 * present.
 */
package com.valvilio.tech.mobile.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Legacy SDK events are broadcast on the local loop and distributed to interested listeners Each
 * legacy SDK
 * event follows the format 'com.valvilio.esd.sdk.events.<domain>.<object>'
 * <p>
 * This Rat event handler listens for these legacy events and produces Rat events when they are
 * received.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
final class LegacySdkEventReceiver extends BroadcastReceiver {

    /**
     * All actions share EVENTS_PREFIX. A new action also needs an addAction in start() and a case
     * in onReceive, or it is never delivered or never handled.
     */
    private interface Action {
        String EVENTS_PREFIX = "com.valvilio.esd.sdk.events.";

        // User domain actions
        String APP_LOGIN = EVENTS_PREFIX + "user.login";
        String APP_LOGOUT = EVENTS_PREFIX + "user.logout";
        String EASY_ID = EVENTS_PREFIX + "user.easyid";

        // Push domain actions
        String PUSH_NOTIFY = EVENTS_PREFIX + "push.notify";

        // Discover domain actions
        String DISCOVER_VISIT_PREVIEW = EVENTS_PREFIX + "discover.visitpreview";
        String DISCOVER_REDIRECT_PREVIEW = EVENTS_PREFIX + "discover.redirectpreview";
        String DISCOVER_SHOWMORE_PREVIEW = EVENTS_PREFIX + "discover.showmorepreview";
        String DISCOVER_TAP_PREVIEW = EVENTS_PREFIX + "discover.tappreview";
        String DISCOVER_VISIT_PAGE = EVENTS_PREFIX + "discover.visitpage";
        String DISCOVER_REDIRECT_PAGE = EVENTS_PREFIX + "discover.redirectpage";
        String DISCOVER_TAP_PAGE = EVENTS_PREFIX + "discover.tappage";
    }

    /**
     * Extra that carries the user id for the EASY_ID action.
     */
    private static final String EASY_ID_INTENT_EXTRA = "easyid";

    /**
     * Shared persistent state, written by the user and push cases.
     */
    private final LocalCache cache;
    private final Logger log;

    LegacySdkEventReceiver(LocalCache cache) {
        log = new Logger();
        this.cache = cache;
    }

    /**
     * A broadcast whose action is not added to this filter never reaches onReceive. Registration
     * is in-process only, so broadcasts sent through Context.sendBroadcast are not delivered here.
     */
    void start(Context context) {
        IntentFilter intentFilter = new IntentFilter();

        // User domain events
        intentFilter.addAction(Action.APP_LOGIN);
        intentFilter.addAction(Action.EASY_ID);
        intentFilter.addAction(Action.APP_LOGOUT);

        // Push domain events

        intentFilter.addAction(Action.PUSH_NOTIFY);

        // Discover domain events
        intentFilter.addAction(Action.DISCOVER_VISIT_PREVIEW);
        intentFilter.addAction(Action.DISCOVER_REDIRECT_PREVIEW);
        intentFilter.addAction(Action.DISCOVER_SHOWMORE_PREVIEW);
        intentFilter.addAction(Action.DISCOVER_TAP_PREVIEW);
        intentFilter.addAction(Action.DISCOVER_VISIT_PAGE);
        intentFilter.addAction(Action.DISCOVER_REDIRECT_PAGE);
        intentFilter.addAction(Action.DISCOVER_TAP_PAGE);

        LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A switch on a null String would throw NullPointerException, so intents without an action
        // are dropped first.
        if (action == null) {
            return;
        }

        switch (action) {
            // --- USER DOMAIN EVENTS --//
            case Action.APP_LOGIN:
                // Login state is stored before the event is tracked. A missing loginMethod extra
                // stores null as the method.
                cache.edit()
                        .putLoggedIn(true)
                        .putLoginMethod(intent.getStringExtra("loginMethod"))
                        .apply();
                new Event(Event.Name.LOGIN, null).track();
                break;

            // Logout clears the login method and records the logout method, then tracks LOGOUT.
            // The user id is cleared only afterwards, so it is still in the cache while the LOGOUT
            // event is tracked.
            case Action.APP_LOGOUT:
                cache.edit()
                        .putLoggedIn(false)
                        .putLoginMethod(null)
                        .putLogoutMethod(intent.getStringExtra("logoutMethod"))
                        .apply();
                new Event(Event.Name.LOGOUT, null).track();
                cache.edit().putUserId(null).apply();
                break;

            case Action.EASY_ID:
                // A missing easyid extra stores null as the user id.
                cache.edit().putUserId(intent.getStringExtra(EASY_ID_INTENT_EXTRA)).apply();
                break;

            // --- PUSH DOMAIN EVENTS --//
            case Action.PUSH_NOTIFY:
                // Tracking id precedence: rid, then notification_id, then a SHA-256 of message,
                // then of title. For example, an extra rid of "42" gives "rid:42".
                String trackingId = null;
                if (intent.hasExtra("rid")) {
                    trackingId = "rid:" + intent.getStringExtra("rid");
                } else if (intent.hasExtra("notification_id")) {
                    trackingId = "nid:" + intent.getStringExtra("notification_id");
                } else {
                    // hash our message to generate an id, preferring the message field
                    // and falling back to the title. If both are missing, ignore this event.
                    if (intent.hasExtra("message")) {
                        String msgHash = getSha256Hash(intent.getStringExtra("message"));
                        if (msgHash != null) {
                            trackingId = "msg:" + msgHash;
                        }
                    } else {
                        // When neither message nor title is present, getStringExtra returns null,
                        // hashing returns null and the event is discarded below.
                        String titleHash = getSha256Hash(intent.getStringExtra("title"));
                        if (titleHash != null) {
                            trackingId = "msg:" + titleHash;
                        }
                    }
                }

                // if no tracking id could be found, discard the event
                if (trackingId == null) {
                    return;
                }

                // Same key as Event.Parameter.TRACKING_ID.
                Map<String, Object> eventData = new HashMap<>();
                eventData.put("tracking_id", trackingId);

                // A visible app tracks the event now; otherwise the map is stored as JSON, e.g.
                // {"tracking_id":"rid:42"}, so it can be recorded later.
                if (AnalyticsManager.instance().getActivityLifecycleObserver().isAppVisible()) {
                    // Record instantly.
                    new Event(Event.Name.PUSH_NOTIFY, eventData).track();
                } else {
                    // Put the event data in cache so that it can be
                    // recorded later.
                    cache.edit()
                            .putPushNotification(new Gson().toJson(eventData))
                            .apply();
                }
                break;

            // --- DISCOVER DOMAIN EVENTS --/
            case Action.DISCOVER_VISIT_PREVIEW:
                new Event(Event.Name.DISCOVER_VISIT_PREVIEW, null).track();
                break;

            case Action.DISCOVER_REDIRECT_PREVIEW:
                // Only extras that are present are copied, so the parameter map may be empty; the
                // redirect-page case builds the same two keys.
                Map<String, Object> redirectPreview = new HashMap<>();
                if (intent.hasExtra(Event.Parameter.DISCOVER_TAP_APP_ID)) {
                    redirectPreview.put(Event.Parameter.DISCOVER_TAP_APP_ID,
                            intent.getStringExtra(Event.Parameter.DISCOVER_TAP_APP_ID));
                }
                if (intent.hasExtra(Event.Parameter.DISCOVER_TAP_APP_REDIRECT)) {
                    redirectPreview.put(Event.Parameter.DISCOVER_TAP_APP_REDIRECT,
                            intent.getStringExtra(Event.Parameter.DISCOVER_TAP_APP_REDIRECT));
                }
                new Event(Event.Name.DISCOVER_REDIRECT_PREVIEW, redirectPreview).track();
                break;

            case Action.DISCOVER_SHOWMORE_PREVIEW:
                new Event(Event.Name.DISCOVER_SHOWMORE_PREVIEW, null).track();
                break;

            case Action.DISCOVER_TAP_PREVIEW:
                // Tap events copy only the app id, never the redirect extra.
                Map<String, Object> tapPreview = new HashMap<>();
                if (intent.hasExtra(Event.Parameter.DISCOVER_TAP_APP_ID)) {
                    tapPreview.put(Event.Parameter.DISCOVER_TAP_APP_ID,
                            intent.getStringExtra(Event.Parameter.DISCOVER_TAP_APP_ID));
                }
                new Event(Event.Name.DISCOVER_TAP_PREVIEW, tapPreview).track();
                break;

            case Action.DISCOVER_VISIT_PAGE:
                new Event(Event.Name.DISCOVER_VISIT_PAGE, null).track();
                break;

            case Action.DISCOVER_REDIRECT_PAGE:
                Map<String, Object> redirectPage = new HashMap<>();
                if (intent.hasExtra(Event.Parameter.DISCOVER_TAP_APP_ID)) {
                    redirectPage.put(Event.Parameter.DISCOVER_TAP_APP_ID,
                            intent.getStringExtra(Event.Parameter.DISCOVER_TAP_APP_ID));
                }
                if (intent.hasExtra(Event.Parameter.DISCOVER_TAP_APP_REDIRECT)) {
                    redirectPage.put(Event.Parameter.DISCOVER_TAP_APP_REDIRECT,
                            intent.getStringExtra(Event.Parameter.DISCOVER_TAP_APP_REDIRECT));
                }
                new Event(Event.Name.DISCOVER_REDIRECT_PAGE, redirectPage).track();
                break;

            case Action.DISCOVER_TAP_PAGE:
                Map<String, Object> tapPage = new HashMap<>();
                if (intent.hasExtra(Event.Parameter.DISCOVER_TAP_APP_ID)) {
                    tapPage.put(Event.Parameter.DISCOVER_TAP_APP_ID,
                            intent.getStringExtra(Event.Parameter.DISCOVER_TAP_APP_ID));
                }
                new Event(Event.Name.DISCOVER_TAP_PAGE, tapPage).track();
                break;

            // Every action in the filter has its own case, so this only ignores anything else.
            default:
                break;
        }
    }

    /**
     * Returns the lowercase hex SHA-256 digest of message, or null when message is null or the
     * algorithm is unavailable.
     */
    @Nullable
    @SuppressFBWarnings("BAD_HEXA_CONVERSION")
    private String getSha256Hash(String message) {
        if (message == null) {
            return null;
        }

        try {
            // Text is encoded as UTF-8 before hashing, so the same text gives the same id on every
            // device.
            byte[] messageBytes = message.getBytes(Charset.forName("utf-8"));
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] digestBytes = digest.digest(messageBytes);

            StringBuilder hexString = new StringBuilder();

            for (byte digestByte : digestBytes) {
                // Masking with 0xff maps a signed byte to 0..255, e.g. -1 becomes 255, giving
                // "ff". A single digit such as "a" for 10 is padded to "0a", so the 32-byte digest
                // becomes 64 hex characters.
                String hex = Integer.toHexString(0xff & digestByte);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            // On failure the caller gets null, and the push event is discarded.
            log.debug(e, "SHA-256 not available, aborting hash");
            return null;
        }
    }
}
