/*
 * Clipping-created event, with code 1021, that adds the clipped area's relative bounds to the
 * common clipping event.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class ClippingCreatedEventImpl extends ClippingEventImpl implements EventBusService.ClippingCreatedEvent
{

	RectF _relativeBounds;

	ClippingCreatedEventImpl(@NonNull Location location, @NonNull RectF relativeBounds)
	{
		super(1021, location);
		// The caller's RectF is kept by reference, so later changes to it show through
		// getRelativeRect and the debug map.
		_relativeBounds = relativeBounds;
	}

	@NonNull
	@Override
	public RectF getRelativeRect()
	{
		return _relativeBounds;
	}

	@Override
	public Map<String, Object> dumpDebugMap()
	{
		Map <String, Object> map = super.dumpDebugMap();
		map.put("bounds", _relativeBounds);
		return map;
	}
}
