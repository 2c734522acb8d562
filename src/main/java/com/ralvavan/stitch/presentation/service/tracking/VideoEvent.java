package com.ralvavan.stitch.presentation.service.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Global StitchManager event extension to deal with Video event. Use it if you want to represent a link to any video you want.
 */
public interface VideoEvent extends StitchReferenceEvent {

    /**
     * Retrievs any video id if available
     *
     * @return vide id (can be null)
     */
    @Nullable
    String getVideoId();

    /**
     * Set a known video id to current event
     *
     * @param id video id
     */
    @NonNull
    VideoEvent setVideoId(String id);

    /**
     * Retrieves video name is available
     *
     * @return video name (can be null)
     */
    @Nullable
    String getVideoName();

    /**
     * Set video name attached to current event
     *
     * @param videoName video name
     */
    @NonNull
    VideoEvent setVideoName(String videoName);

    /**
     * Retrieves any video url associated to current event (can be null)
     *
     * @return video url
     */
    @Nullable
    String getVideoUrl();

    /**
     * Set an url to current video attached to current event
     *
     * @param url video url
     */
    @NonNull
    VideoEvent setVideoUrl(String url);
}
