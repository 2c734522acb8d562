/*
 * Jump started from the browse bar, with code 1034, holding the position before the jump and the
 * target it moves to.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class BrowseBarJumpingEventImpl extends UserInterfaceEventImpl implements EventBusService.BrowseBarJumpingEvent
{

	Location _newLocation;

	BrowseBarJumpingEventImpl(@NonNull Location location, @NonNull Location newLocation)
	{
		// The third parent argument is 2 here, where annotation events pass 7 and clipping events
		// pass 0.
		super(1034, location, 2);
		_newLocation = newLocation;

	}

	@NonNull
	@Override
	public Location getNewLocation()
	{
		return _newLocation;
	}

	@Override
	public Map<String, Object> dumpDebugMap()
	{
		Map <String, Object> map = super.dumpDebugMap();
		// The target is logged under "target", the same key the other jump events use.
		map.put("target", _newLocation);
		return map;
	}
}
