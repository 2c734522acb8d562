/*
 * Extends the container contract with subscription settings: a hide flag, an automatic flag, and
 * optional widgets for the subscribed and not-subscribed states.
 */
package com.ralvavan.stitch.presentation.entity.interfaces;

import android.support.annotation.Nullable;

import com.ralvavan.stitch.presentation.entity.StitchWidget;

/**
 * Subscription Stitch Widget interface
 */
public interface StitchWidgetSubscriptionInterface extends StitchWidgetContainerInterface {

    boolean hideSubscription();

    boolean isAutomatic();

    @Nullable
    StitchWidget getSubscribedWidget();

    @Nullable
    StitchWidget getNoSubscribedWidget();
}
