/*
 * Event for code 1052 that declares no fields of its own, holding only the location and layout
 * element description of its parent class.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

class LEUserGestureDetectedEventImpl extends LayoutElementEventImpl implements EventBusService.LEUserGestureDetectedEvent
{
    LEUserGestureDetectedEventImpl(@NonNull Location location, @NonNull LayoutElementDescription layoutElementDescription) {
        super(1052, location, layoutElementDescription);
    }
}
