/*
 * Abstract common parent of the launch and finish lifecycle events. It adds no state and only
 * forwards the type code and location to ContainerEventImpl.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

/**
 * Implementation of {@link EventBusService.ReaderLifecycleEvent}
 * @see ContainerEventImpl
 */
public abstract class ReaderLifecycleEventImpl extends ContainerEventImpl implements EventBusService.ReaderLifecycleEvent {

    ReaderLifecycleEventImpl(int type, @NonNull Location location) {
        super(type, location);
    }

}
