/*
 * Callback fired once a display context finishes loading; the second overload also passes the
 * touch event that was waiting for it.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.view.MotionEvent;

/**
 * Told when the display context under a touch is loaded, with the event that waited on it, if any.
 */
public interface GestureDetectorContextLoadedListener {

    void onContextLoaded(DisplayContext context);

    void onContextLoaded(DisplayContext context, MotionEvent event);
}
