/*
 * Typed widget DAO for StitchWidgetBanner rows, adding nothing to WidgetDaoInterface.
 */
package com.ralvavan.stitch.presentation.dao.interfaces;

import com.ralvavan.stitch.presentation.entity.StitchWidgetBanner;

public interface WidgetBannerDaoInterface extends WidgetDaoInterface<StitchWidgetBanner> {
}
