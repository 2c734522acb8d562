package com.valvilio.tech.mobile.analytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Records events and triggers their delivery. Events may have custom-defined names and values, such
 * as interactions from WebView or internal interactions between apps. RAT SDK will store the event
 * details locally, to be delivered according to the {@link SchedulingStrategy}.
 */
public final class Event implements Serializable {

    /**
     * Enumeration of event names defined for RAT SDK.
     */
    interface Name {
        /**
         * These strings become Event.name, and LegacySdkEventReceiver tracks its events under
         * them.
         */
        String APP_INSTALL = "_rem_install";
        String APP_UPDATE = "_rem_update";
        String SESSION_START = "_rem_launch";
        String SESSION_END = "_rem_end_session";
        String INITIAL_LAUNCH = "_rem_init_launch";
        String VISIT = "_rem_visit";
        String LOGIN = "_rem_login";
        String LOGOUT = "_rem_logout";
        String PUSH_NOTIFY = "_rem_push_notify";
        String DISCOVER_VISIT_PREVIEW = "_rem_discover_discoverpreview_visit";
        String DISCOVER_REDIRECT_PREVIEW = "_rem_discover_discoverpreview_redirect";
        String DISCOVER_SHOWMORE_PREVIEW = "_rem_discover_discoverpreview_showmore";
        String DISCOVER_TAP_PREVIEW = "_rem_discover_discoverpreview_tap";
        String DISCOVER_VISIT_PAGE = "_rem_discover_discoverpage_visit";
        String DISCOVER_REDIRECT_PAGE = "_rem_discover_discoverpage_redirect";
        String DISCOVER_TAP_PAGE = "_rem_discover_discoverpage_tap";
    }

    /**
     * Enumeration of event parameter names defined for RAT SDK.
     */
    interface Parameter {
        String TRACKING_ID = "tracking_id";
        String CONTENT_PUSH_LOAD_TYPE = "load_type";
        String CONTENT_PUSH_REFERRER_URL = "referrer_url";
        String CONTENT_PUSH_PAGE_URL = "page_url";
        String CARDINFO_EXTRA_SESSION_END_KEY = "card_info_end_key";
        String DISCOVER_TAP_APP_ID = "prApp";
        String DISCOVER_TAP_APP_REDIRECT = "prStoreUrl";
        String VISIT_PAGE_ID = "page_id";
    }

    /**
     * Changing this value makes previously serialized events fail to deserialize.
     */
    private static final long serialVersionUID = -7806440382743754631L;

    @NonNull
    public final String name;
    @NonNull
    public final Map<String, Object> parameters;
    public final long time;

    private final Logger log = new Logger();

    /**
     * Construct a new event. To record the event with RAT SDK, call {@link #track()}.
     *
     * @param name record of event name
     * @param parameters record of event data
     */
    public Event(@NonNull String name, @Nullable Map<String, Object> parameters) {
        this.name = name;
        // A null map becomes an empty one, so parameters is never null. A given map is stored as
        // is, so later changes by the caller show in the event.
        this.parameters = (parameters == null) ? new HashMap<String, Object>() : parameters;

        // The timestamp is taken at construction, so an event tracked later keeps its creation
        // time.
        this.time = System.currentTimeMillis();
    }

    /**
     * Accept the event and hand it to RAT SDK for processing, unless RAT is disabled.
     */
    public void track() {
        // Checked on every call. While disabled, the event is only logged and then dropped, never
        // queued.
        if (!AnalyticsManager.instance().isRatEnabled()) {
            log.debug("Rat is disabled.");
        } else {
            AnalyticsManager.instance().process(this);
        }
    }
}
