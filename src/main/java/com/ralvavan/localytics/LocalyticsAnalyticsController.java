/*
 * Forwards app analytics events to Localytics and connects Localytics to Firebase push messaging.
 * The constructor integrates Localytics with the application, passes on the Firebase token once it
 * arrives, and listens for local "PUSH_INTENT_RECEIVED" broadcasts, forwarding Localytics-typed
 * pushes as a Bundle. Login, logout, view and event tracking all go through the one inner
 * transformer, which picks a Localytics tagging call from the event's ACTION property. The
 * transformer reads and sets the outer _isFirstEventSent flag, so the first view tagged on an
 * instance is preceded by an extra screen tag.
 */
package com.ralvavan.localytics;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.utils.firebase.FirebaseUtils;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.localytics.android.Customer;
import com.localytics.android.Localytics;

import java.util.Map;

public class LocalyticsAnalyticsController implements
        AnalyticsDispatcherInterface.AnalyticsControllerInterface<LocalyticsAnalyticsController.LocalyticsEventsTransformer> {

    private static final String TAG = "LocalyticsController";

    /**
     * Set to false in the constructor and flipped once by transformViewEvent; nothing resets it,
     * so the marker screen is tagged at most once per controller instance.
     */
    private boolean _isFirstEventSent;

    public Context _context;

    private LocalyticsEventsTransformer _transformer;

    public LocalyticsAnalyticsController(Context c) {
        _isFirstEventSent = false;

        Log.d(TAG, "Localytics : registering to push messaging ... ");

        // autoIntegrate below casts this field to Application, so the application context is
        // stored rather than the caller's context.
        _context = c.getApplicationContext();

        _transformer = new LocalyticsEventsTransformer();

        Localytics.autoIntegrate((Application) _context, _context.getResources().getString(R.string.localytics_analytics_default_app_key));
        Localytics.setLoggingEnabled(false);

        FirebaseUtils.getToken(c, new FirebaseUtils.FirebaseTokenListener() {
            @Override
            public void onTokenReceived(String firebaseToken, @Nullable FirebaseApp app) {
                // Null or empty tokens are skipped, so no push registration id is set from them.
                if (!TextUtils.isEmpty(firebaseToken)) {
                    Log.d(TAG, "Localytics : sending Firebase token : " + firebaseToken );
                    Localytics.setPushRegistrationId(firebaseToken);
                }
            }
        });

        Localytics.setDefaultNotificationChannel("Localytics push notification", "Notification channel from Localytics.");

        LocalBroadcastManager.getInstance(c).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast is expected to carry a RemoteMessage under "PUSH_INTENT_DATA";
                // only data that classifies as a LOCALYTICS push is handed to Localytics.
                RemoteMessage rm = intent.getParcelableExtra("PUSH_INTENT_DATA");
                Map<String, String> data = rm.getData();

                if (FirebaseUtils.PushType.fromPushData(data).equals(FirebaseUtils.PushType.LOCALYTICS)) {
                    Log.d(TAG, "Localytics PUSH received !");
                    Localytics.handlePushNotificationReceived(convertMap(data));
                }
            }
        }, new IntentFilter("PUSH_INTENT_RECEIVED"));

    }

    /**
     * Copies each string pair into a Bundle sized to the map; a null map yields an empty Bundle,
     * so the push handler always receives a non-null argument.
     */
    private Bundle convertMap(Map<String, String> map) {
        Bundle bundle = new Bundle(map != null ? map.size() : 0);
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }

    @Override
    public void trackLogin(DefaultAnalyticsEvent event) {
        // The customer id is the event's USER_ID property, read through transformLogin; the login
        // event itself is then also tagged like any other event.
        Localytics.tagCustomerLoggedIn(new Customer.Builder()
                .setCustomerId(buildEventTransformer().transformLogin(event))
                .build(), // Customer info
                "Native", // Login method
                null); // Attributes

        sendEvent(event);
    }

    @Override
    public void trackLogOut(DefaultAnalyticsEvent event) {
        // The logout is reported with no attributes before the event is tagged through sendEvent.
        Localytics.tagCustomerLoggedOut(null);
        sendEvent(event);
    }

    /**
     * Post oriented view name
     */
    @Override
    public void sendView(DefaultAnalyticsEvent event) {
        // The transformer's return value is ignored; views are tagged as a side effect of the
        // call.
        buildEventTransformer().transformViewEvent(event);
    }

    /**
     * Post oriented event
     */
    @Override
    public void sendEvent(DefaultAnalyticsEvent event) {
        buildEventTransformer().transformEvent(event);
    }

    @Override
    public LocalyticsEventsTransformer buildEventTransformer() {
        // The same instance created in the constructor is returned on every call; as an inner
        // class it shares this controller's _isFirstEventSent flag.
        return _transformer;
    }

    public class LocalyticsEventsTransformer implements AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface {

        @Override
        public Object transformViewEvent(DefaultAnalyticsEvent event) {

            // Example: on a new controller the first view tags "_isFirstEventSent" and then the
            // view name; every later view tags only the view name.
            if (!_isFirstEventSent) {
                Localytics.tagScreen("_isFirstEventSent");
                _isFirstEventSent = true;
            }

            Localytics.tagScreen(event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME));

            return null;
        }

        @Override
        public Map<String, String> transformEvent(DefaultAnalyticsEvent event) {
            // Number parsing for price and search count can throw; catching NumberFormatException
            // here skips tagging for that event and the method still returns null.
            try {

                if ("ks_purchase".equals(event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION))) {

                    // The price defaults to "0" when VALUE is empty and is converted from currency
                    // units to cents by multiplying by 100 and rounding, so "4.99" becomes 499.
                    String price_value = "0";
                    if (!TextUtils.isEmpty(event.getProperty(LocalyticsSpecificTag.VALUE))) {
                        price_value = event.getProperty(LocalyticsSpecificTag.VALUE);
                    }

                    Localytics.tagPurchased(event.getProperty(LocalyticsSpecificTag.TITLE),
                            event.getProperty(LocalyticsSpecificTag.ISSUE),
                            event.getProperty(LocalyticsSpecificTag.NAME),
                            Math.round(Double.parseDouble(price_value) * 100), LocalyticsSpecificTag.getLocalyticsAttributes(event));

                } else if ("ks_purchase_success".equals(event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION))) {

                    String price_value = "0";
                    if (!TextUtils.isEmpty(event.getProperty(LocalyticsSpecificTag.VALUE))) {
                        price_value = event.getProperty(LocalyticsSpecificTag.VALUE);
                    }

                    // Same cents conversion as a purchase, with the item count fixed at 1.
                    Localytics.tagCompletedCheckout(Math.round(Double.parseDouble(price_value) * 100) // Number of cents spent
                            , 1L // Number of items purchased
                            , LocalyticsSpecificTag.getLocalyticsAttributes(event));

                } else if ("vsh_search_request".equals(event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION))) {

                    // The search result count comes from the "%played" property; a missing or
                    // non-numeric value throws NumberFormatException and the search is not tagged.
                    Localytics.tagSearched(event.getProperty(LocalyticsSpecificTag.LABEL) // Search query
                            , ""
                            , Long.parseLong(event.getProperty("%played")) // Number of search results
                            , LocalyticsSpecificTag.getLocalyticsAttributes(event));

                } else if ("ks_share".equals(event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION))) {
                    String title = event.getProperty(LocalyticsSpecificTag.TITLE);
                    title = !TextUtils.isEmpty(title) ? title : "Application";
                    String issue = event.getProperty(LocalyticsSpecificTag.ISSUE);
                    issue = !TextUtils.isEmpty(issue) ? issue : "Application";
                    // The type names the most specific field present: a non-empty ISSUE gives
                    // "Issue", else a non-empty TITLE gives "Title", else "Application"; empty
                    // title and issue likewise fall back to "Application".
                    String type = !TextUtils.isEmpty(event.getProperty(LocalyticsSpecificTag.ISSUE)) ? "Issue" : (!TextUtils.isEmpty(event.getProperty(LocalyticsSpecificTag.TITLE)) ? "Title" : "Application");
                    Localytics.tagShared(title, issue, type, event.getProperty(LocalyticsSpecificTag.NAME), LocalyticsSpecificTag.getLocalyticsAttributes(event));

                } else if (LocalyticsSpecificTag.LocalyticsTrackingMapper.unknown != LocalyticsSpecificTag.LocalyticsTrackingMapper.getTypeFromIdType(event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION))) {

                    // Specific case for ks.read
                    if ("ks_read".equals(event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION))) {
                        // A ks_read event additionally records content viewed, only when both
                        // TITLE and ISSUE are non-empty, with VALUE passed as the content type.
                        if (!TextUtils.isEmpty(event.getProperty(LocalyticsSpecificTag.TITLE))) {
                            if (!TextUtils.isEmpty(event.getProperty(LocalyticsSpecificTag.ISSUE))) {
                                Localytics.tagContentViewed(event.getProperty(LocalyticsSpecificTag.TITLE), // Content name
                                        event.getProperty(LocalyticsSpecificTag.ISSUE), // Content id
                                        event.getProperty(LocalyticsSpecificTag.VALUE), // Content type
                                        null); // Attributes
                            }
                        }
                    }
                    // Every mapped action, ks_read included, is also tagged as a generic event
                    // under its mapped tag name; actions that map to unknown reach no branch and
                    // are not tagged.
                    Localytics.tagEvent(LocalyticsSpecificTag.getLocalyticsTag(event), LocalyticsSpecificTag.getLocalyticsAttributes(event));

                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            return null;
        }


        /**
         * Post oriented login string
         */
        public String transformLogin(DefaultAnalyticsEvent event) {

            // Returns the raw USER_ID property, which trackLogin uses as the Localytics customer
            // id.
            return event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.USER_ID);
        }

        /**
         * Post oriented logout string
         */

        public String transformLogout(DefaultAnalyticsEvent event) {

            // Always returns the empty string; trackLogOut does not call this method.
            return "";
        }

    }

}
