package com.ralvavan.dp.connection.analytics;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.analytics.AQAnalyticsManager.IAQEvents;
import com.ralvavan.framework.utils.datetime.DateTimeUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Event whose attributes are kept as strings in one map, so the JSON is a flat object of string
 * values.
 */
public class AQAnalyticsBaseEvent implements IAQEvents {

    /**
     * {@link Map} which contains all the attribute of the analytics event.
     */
    protected Map<String, String> _attr;
    /**
     * {@link Long} representing the creation date of this event.
     */
    protected long _creationDate;

    public AQAnalyticsBaseEvent() {
        this._attr = new HashMap<>();
        this._creationDate = 0;
        // The no-arg constructor sets no app_id; date_start comes from the local epoch clock, not
        // DateTimeUtils.
        this.setTimestamp(System.currentTimeMillis());
    }

    public AQAnalyticsBaseEvent(Context context) {
        this._attr = new HashMap<>();
        this._creationDate = 0;
        this.setAppId(context.getPackageName());
        // app_id is set before the timestamp; callers that need an app id must use this
        // constructor or call setAppId.
        this.setTimestamp(DateTimeUtils.getUTCTime());
    }

    /**
     * Sets the event's type.
     *
     * @param type The type of the event.
     * @return This {@link IAQEvents}, allowing it to be chained after calling the constructor.
     */
    @NonNull
    @Override
    public IAQEvents setType(String type) {
        _attr.put("action_name", type);
        return this;
    }

    /**
     * Sets the track's app_id.
     *
     * @param appId The id of the app from which the request is coming.
     * @return This {@link IAQEvents}, allowing it to be chained after calling the constructor.
     */
    @NonNull
    @Override
    public IAQEvents setAppId(String appId) {
        _attr.put("app_id", appId);
        return this;
    }

    /**
     * Sets the date at which this event started.
     *
     * @param timestampStart The date at which this event started.
     * @return This {@link IAQEvents}, allowing it to be chained after calling the constructor.
     */
    @NonNull
    @Override
    public IAQEvents setTimestamp(long timestampStart) {
        // _creationDate mirrors date_start so subclasses can compute durations from the numeric
        // value.
        _creationDate = timestampStart;
        _attr.put("date_start", "" + timestampStart);
        return this;
    }

    /**
     * Build and return the {@link AQAnalyticsBaseEvent}'s Json representation.
     *
     * @param gson The {@link Gson} lib instance to turn the event into a Json string.
     * @return A {@link String} representing the {@link AQAnalyticsBaseEvent}'s Json representation.
     */
    @NonNull
    @Override
    public String getJsonEvent(Gson gson) {
        // Only _attr is serialized; _creationDate appears solely as the date_start string.
        return gson.toJson(this._attr);
    }
}
