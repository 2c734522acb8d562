package com.ralvavan.stitch.presentation.view.bannerview.generic.media.video;

/**
 * Told when the video of a banner starts or stops playing.
 */
public interface VideoStateListener {

    void onVideoStateChanged(boolean isPlaying);
}
