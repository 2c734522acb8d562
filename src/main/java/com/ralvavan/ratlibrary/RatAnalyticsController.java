/*
 * Adapts generic analytics events into RAT tracker events. Each public tracking call gets the
 * shared transformer from buildEventTransformer. The transformer turns the DefaultAnalyticsEvent
 * into an Event that holds an event type and a property map keyed by RATConstants names.
 * trackEvent then prefixes the type and sends it through RatTracker. The constructor adds an rp
 * cookie to the default cookie store when the default CookieHandler is a CookieManager, and
 * enableRat switches sending on or off through AnalyticsManager.
 */
package com.ralvavan.ratlibrary;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.valvilio.tech.mobile.analytics.AnalyticsManager;
import com.valvilio.tech.mobile.analytics.RatTracker;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class RatAnalyticsController
        implements AnalyticsDispatcherInterface.AnalyticsControllerInterface<RatAnalyticsController.RatAnalyticsTransformer> {

    /**
     * The constants are sent through name() as literal property keys and event types, so renaming
     * a constant changes the data that is sent.
     */
    enum RATConstants {
        pv,
        category,
        label,
        pgn
    }

    /**
     * Non-static inner class, so each instance belongs to a controller; it only builds Event
     * objects and never sends them.
     */
    public class RatAnalyticsTransformer implements AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface {

        /**
         * Copies only the category into the properties and uses the action as the event type.
         */
        public Event transformLogin(DefaultAnalyticsEvent defaultAnalyticsEvent) {
            HashMap<String, Object> eventProperties = new HashMap<String, Object>();
            eventProperties.put(RATConstants.category.name(), defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY));
            return new Event(defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION), eventProperties);
        }

        /**
         * Same shape as transformLogin; the category is stored even when empty, unlike
         * transformEvent, which skips empty values.
         */
        public Event transformLogout(DefaultAnalyticsEvent defaultAnalyticsEvent) {
            HashMap<String, Object> eventProperties = new HashMap<String, Object>();
            eventProperties.put(RATConstants.category.name(), defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY));
            return new Event(defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION), eventProperties);
        }

        @Override
        public Event transformViewEvent(DefaultAnalyticsEvent defaultAnalyticsEvent) {
            HashMap<String, Object> eventProperties = new HashMap<String, Object>();
            // Always produces a page-view event of type pv, sent as cp.pv, whose pgn is the view
            // name.
            eventProperties.put(RATConstants.pgn.name(), defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME.name()));

            return new Event(RATConstants.pv.name(), eventProperties);
        }

        @Override
        public Event transformEvent(DefaultAnalyticsEvent defaultAnalyticsEvent) {
            HashMap<String, Object> eventProperties = new HashMap<String, Object>();
            String action = defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION);
            // Category and label are added only when non-empty, so absent fields are left out of
            // the map rather than sent as empty strings.
            if (!TextUtils.isEmpty(defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY))) {
                eventProperties.put(RATConstants.category.name(), defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY));
            }
            if (!TextUtils.isEmpty(defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL))) {
                eventProperties.put(RATConstants.label.name(), defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL));
            }

            // The store model takes precedence over the view name as page name
            if (!TextUtils.isEmpty(defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STORE_MODEL))) {
                eventProperties.put(RATConstants.pgn.name(), defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STORE_MODEL));
            } else if (!TextUtils.isEmpty(defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME))) {
                eventProperties.put(RATConstants.pgn.name(), defaultAnalyticsEvent.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME));
            }
            // The action becomes the event type; for example, action share is sent as cp.share by
            // trackEvent.
            return new Event(action, eventProperties);
        }

    }

    /**
     * Holder for a transformed event: eType is the event type without its prefix and params is the
     * map passed to RatTracker.
     */
    class Event {

        public Event(String eType, Map params) {
            this.eType = eType;
            this.params = params;
        }

        String eType;
        Map<String, Object> params;

    }

    /**
     * Created lazily by buildEventTransformer and reused for every later call.
     */
    private RatAnalyticsTransformer _ratAnalyticsTransformer;

    public RatAnalyticsController(Context context) {
        // Hook to get the CooKieStore object from the current defaultcookie handler.
        CookieHandler cookieHandler = CookieHandler.getDefault();
        // Only a CookieManager exposes a CookieStore; with any other default handler, or none, the
        // constructor does nothing. The context argument is not used.
        if (cookieHandler instanceof CookieManager) {
            CookieStore cookieStore = ((CookieManager) cookieHandler).getCookieStore();

            // make dummy session explicitly.
            HttpCookie httpCookie = new HttpCookie("rp", "dummy Rp Cookie");
            // Runs on every construction; CookieStore.add replaces an existing cookie with the
            // same name for this URI rather than adding a duplicate.
            cookieStore.add(URI.create("https://rat-proxy.example"), httpCookie);
        }
    }

    /**
     * @param enableRat
     * Set if RAT analytics will be send
     */
    public static void enableRat(boolean enableRat) {
        // Static, so it changes sending for the whole process, independent of any controller
        // instance.
        AnalyticsManager.instance().enableRat(enableRat);
    }

    @Override
    public RatAnalyticsTransformer buildEventTransformer() {
        // The first call creates the transformer and later calls return the same object.
        if (_ratAnalyticsTransformer == null) {
            _ratAnalyticsTransformer = new RatAnalyticsTransformer();
        }
        return _ratAnalyticsTransformer;
    }

    @Override
    public void trackLogin(DefaultAnalyticsEvent defaultAnalyticsEvent) {
        // All four tracking methods take the same route: transform with the shared transformer,
        // then pass the result to trackEvent.
        trackEvent(buildEventTransformer().transformLogin(defaultAnalyticsEvent));
    }

    @Override
    public void trackLogOut(DefaultAnalyticsEvent defaultAnalyticsEvent) {
        trackEvent(buildEventTransformer().transformLogout(defaultAnalyticsEvent));
    }

    @Override
    public void sendView(DefaultAnalyticsEvent defaultAnalyticsEvent) {
        trackEvent(buildEventTransformer().transformViewEvent(defaultAnalyticsEvent));
    }

    @Override
    public void sendEvent(DefaultAnalyticsEvent defaultAnalyticsEvent) {
        trackEvent(buildEventTransformer().transformEvent(defaultAnalyticsEvent));
    }

    private void trackEvent(Event event) {
        // Below API level 21 (Lollipop) the event is built but dropped without being sent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //Do nothing than return
            return;
        }
        // The cp. prefix is added here rather than in the transformer, so Event.eType stays
        // unprefixed; for example, a view event is sent as cp.pv.
        RatTracker.event("cp." + event.eType, event.params).track();
    }
}
