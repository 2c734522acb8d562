/*
 * Callback that receives the image collection element that has just switched to full-screen
 * display.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

/**
 * Told through the DispatchListenersManager when an image collection goes full screen.
 */
public interface OnLEImagesCollectionFullScreenListener
{
    void onLEImagesCollectionFullScreen(LEImagesCollection imagesCollection);
}
