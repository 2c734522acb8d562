/*
 * Holds an event's properties as a mutable string-to-string map, with fluent setters that return
 * the same instance for chaining. Enum keys are stored by their name(), so putProperty(ACTION,
 * "x") can be read back with getProperty("ACTION"), and both key forms share one namespace.
 */
package com.ralvavan.analyticsmanagerlibrary;

import java.util.HashMap;
import java.util.Map;

public class DefaultAnalyticsEvent {

    public enum AnalyticsPropertyKeys {
        GOOGLE_TRACKERNAME,
        ACTIVITY,
        CATEGORY,
        ACTION,
        LABEL,
        VIEW_NAME,
        VIEW_PATH,
        USER_ID,
        SKU,
        SKU_PRICE,
        VALUE,
        NAME,
        TITLE,
        ISSUE,
        URL,
        STAT_IDENTIFIER,
        STORE_MODEL,
        LOCALE,
        EXCEPTION;

    }

    Map<String, String> _analyticsProps = new HashMap<String, String>();

    public DefaultAnalyticsEvent  putProperty(String key, String value) {
        _analyticsProps.put(key, value);
        return this;
    }

    public DefaultAnalyticsEvent putProperty(AnalyticsPropertyKeys analyticsPropertyKeys, String value) {
        _analyticsProps.put(analyticsPropertyKeys.name(), value);
        return this;
    }

    /**
     * A null map is ignored; each entry overwrites any existing property with the same key.
     */
    public DefaultAnalyticsEvent putProperties(Map<String, String> mapAnalytics) {

        if (mapAnalytics != null)
            for (Map.Entry<String, String> entryMapAnalytics : mapAnalytics.entrySet()) {
                _analyticsProps.put(entryMapAnalytics.getKey(), entryMapAnalytics.getValue());
            }
        return this;
    }

    public String getProperty(String key) {
        return _analyticsProps.get(key);
    }

    /**
     * Returns a copy, so edits to the result don't reach this event.
     */
    public Map<String, String> getProperties() {
        return new HashMap<>(_analyticsProps);
    }

    public String getProperty(AnalyticsPropertyKeys analyticsPropertyKeys) {
        return getProperty(analyticsPropertyKeys.name());
    }

    /**
     * Remove a property
     *
     * @param analyticsPropertyKeys property to be remove
     * @return this object
     */
    public DefaultAnalyticsEvent removeProperty(String analyticsPropertyKeys) {
        // Takes the raw key string; for an enum key pass its name(), as getModifiedUserProps does
        // for USER_ID.
        _analyticsProps.remove(analyticsPropertyKeys);
        return this;
    }
}
