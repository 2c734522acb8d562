/*
 * Callbacks for four MotionEvent gestures, with separate callbacks for a single tap's up and its
 * confirmation.
 */
package com.ralvavan.dp.reader.sdk;

import android.view.MotionEvent;

/**
 * Told of the taps and presses on the reader.
 */
public interface GestureListener {

    void onSingleTapUp(MotionEvent event);

    void onSingleTapConfirmed(MotionEvent event);

    void onDoubleTap(MotionEvent event);

    void onLongPress(MotionEvent event);
}
