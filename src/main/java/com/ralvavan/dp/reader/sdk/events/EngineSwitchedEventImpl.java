/*
 * Container event with code 1002 that records a switch's starting location, its new location and
 * the time elapsed on the current reader. All three are exposed through getters and logged in the
 * debug map.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class EngineSwitchedEventImpl extends ContainerEventImpl implements EventBusService.EngineSwitchedEvent
{

	Location _newLocation;
	long _elapsedOnCurrentReader;

	EngineSwitchedEventImpl(@NonNull Location location, @NonNull Location newLocation, Long elapsedOnCurrentReader)
	{
		super(1002, location);
		_newLocation = newLocation;
		// The Long is unboxed here, so a null elapsedOnCurrentReader throws NullPointerException.
		_elapsedOnCurrentReader = elapsedOnCurrentReader;
	}

	@NonNull
	@Override
	public Location getNewLocation()
	{
		return _newLocation;
	}

	@Override
	public long getElapsedOnCurrentReader()
	{
		return _elapsedOnCurrentReader;
	}

	@Override
	public Map<String, Object> dumpDebugMap()
	{
		Map <String, Object> map = super.dumpDebugMap();
		map.put("target", _newLocation);
		// The primitive elapsed value is autoboxed back to a Long when it goes into the map.
		map.put("elapsed", _elapsedOnCurrentReader);
		return map;
	}
}
