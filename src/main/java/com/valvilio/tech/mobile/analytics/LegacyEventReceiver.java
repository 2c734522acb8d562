package com.valvilio.tech.mobile.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * RAT SDK listens for external events broadcast to it on the local loop.
 * RAT will accept the external client events and store them as RAT events.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
final class LegacyEventReceiver extends BroadcastReceiver {

    /**
     * Senders must broadcast with exactly this action.
     */
    private static final String ACTION = "jp.co.rakuten.sdtd.analytics.ExternalEvent";

    /**
     * Register a listener for processing external events broadcast locally.
     *
     * @param context the context in which to register the listener.
     */
    void start(@NonNull Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION);
        // Registered with LocalBroadcastManager, so only broadcasts sent through it within this
        // process arrive.
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    /**
     * Processes broadcast events from client apps.
     * <p>
     * Fields: intent.extra.event-name (required) - the name of the event intent.extra.event-data
     * (optional) - a map<String,Object> of data
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String eventName = intent.getStringExtra("event-name");
        Serializable data = intent.getSerializableExtra("event-data");
        Map<String, Object> eventData = null;
        try {
            // Event data that is not a Map is ignored, and the event is tracked with empty
            // parameters.
            if (data instanceof Map) {
                // Intent extras are string-keyed
                //noinspection unchecked
                eventData = (Map<String, Object>) data;
            }
        } catch (ClassCastException ignored) {
            // currently no logging; fall through
        }
        // A missing or empty event name drops the broadcast without tracking anything.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        new Event(eventName, eventData).track();
    }

}
