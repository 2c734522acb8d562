/*
 * Lifecycle event with type code 1001 that carries an optional unique document ID.
 * getUniqueDocumentID returns the ID unchanged, and the debug map adds it under docID.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

/**
 * Implementation of {@link EventBusService.ReaderLaunchedEvent}
 * @see ReaderLifecycleEventImpl
 */
public class ReaderLaunchedEventImpl extends ReaderLifecycleEventImpl implements EventBusService.ReaderLaunchedEvent {

    @Nullable
    String _docID;

    ReaderLaunchedEventImpl(@NonNull Location location, @Nullable String docId) {
        super(1001, location);
        _docID = docId;
    }

    @Nullable
    @Override
    public String getUniqueDocumentID() {
        return _docID;
    }

    @Override
    public Map<String, Object> dumpDebugMap() {
        Map<String, Object> dMap = super.dumpDebugMap();
        // A null ID is put as is, with no default value substituted.
        dMap.put("docID", _docID);
        return dMap;
    }
}
