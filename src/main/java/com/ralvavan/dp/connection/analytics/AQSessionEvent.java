/*
 * Session analytics event that records an end time and the time elapsed since the start.
 */
package com.ralvavan.dp.connection.analytics;

import android.support.annotation.NonNull;

public class AQSessionEvent extends AQAnalyticsBaseEvent {

    public AQSessionEvent() {
        super();
    }

    @NonNull
    public AQSessionEvent setEndTimestamp(long timestampEnd) {
        this._attr.put("date_end", "" + timestampEnd);
        // A start of 1000 and an end of 4000 give a duration of 3000, taken from the most recent
        // setTimestamp value.
        this._attr.put("duration", "" + (timestampEnd - this._creationDate));
        return this;
    }
}
