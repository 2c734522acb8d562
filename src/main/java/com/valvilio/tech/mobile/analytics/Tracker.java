package com.valvilio.tech.mobile.analytics;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * A {@code Tracker} provides an interface in a tracking service.
 *
 * It houses any necessary caching of events and will ultimately be responsible for dispatching
 * them in order to the correct endpoints.
 *
 */
public interface Tracker {
    /**
     * Attempt to process {@code event} based on configurations in {@code config}.
     *
     * Implementations of {@code Tracker} are only required to process {@code event}s that
     * are appropriate for the namespace that it controls. In other words tracker
     * implementations are encouraged to be very light weight. The intent here is that the registry
     * of events is safely disjoint between a handful of trackers. Thus in the majority of cases
     * |event| should only match one tracker implementation out of the registered set of trackers.
     *
     * @param event The event to route to this tracker for processing.
     * @param config General purpose configuration data shared across all trackers.
     * @return True if |event| was processed by this tracker, false otherwise.
     */
    boolean process(@NonNull Event event, @NonNull MetaData config);

    /**
     * Interface for building instances of implementation of the Tracker interface.
     */
    interface TrackerFactory {
        /**
         * Implementations are created reflectively by Util, so they need a public no-arg
         * constructor.
         */
        Tracker build(Context context);
    }
}
