/*
 * Typed widget DAO for StitchWidgetSubscription rows, which adds nothing to WidgetDaoInterface.
 */
package com.ralvavan.stitch.presentation.dao.interfaces;

import com.ralvavan.stitch.presentation.entity.StitchWidgetSubscription;

public interface WidgetSubscriptionDaoInterface extends WidgetDaoInterface<StitchWidgetSubscription> {
}
