package com.ralvavan.dp.reader;

import com.ralvavan.framework.event.LogEvent;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;

/**
 * Class to trap {@link OutOfMemoryError} reported through a {@link LogEvent}
 */
class TrapOutOfMemoryError {

    /**
     * A weak reference, so this trap does not keep a finished reader activity in memory.
     */
    private WeakReference<ReaderActivity> _readerActivityWeakReference;

    public TrapOutOfMemoryError(ReaderActivity readerActivity) {
        _readerActivityWeakReference = new WeakReference<ReaderActivity>(readerActivity);
    }

    /**
     * Trap {@link LogEvent}: on an {@link OutOfMemoryError}, clears the image caches and finishes the reader
     * @param logEvent the received {@link LogEvent}
     */
    @Subscribe
    public void trapLogEvent(LogEvent logEvent) {
        // Only OutOfMemoryError is handled; every other logged throwable is ignored.
        if (logEvent.getThrowable() instanceof OutOfMemoryError) {
            // The image caches are cleared even when the activity has already been collected.
            Fresco.getImagePipeline().clearCaches();
            ReaderActivity activity = _readerActivityWeakReference.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
