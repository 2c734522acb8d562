/*
 * Payloads enter the queue on the executor, then a single delivery is planned on a timer; the
 * scheduled flag stays set from planning until the posted batch's request ends, and each outcome
 * clears it before planning again. On success the batch is dropped and the rest follows without
 * delay; on error nothing is dropped, so the same batch is retried after the current strategy's
 * delay.
 */
package com.valvilio.tech.mobile.analytics;

import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.Collection;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps events in a persistent queue and posts them in batches to the RAT endpoint, as a JSON
 * array; a batch leaves the queue only once the endpoint accepted it.
 */
final class RatBackend implements EventDelivery {

    private static final int MAX_BATCH = 16;

    private final Logger log = new Logger();
    @NonNull private final String url;
    @NonNull private final ClosableQueue<String> queue;
    @NonNull private final Executor executor;
    @NonNull private final RequestQueue requestQueue;
    @NonNull private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    @NonNull private final AtomicBoolean scheduled = new AtomicBoolean(false);
    /**
     * Volatile because setSchedulingStrategy may be called from any thread while the executor
     * reads the field.
     */
    @NonNull private volatile SchedulingStrategy strategy = SchedulingStrategy.DEFAULT;

    RatBackend(@NonNull String url, @NonNull ClosableQueue<String> queue, @NonNull Executor executor,
            @NonNull RequestQueue requestQueue) {
        this.url = url;
        this.queue = queue;
        this.executor = executor;
        this.requestQueue = requestQueue;
    }

    @Override
    public void send(@NonNull final String payload) {
        executor.execute(() -> {
            queue.enqueue(payload);
            scheduleDelivery(strategy);
        });
    }

    @Override
    public void setSchedulingStrategy(@NonNull SchedulingStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public void scheduleDelivery(@NonNull SchedulingStrategy when) {
        // One delivery at a time: a batch in flight or waiting covers later events too.
        if (scheduled.compareAndSet(false, true)) {
            // The delay from normalizedBatchingDelay is read as seconds; the timer only hands
            // deliver to the executor, so queue reads and drops happen on that executor rather
            // than on the timer thread.
            timer.schedule(() -> executor.execute(this::deliver), when.normalizedBatchingDelay(), TimeUnit.SECONDS);
        }
    }

    private void deliver() {
        final Collection<String> batch = queue.take(MAX_BATCH);
        if (batch.isEmpty()) {
            scheduled.set(false);
            // an event stored while this delivery was already planned is sent by a new one
            if (queue.size() > 0) {
                scheduleDelivery(strategy);
            }
            return;
        }
        // Payloads are joined raw, so each must already be JSON text; payloads a and b give
        // "[a,b]", and a length above 1 means something already follows the bracket.
        StringBuilder body = new StringBuilder("[");
        for (String payload : batch) {
            if (body.length() > 1) {
                body.append(',');
            }
            body.append(payload);
        }
        body.append(']');
        RatRequest request = new RatRequest.Builder(url)
                .method(Request.Method.POST)
                .body(body.toString())
                .onResponse(response -> executor.execute(() -> {
                    // Dropping before clearing the flag keeps a new delivery from taking the batch
                    // just accepted; with 20 queued, 16 go now and the other 4 follow at once.
                    queue.drop(batch.size());
                    scheduled.set(false);
                    if (queue.size() > 0) {
                        scheduleDelivery(SchedulingStrategy.NO_DELAY);
                    }
                }))
                .onError(error -> {
                    log.debug(error, "Failed to send %d events", batch.size());
                    scheduled.set(false);
                    scheduleDelivery(strategy);
                })
                .build();
        requestQueue.add(request);
    }
}
