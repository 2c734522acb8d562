/*
 * Clipping-deleted event: fixes event code 1022 and carries only the location, with no bounds as
 * creation has.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

class ClippingDeletedEventImpl extends ClippingEventImpl implements EventBusService.ClippingDeletedEvent
{

	ClippingDeletedEventImpl(@NonNull Location location)
	{
		super(1022, location);
	}
}
