/*
 * One callback per button: quit, detail, full screen and gallery.
 */
package com.ralvavan.dp.reader.gallery;

/**
 * Told which button of the gallery's navigation bar was pressed.
 */
public interface GalleryNavigationBarListener
{
    void onQuitButtonPressed();

    void onDetailButtonPressed();

    void onFullscreenButtonPressed();

    void onGalleryButtonPressed();
}
