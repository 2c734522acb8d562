/*
 * Media event for code 1061; its progress, description and debug map all come from the shared
 * media base class.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

class LEMediaStartedEventImpl extends LEMediaEventImpl implements EventBusService.LEMediaStartedEvent {
    /**
     * Declares Float rather than float, so the reflective lookup by runtime argument classes finds
     * this constructor.
     */
    LEMediaStartedEventImpl(@NonNull Location location, @NonNull LayoutElementDescription description, @FloatRange(from = 0.0, to = 1.0) Float progress) {
        super(1061, location, description, progress);
    }
}
