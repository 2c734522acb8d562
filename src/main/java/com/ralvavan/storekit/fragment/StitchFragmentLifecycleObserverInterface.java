/*
 * Marker type for stitch fragment lifecycle observers; it adds no methods to LifecycleObserver.
 */
package com.ralvavan.storekit.fragment;

import android.arch.lifecycle.LifecycleObserver;

public interface StitchFragmentLifecycleObserverInterface extends LifecycleObserver {
}
