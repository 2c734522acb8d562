/*
 * Typed widget DAO for StitchWidgetGrid rows, adding nothing to WidgetDaoInterface.
 */
package com.ralvavan.stitch.presentation.dao.interfaces;

import com.ralvavan.stitch.presentation.entity.StitchWidgetGrid;

public interface WidgetGridDaoInterface extends WidgetDaoInterface<StitchWidgetGrid> {
}
