/*
 * Sends analytics events to Firebase Analytics. The static initialize call stores an application
 * context and starts the default Firebase app, and every later call looks up the FirebaseAnalytics
 * instance from that stored context. Each tracking call turns a DefaultAnalyticsEvent into a
 * Bundle through a lazily created inner transformer. Ordinary events are named after their ACTION
 * property, while views always use one fixed name.
 */
package com.ralvavan.firebaseanalytics;

import android.content.Context;
import android.os.Bundle;

import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.utils.firebase.FirebaseUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public class FirebaseAnalyticsController implements AnalyticsDispatcherInterface.AnalyticsControllerInterface<FirebaseAnalyticsController.FirebaseAnalyticsTransformer> {

    /**
     * Static, so all controller instances share it, and only initialize sets it; initialize must
     * therefore run before enableFirebase or any tracking call.
     */
    private static Context _context;

    private FirebaseAnalyticsTransformer _firebaseAnalyticsTransformer;


    public FirebaseAnalyticsController(final Context context) {

    }

    public static void initialize(final Context context, final FirebaseUtils.FirebaseInitListener firebaseInitListener) {
        _context = context;
        FirebaseUtils.initFirebaseDefaultApp(context, firebaseInitListener);
    }

    public static void enableFirebase(boolean enable) {
        FirebaseAnalytics.getInstance(_context).setAnalyticsCollectionEnabled(enable);
    }

    @Override
    public void trackLogin(DefaultAnalyticsEvent loginEvent) {
        // The user id is set only when the event carries USER_ID, but the event is logged either
        // way.
        if (null != loginEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.USER_ID)) {
            FirebaseAnalytics.getInstance(_context).setUserId(buildEventTransformer().transformLogin(loginEvent));
        }
        sendEvent(loginEvent);
    }

    @Override
    public void trackLogOut(DefaultAnalyticsEvent logoutEvent) {
        //use the same code than login
        //unattach current userid
        if (null != logoutEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.USER_ID)) {
            // Sets the Firebase user id to an empty string only when the logout event carries
            // USER_ID, then logs the logout like any other event.
            FirebaseAnalytics.getInstance(_context).setUserId("");
        }

        sendEvent(logoutEvent);
    }

    @Override
    public void sendEvent(DefaultAnalyticsEvent event) {

        // The event name comes from ACTION and the parameters are every other property: properties
        // {ACTION=purchase, item=42} log event purchase with parameter item=42.
        FirebaseAnalytics.getInstance(_context).logEvent(getActionKeyName(event), buildEventTransformer().transformEvent(event));
    }

    @Override
    public void sendView(DefaultAnalyticsEvent view) {
        // Unlike sendEvent, every property is kept as a parameter, including ACTION.
        FirebaseAnalytics.getInstance(_context).logEvent("view_item", buildEventTransformer().transformViewEvent(view));
    }

    /**
     * Properties are keyed by the enum constant's name, so the lookup uses ACTION.name(); it
     * yields null when the event has no ACTION entry.
     */
    private String getActionKeyName(DefaultAnalyticsEvent event) {
        return event.getProperties().get(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION.name());
    }

    @Override
    public FirebaseAnalyticsTransformer buildEventTransformer() {
        // Created on first use and reused for every later call on this controller.
        if (null == _firebaseAnalyticsTransformer) {
            _firebaseAnalyticsTransformer = new FirebaseAnalyticsTransformer();
        }
        return _firebaseAnalyticsTransformer;
    }

    public class FirebaseAnalyticsTransformer implements AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface {

        public String transformLogin(final DefaultAnalyticsEvent loginEvent) {

            return loginEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.USER_ID);
        }

        @Override
        public Bundle transformViewEvent(final DefaultAnalyticsEvent defaultAnalyticsEvent) {
            Bundle eventParameters = new Bundle();
            for (Map.Entry<String, String> propertyEntry : defaultAnalyticsEvent.getProperties().entrySet()) {

                eventParameters.putString(propertyEntry.getKey(), propertyEntry.getValue());
            }
            return eventParameters;
        }

        @Override
        public Bundle transformEvent(final DefaultAnalyticsEvent defaultAnalyticsEvent) {

            Bundle eventParameters = new Bundle();
            for (Map.Entry<String, String> propertyEntry : defaultAnalyticsEvent.getProperties().entrySet()) {

                // ACTION is left out because sendEvent already uses it as the event name.
                if (propertyEntry.getKey().equals(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION.name())) {
                    continue;
                }
                eventParameters.putString(propertyEntry.getKey(), propertyEntry.getValue());
            }
            return eventParameters;
        }
    }


}
