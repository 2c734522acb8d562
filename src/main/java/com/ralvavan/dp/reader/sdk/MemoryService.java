/*
 * Service contract that only registers low-memory listeners; they get the available share as a
 * float and the available memory and threshold as longs.
 */
package com.ralvavan.dp.reader.sdk;

/**
 * Tells when the memory left to the reader runs low.
 */
public interface MemoryService extends Service {

    interface OnLowMemoryListener {

        void onLowMemory(float percentAvail, long availMem, long threshold);
    }

    void addLowMemoryListener(OnLowMemoryListener lowMemoryListener);

    void removeLowMemoryListener(OnLowMemoryListener lowMemoryListener);
}
