package com.valvilio.tech.mobile.analytics;

import android.support.annotation.NonNull;

/**
 * The suppression keeps unused warnings off this interface's members.
 */
@SuppressWarnings("unused")
public interface EventDelivery {

    void send(@NonNull String category);

    void setSchedulingStrategy(@NonNull SchedulingStrategy strategy);

    /**
     * Schedules the dispatching of events in the store backend.
     */
    void scheduleDelivery(@NonNull SchedulingStrategy storeHandler);
}
