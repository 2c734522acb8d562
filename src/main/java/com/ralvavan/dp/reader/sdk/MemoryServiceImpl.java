package com.ralvavan.dp.reader.sdk;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.ralvavan.framework.utils.memory.MemoryAppChecker;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Relays low-memory callbacks from one MemoryAppChecker to every registered MemoryService
 * listener.
 */
public class MemoryServiceImpl implements MemoryService, MemoryAppChecker.OnLowMemoryListener {

    /** The _listeners. */
    private CopyOnWriteArrayList<MemoryService.OnLowMemoryListener> _listeners = new CopyOnWriteArrayList<>();

    /** The app checker. */
    private MemoryAppChecker _appChecker = new MemoryAppChecker();

    private Activity _container;

    /**
     * Instantiates a new memory service impl.
     *
     * @param container the container
     */
    public MemoryServiceImpl(Activity container) {
        // Registers itself at construction; onReaderContextFinish undoes this and closes the
        // checker, after which no more callbacks arrive.
        _appChecker.addLowMemoryListener(this);
        _container = container;
    }

    /**
     * @see MemoryService#addLowMemoryListener(MemoryService.OnLowMemoryListener)
     */
    @Override
    public void addLowMemoryListener(@NonNull MemoryService.OnLowMemoryListener lowMemoryListener) {
        // Null is ignored despite @NonNull, so callers that skip the check do not fail.
        if (lowMemoryListener != null) {
            _listeners.add(lowMemoryListener);
        }
    }

    /**
     * @see MemoryService#removeLowMemoryListener(MemoryService.OnLowMemoryListener)
     */
    @Override
    public void removeLowMemoryListener(@NonNull MemoryService.OnLowMemoryListener lowMemoryListener) {
        if (lowMemoryListener != null) {
            _listeners.remove(lowMemoryListener);
        }
    }

    /**
     * Perform low memory.
     *
     * @see MemoryService.OnLowMemoryListener#onLowMemory(float, long, long)
     * @param percentAvail the percent memory available
     * @param availMem the amount of available memory
     * @param threshold the threshold in bytes
     */
    private void performLowMemory(float percentAvail, long availMem, long threshold) {
        for (MemoryService.OnLowMemoryListener lowMemoryListener : _listeners) {
            lowMemoryListener.onLowMemory(percentAvail, availMem, threshold);
        }
    }

    /**
     * Unregisters before closing so the checker holds no reference to this service once it is shut
     * down.
     */
    @Override
    public void onReaderContextFinish() {
        // Unregister this
        _appChecker.removeLowMemoryListener(this);
        // Close appChecker
        _appChecker.close();
    }

    @Override
    public void onLowMemory(float percentAvail, long availMem, long threshold) {
        performLowMemory(percentAvail, availMem, threshold);
    }
}
