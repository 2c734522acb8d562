// Stand-in for the Localytics SDK (com.localytics.android.Localytics), which no registry serves:
// it records the name of each tagged event with its attributes and sends nothing.
package com.localytics.android;

import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Localytics {

    private static final List<String> sTags = new ArrayList<>();
    private static String sAppKey;
    private static String sPushRegistrationId;
    private static String sCustomerId;

    /**
     * Only keeps the key; the real autoIntegrate also registers lifecycle callbacks that open and
     * close sessions.
     */
    public static void autoIntegrate(Application application, String appKey) {
        sAppKey = appKey;
    }

    public static void setLoggingEnabled(boolean enabled) {
    }

    public static void setPushRegistrationId(String registrationId) {
        sPushRegistrationId = registrationId;
    }

    public static void setDefaultNotificationChannel(String name, String description) {
    }

    public static void handlePushNotificationReceived(Bundle data) {
        record("push", null);
    }

    public static void tagCustomerLoggedIn(Customer customer, String methodName, Map<String, String> attributes) {
        sCustomerId = customer != null ? customer.getCustomerId() : null;
        record("login:" + methodName, attributes);
    }

    public static void tagCustomerLoggedOut(Map<String, String> attributes) {
        sCustomerId = null;
        record("logout", attributes);
    }

    public static void tagScreen(String screen) {
        record("screen:" + screen, null);
    }

    /**
     * Only the item id and attributes are kept; the other arguments are dropped.
     */
    public static void tagPurchased(String itemName, String itemId, String itemType, Long itemPrice, Map<String, String> attributes) {
        record("purchased:" + itemId, attributes);
    }

    public static void tagCompletedCheckout(Long totalPrice, Long itemCount, Map<String, String> attributes) {
        record("checkout:" + totalPrice, attributes);
    }

    public static void tagSearched(String queryText, String contentType, Long resultCount, Map<String, String> attributes) {
        record("searched:" + queryText, attributes);
    }

    public static void tagShared(String contentName, String contentId, String contentType, String methodName, Map<String, String> attributes) {
        record("shared:" + contentId, attributes);
    }

    public static void tagContentViewed(String contentName, String contentId, String contentType, Map<String, String> attributes) {
        record("viewed:" + contentId, attributes);
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        record(eventName, attributes);
    }

    /**
     * Each tag becomes one string in memory, read back through getTags, which the real SDK lacks;
     * the real tag calls upload events.
     */
    private static synchronized void record(String tag, Map<String, String> attributes) {
        sTags.add(attributes == null || attributes.isEmpty() ? tag : tag + new HashMap<>(attributes));
    }

    public static synchronized List<String> getTags() {
        return new ArrayList<>(sTags);
    }

    public static String getCustomerId() {
        return sCustomerId;
    }
}
