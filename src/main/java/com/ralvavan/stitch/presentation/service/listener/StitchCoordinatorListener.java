package com.ralvavan.stitch.presentation.service.listener;

import android.support.annotation.NonNull;

import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Listener interface. Implement this interface in
 * order to receive the notifications from the StitchService.
 */
public interface StitchCoordinatorListener {

    /**
     * Called when {@link com.ralvavan.stitch.presentation.entity.Stitch} has been retrieved.
     * In case of error, {@link com.ralvavan.stitch.presentation.entity.Stitch} will be null.
     *
     * @param stitch the {@link com.ralvavan.stitch.presentation.entity.Stitch} result, can be null in case of error
     * @param error  the {@link ConnectionError}, always filled, describing either the error or the success
     */
    void onStitchRetrieved(Stitch stitch, @NonNull ConnectionError error);

    /**
     * Called when a list of {@link com.ralvavan.stitch.presentation.entity.Stitch} has been retrieved.
     * In case of error, the list will be null.
     *
     * @param stitchList the {@link Stitch} list
     */
    void onStitchListRetrieved(List<Stitch> stitchList, @NonNull ConnectionError error);

    /**
     * Called when a list of {@link Stitch} has been successfuly persisted
     */
    void onStitchListPersisted(List<Stitch> stitches, @NonNull ConnectionError error);

    /**
     * Called when a {@link Stitch} has been successfuly persisted
     */
    void onStitchPersisted(Stitch stitch, @NonNull ConnectionError error);
}
