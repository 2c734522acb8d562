/*
 * Callback pair for views that animate in or out, one call for each finished direction.
 */
package com.ralvavan.utils.widgets;

import android.view.View;

/**
 * Told when a view has finished appearing or disappearing.
 */
public interface OnAnimationEndListener {

    void onFinishedAppear(View view);

    void onFinishedDisappear(View view);
}
