/*
 * Callback that receives the image element that has just gone full screen.
 */
package com.ralvavan.dp.reader.layoutelements.image;

/**
 * Told through the DispatchListenersManager when an image element goes full screen.
 */
public interface OnLEImageFullScreenListener
{
    void onLEImageFullScreen(LEImage image);
}
