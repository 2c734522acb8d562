package com.ralvavan.stitch.presentation.activity;

import android.support.annotation.NonNull;

import com.ralvavan.stitch.domain.model.info.StitchInfo;

/**
 * Contract of presenter.
 */
public interface StitchActivityContract {

    /**
     * Presenter interface.
     */
    interface StitchActivityPresenter {

        /**
         * Load the default stitch for the actual language.
         */
        void loadDefaultStitch();

        /**
         * Unsubscribe loadDefaultStitch().
         */
        void unsubscribe();
    }

    /**
     * Stitch loader Interface.
     */
    interface StitchActivityView {

        /**
         * On default stitch retrieved.
         * @param stitchInfo
         */
        void onDefaultStitchRetrieved(@NonNull StitchInfo stitchInfo);

        /**
         * On default stitch error.
         * @param throwable
         */
        void onDefaultStitchError(Throwable throwable);

    }
}
