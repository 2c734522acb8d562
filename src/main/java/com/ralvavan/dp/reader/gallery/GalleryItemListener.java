/*
 * Gets the ImageGalleryItem that was double-tapped.
 */
package com.ralvavan.dp.reader.gallery;

/**
 * Told when a picture of the gallery list is double-tapped.
 */
public interface GalleryItemListener
{
    void onGalleryItemDoubleTapPressed(ImageGalleryItem imageGalleryItem);
}
