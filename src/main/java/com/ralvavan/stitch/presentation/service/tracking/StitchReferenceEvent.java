package com.ralvavan.stitch.presentation.service.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.stitch.presentation.entity.Stitch;

/**
 * Global StitchManager event extension to deal with {@link Stitch} reference
 */
public interface StitchReferenceEvent extends GlobalStitchEvent {
    /**
     * Retrieves the current Stitch hosting the event
     *
     * @return the Stitch (can be null)
     */
    @Nullable
    Stitch getStitchRef();


    /**
     * Set the current Stitch to associate to event
     *
     * @param stitchRef stitch object to be associated
     */
    @NonNull
    StitchReferenceEvent setStitchRef(Stitch stitchRef);
}
