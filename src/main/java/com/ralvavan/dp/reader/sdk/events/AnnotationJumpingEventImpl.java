/*
 * Annotation jump event with code 1015 that records both the starting location and the location
 * the jump leads to.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class AnnotationJumpingEventImpl extends AnnotationEventImpl implements EventBusService.AnnotationJumpingEvent
{

	Location _newLocation;

	AnnotationJumpingEventImpl(@NonNull Location location, Integer annotType, @NonNull Location newLocation)
	{
		super(1015, location, annotType);
		_newLocation = newLocation;
	}

	@Override
	public Map<String, Object> dumpDebugMap()
	{
		Map <String, Object> map = super.dumpDebugMap();
		// The target shows up only in the debug map, under the same "target" key that the
		// browse-bar and engine-switch events use.
		map.put("target", _newLocation);
		return map;
	}
}
