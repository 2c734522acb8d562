/*
 * A static factory that picks between two InterfaceVideo implementations; the caller chooses by
 * method, and the result's getVideoViewType reports the kind. The private constructor keeps it
 * from being instantiated.
 */
package com.ralvavan.utils.widgets.video;

import android.content.Context;

/**
 * Creates the video players.
 */
public final class VideoFactory {

    public enum VideoViewType {
        VIDEO_VIEW, VIDEO_TEXTURE_VIEW
    }

    private VideoFactory() {
    }

    /**
     * A player drawing on a TextureView, which can be moved, scaled and faded like any view.
     */
    public static InterfaceVideo getInterfaceVideo(Context context) {
        return new VideoTextureViewImpl(context);
    }

    /**
     * A player on the platform VideoView.
     */
    public static InterfaceVideo getAndroidVideoView(Context context) {
        return new VideoViewImpl(context);
    }
}
