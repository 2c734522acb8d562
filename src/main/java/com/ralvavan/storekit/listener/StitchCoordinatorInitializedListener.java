/*
 * Callback reporting through one flag whether stitch coordinator initialization succeeded.
 */
package com.ralvavan.storekit.listener;

public interface StitchCoordinatorInitializedListener {

    void stitchCoordinatorInitialized(boolean success);
}
