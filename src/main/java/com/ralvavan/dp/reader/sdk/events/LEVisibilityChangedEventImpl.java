/*
 * Event for code 1054 recording whether a layout element became visible, returned by isVisible and
 * written under the "visible" debug key.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class LEVisibilityChangedEventImpl extends LayoutElementEventImpl implements EventBusService.LEVisibilityChangedEvent {

    boolean _isVisible;

    /**
     * A Boolean parameter matches the reflective lookup for an autoboxed argument; null would
     * throw when unboxed into _isVisible.
     */
    LEVisibilityChangedEventImpl(@NonNull Location location, @NonNull LayoutElementDescription description, Boolean isVisible) {
        super(1054, location, description);
        _isVisible = isVisible;
    }

    @Override
    public boolean isVisible() {
        return _isVisible;
    }

    @Override
    public Map<String, Object> dumpDebugMap() {
        Map<String, Object> data = super.dumpDebugMap();
        data.put("visible", _isVisible);
        return data;
    }

}
