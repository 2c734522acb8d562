package com.ralvavan.stitch.presentation.service.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;

/**
 * Global StitchManager event extension to deal with {@link Stitch} reference & {@link StitchWidgetInterface} & {@link InteractionElementInterface} reference.
 */
public interface StitchWidgetEvent extends StitchReferenceEvent {
    /**
     * Retrieves any {@link StitchWidgetInterface} associated to current event (can be null)
     *
     * @return current Widget hosting the event
     */
    @Nullable
    StitchWidgetInterface getElementRef();

    /**
     * Retrieves any association (it can be a product identifier, a URL or a oid_...) to current StitchWidget
     *
     * @return a reference string (can be null)
     */
    @Nullable
    String getReference();

    /**
     * Set the {@link StitchWidgetInterface} to associate event with
     *
     * @param element widget associated
     */
    @NonNull
    StitchWidgetEvent setElementRef(StitchWidgetInterface element);

    /**
     * Set an association (it can be a product identifier, a URL or a oid_...) to current StitchWidget
     *
     * @param reference reference string to associate
     */
    @NonNull
    StitchWidgetEvent setReference(String reference);
}
