/*
 * Typed widget DAO for StitchWidgetList rows, adding nothing to WidgetDaoInterface.
 */
package com.ralvavan.stitch.presentation.dao.interfaces;

import com.ralvavan.stitch.presentation.entity.StitchWidgetList;

public interface WidgetListDaoInterface extends WidgetDaoInterface<StitchWidgetList> {
}
