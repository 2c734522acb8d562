/*
 * Callers take a batch, handle it, then drop the same count; until drop runs, the same head items
 * come back on every take, so a failed handling simply repeats.
 */
package com.valvilio.tech.mobile.analytics;

import android.support.annotation.NonNull;

import java.util.Collection;

/**
 * A persistent queue: items are read with take and only leave the queue once dropped.
 */
interface ClosableQueue<T> {

    void enqueue(@NonNull T item);

    /**
     * Returns up to maxNumItems items from the head, leaving them in the queue.
     */
    @NonNull
    Collection<T> take(int maxNumItems);

    @NonNull
    Collection<T> takeAll();

    int size();

    /**
     * Removes numItems items from the head; false when fewer were there.
     */
    boolean drop(int numItems);
}
