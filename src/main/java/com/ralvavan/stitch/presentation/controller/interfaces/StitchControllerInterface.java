package com.ralvavan.stitch.presentation.controller.interfaces;

import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;
import java.util.Locale;

/**
 * Interface of the stichController
 */
public interface StitchControllerInterface {
    
    /**
     * Load the Stitch with the store model Key
     * @param stitchLocale - locale
     * @param stitchKey - stitch key
     * @param stitchListener - callback
     */
    void loadStitch(final String stitchKey, final Locale stitchLocale, final StitchListener stitchListener);

    /**
     * Load the Stitch
     * @param stitchKey - stitch key
     * @param stitchListener - callback
     */
    void loadStitch(final String stitchKey, final StitchListener stitchListener);


    /**
     * Load the Stitch list for a given stitch Key
     * @param key - stitch key
     * @param listener - callback
     */
    void loadStitchList(final String key, final LocalizationListener listener);

    /**
     * Clear the store model caches
     */
    void clearCaches();

    /**
     * Receives loadStitch results. It may be called more than once for one request, with fromCache
     * true only on the first call.
     */
    interface StitchListener {

        void stitchLoaded(final Stitch stitch, final boolean fromCache, final ConnectionError connectionError);

        /**
         * Called when no stitch could be obtained and the error is not a success.
         */
        void onError(final ConnectionError connectionError);
    }

    /**
     * Receives loadStitchList results as Locale objects built from each stitch's locale string.
     */
    interface LocalizationListener {
        void stitchListWithKeyLoaded(final List<Locale> localization, final ConnectionError connectionError);

        /**
         * Called for errors other than a connection error, or when a connection error is still
         * there after one retry.
         */
        void onError(final ConnectionError connectionError);
    }
}
