/*
 * Features are named by int codes. Showing, hiding and toggling carry an untyped data object, and
 * a bar group is asked for by number.
 */
package com.ralvavan.dp.reader.engine;

/**
 * Asks the glasspane to show, hide or toggle one of its features.
 */
public interface OnGlasspaneChangeRequest {

    public void requestFeatureVisibility(int featureCode, boolean visible, boolean animated, Object data);

    public void requestToggleFeatureWithAnimation(int featureCode, Object data);

    public void requestDesiredGroup(int defaultDisplayedGlasspaneBar);
}
