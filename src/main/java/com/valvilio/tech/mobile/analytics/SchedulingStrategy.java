/*
 * Describes how long event delivery waits before sending a batch. NO_DELAY and DEFAULT are fixed
 * instances built with create. normalizedBatchingDelay bounds whatever delay a subclass returns.
 */
package com.valvilio.tech.mobile.analytics;

public abstract class SchedulingStrategy {
    static final SchedulingStrategy NO_DELAY = SchedulingStrategy.create(0);
    static final SchedulingStrategy DEFAULT = SchedulingStrategy.create(60);

    public abstract int batchingDelay();

    final int normalizedBatchingDelay() {
        // Clamps into 0..60: a delay of -5 gives 0, 90 gives 60, and 30 stays 30.
        return Math.min(Math.max(0, batchingDelay()), 60);
    }

    static SchedulingStrategy create(final int delay) {
        return new SchedulingStrategy() {
            @Override
            public int batchingDelay() {
                return delay;
            }
        };
    }
}
