/*
 * Analytics event that adds the device name, under device_used, to the base event's attributes.
 */
package com.ralvavan.dp.connection.analytics;

import android.support.annotation.NonNull;

public class AQDeviceEvent extends AQAnalyticsBaseEvent {

    @NonNull
    public AQDeviceEvent setDeviceName(String deviceName) {
        this._attr.put("device_used", deviceName);
        return this;
    }
}
