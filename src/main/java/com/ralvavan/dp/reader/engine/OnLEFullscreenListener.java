/*
 * Has a single callback, sent when full screen starts; there is none for its end.
 */
package com.ralvavan.dp.reader.engine;

/**
 * Told when a layout element goes full screen.
 */
public interface OnLEFullscreenListener {

    public void onLEStartFullscreen();
}
