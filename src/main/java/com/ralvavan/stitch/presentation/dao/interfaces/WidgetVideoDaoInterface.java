/*
 * Typed widget DAO for StitchWidgetVideo rows, adding nothing to WidgetDaoInterface.
 */
package com.ralvavan.stitch.presentation.dao.interfaces;

import com.ralvavan.stitch.presentation.entity.StitchWidgetVideo;

public interface WidgetVideoDaoInterface extends WidgetDaoInterface<StitchWidgetVideo> {
}
