/*
 * Typed widget DAO for StitchWidgetMediaBanner rows, adding nothing to WidgetDaoInterface.
 */
package com.ralvavan.stitch.presentation.dao.interfaces;

import com.ralvavan.stitch.presentation.entity.StitchWidgetMediaBanner;

public interface WidgetMediaDaoInterface extends WidgetDaoInterface<StitchWidgetMediaBanner> {
}
