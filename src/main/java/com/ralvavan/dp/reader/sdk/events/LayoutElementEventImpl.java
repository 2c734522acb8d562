/*
 * Common base for layout element events, holding the element's description for getLETrackingID and
 * adding its ID to the parent's debug map under "leID".
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class LayoutElementEventImpl extends EngineEventImpl implements EventBusService.LayoutElementEvent
{
    LayoutElementDescription _le;

    /**
     * Subclass constructors declare LayoutElementDescription rather than a subtype, because the
     * event bus looks up that base type for any description argument.
     */
    LayoutElementEventImpl(int eventType, @NonNull Location location, @NonNull LayoutElementDescription le) {
        super(eventType, location);
        _le = le;
    }

    @Override
    @NonNull
    public LayoutElementDescription getLETrackingID() { return _le; }

    @Override
    public Map<String, Object> dumpDebugMap()
    {
        Map<String, Object> data = super.dumpDebugMap();
        data.put("leID", _le.getID());
        return data;
    }
}
