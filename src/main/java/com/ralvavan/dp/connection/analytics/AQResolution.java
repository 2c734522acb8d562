/*
 * Analytics event that records a screen resolution as one attribute.
 */
package com.ralvavan.dp.connection.analytics;

import android.graphics.Point;
import android.support.annotation.NonNull;

public class AQResolution extends AQAnalyticsBaseEvent {

    @NonNull
    public AQResolution setResolution(Point resolution) {
        // A point with x 1080 and y 1920 is stored as 1080x1920.
        this._attr.put("resolution_used", resolution.x + "x" + resolution.y);
        return this;
    }
}
