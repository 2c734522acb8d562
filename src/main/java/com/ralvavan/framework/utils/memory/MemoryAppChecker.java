/*
 * Polls the Java heap every few seconds on the main thread and tells registered listeners when the
 * share of the maximum heap not yet allocated falls to or below a threshold. The constructor runs
 * the first check at once. Each check reposts the same runnable on a main-looper Handler, so
 * checks repeat until close removes the pending post. Listeners sit in a copy-on-write list, so
 * they can be added or removed while a notification loop runs.
 */
package com.ralvavan.framework.utils.memory;

import android.os.Handler;
import android.os.Looper;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.concurrent.CopyOnWriteArrayList;

@SuppressFBWarnings("MS_SHOULD_BE_FINAL")
public class MemoryAppChecker {
    private static final String LOG_TAG = "MemoryAppChecker";

    public interface OnLowMemoryListener {
        void onLowMemory(final float percentFreeMemory, final long currentAllocatedMemoryInBytes, final long maximumAllocatedMemoryInBytes);
    }

    /**
     * Mutable statics read on every check, so a change applies from the next check; 3 seconds
     * becomes a 3000 ms delay.
     */
    public static float CHECK_MEMORY_FREQ_SECONDS = 3;
    public static float LOW_MEMORY_THRESHOLD_PERCENT = 20;

    private CopyOnWriteArrayList<OnLowMemoryListener> _listeners;

    private boolean _isClosed = false;

    private Handler _memoryHandler;
    private Runnable _checkRunnable;

    public MemoryAppChecker() {
        _listeners = new CopyOnWriteArrayList<OnLowMemoryListener>();
        _memoryHandler = new Handler(Looper.getMainLooper());

        _checkRunnable = new Runnable() {

            @Override
            public void run() {
                checkAppMemory();
            }
        };

        checkAppMemory();
    }

    private void checkAppMemory() {
        try {

            final long maximumMemory = Runtime.getRuntime().maxMemory();
            final long currentMemory = Runtime.getRuntime().totalMemory();
            // Uses allocated heap (totalMemory), not used heap: with a 256 MB maximum and 220 MB
            // allocated, 1 - 220/256 gives about 14.1, which is at or under the default 20 and
            // triggers the listeners.
            final float percentFreeMemory = (1 - ((float) currentMemory / maximumMemory)) * 100;

            if (percentFreeMemory <= LOW_MEMORY_THRESHOLD_PERCENT) {
                performLowMemory(percentFreeMemory, currentMemory, maximumMemory);
            }

            // The repost sits inside the try after the listener calls, so any exception before it
            // stops further checks.
            _memoryHandler.postDelayed(_checkRunnable, ((int) (CHECK_MEMORY_FREQ_SECONDS * 1000)));

        } catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        }
    }

    private void performLowMemory(float percentFreeMemory, long currentAllocatedMemoryInBytes, long maximumAllocatedMemoryInBytes) {
        for (OnLowMemoryListener listener : _listeners) {
            listener.onLowMemory(percentFreeMemory, currentAllocatedMemoryInBytes, maximumAllocatedMemoryInBytes);
        }
    }

    public void addLowMemoryListener(OnLowMemoryListener listener) {
        if (listener != null)
            _listeners.add(listener);
    }

    public void removeLowMemoryListener(OnLowMemoryListener listener) {
        if (listener != null)
            _listeners.remove(listener);
    }

    public void close() {
        _listeners.clear();
        _isClosed = true;
        _memoryHandler.removeCallbacks(_checkRunnable);
    }

}
