/*
 * User-interface event with type code 1033 and feature code 5, raised for a jump. The inherited
 * location is where the jump starts and _newLocation is its target, which the debug map lists
 * under target.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

/**
 * Implementation of {@link EventBusService.TocJumpingEvent}
 * @see UserInterfaceEventImpl
 */
class TocJumpingEventImpl extends UserInterfaceEventImpl implements EventBusService.TocJumpingEvent {

    Location _newLocation;

    TocJumpingEventImpl(@NonNull Location location, @NonNull Location newLocation) {
        super(1033, location, 5);
        _newLocation = newLocation;
    }

    @Override
    @NonNull
    public Location getNewLocation() {
        return _newLocation;
    }

    @Override
    public Map<String, Object> dumpDebugMap() {
        Map<String, Object> dMap = super.dumpDebugMap();
        dMap.put("target", _newLocation);
        return dMap;
    }

}
