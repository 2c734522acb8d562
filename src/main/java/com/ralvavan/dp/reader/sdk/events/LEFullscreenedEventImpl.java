/*
 * Event for code 1051 that adds nothing beyond the location and layout element description held by
 * its parent class.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

class LEFullscreenedEventImpl extends LayoutElementEventImpl implements EventBusService.LEFullscreenedEvent
{
    LEFullscreenedEventImpl(@NonNull Location location, @NonNull LayoutElementDescription layoutElementDescription) {
        super(1051, location, layoutElementDescription);
    }
}
