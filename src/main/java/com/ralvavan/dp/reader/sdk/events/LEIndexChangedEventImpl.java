/*
 * Event for code 1053 recording a layout element's content index before and after a change, and
 * writing both to the debug map.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class LEIndexChangedEventImpl extends LayoutElementEventImpl implements EventBusService.LEIndexChangedEvent {
    int _prevIndex;
    int _newIndex;

    /**
     * Integer parameters match the reflective constructor lookup for autoboxed arguments; a null
     * index would throw when unboxed into the int fields.
     */
    LEIndexChangedEventImpl(@NonNull Location location, @NonNull LayoutElementDescription description, Integer previousContentIndex, Integer newContentIndex) {
        super(1053, location, description);
        _prevIndex = previousContentIndex;
        _newIndex = newContentIndex;
    }

    @Override
    public int getPreviousContentIndex() {
        return _prevIndex;
    }

    @Override
    public int getNewContentIndex() {
        return _newIndex;
    }

    @Override
    public Map<String, Object> dumpDebugMap() {
        Map<String, Object> map = super.dumpDebugMap();
        map.put("prev", _prevIndex);
        map.put("new", _newIndex);
        return map;
    }
}
