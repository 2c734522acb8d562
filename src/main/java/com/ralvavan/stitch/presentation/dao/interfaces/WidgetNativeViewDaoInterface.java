/*
 * Typed widget DAO for StitchWidgetNative rows, adding nothing to WidgetDaoInterface.
 */
package com.ralvavan.stitch.presentation.dao.interfaces;

import com.ralvavan.stitch.presentation.entity.StitchWidgetNative;

public interface WidgetNativeViewDaoInterface extends WidgetDaoInterface<StitchWidgetNative> {
}
