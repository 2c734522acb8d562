/*
 * Typed widget DAO for StitchWidgetCard rows, adding nothing to WidgetDaoInterface.
 */
package com.ralvavan.stitch.presentation.dao.interfaces;

import com.ralvavan.stitch.presentation.entity.StitchWidgetCard;

public interface WidgetCardDaoInterface extends WidgetDaoInterface<StitchWidgetCard> {
}
