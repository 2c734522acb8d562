/*
 * Play controls a media element exposes: start, pause, toggle, reset, and goToMedia, which jumps
 * to an integer position.
 */
package com.ralvavan.dp.reader.layoutelements;

/**
 * Play control of a media element, driven by the media actions and by the channel sharing of
 * {@link LayoutElementMedia} (a new holder of a channel resets the previous one).
 */
public interface LEMediaActionControl
{
    void startMedia();

    void pauseMedia();

    void toggleMedia();

    void resetMedia();

    void goToMedia(int position);
}
