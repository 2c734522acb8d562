/*
 * Shared base for clipping events that forwards the given code and location and fixes the parent's
 * third argument at 0.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

class ClippingEventImpl extends UserInterfaceEventImpl implements EventBusService.ClippingEvent
{

	ClippingEventImpl(int eventCode, @NonNull Location location)
	{
		super(eventCode, location, 0);
	}
}
