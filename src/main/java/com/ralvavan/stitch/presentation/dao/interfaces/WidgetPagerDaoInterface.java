/*
 * Typed widget DAO for StitchWidgetPager rows, adding nothing to WidgetDaoInterface.
 */
package com.ralvavan.stitch.presentation.dao.interfaces;

import com.ralvavan.stitch.presentation.entity.StitchWidgetPager;

public interface WidgetPagerDaoInterface extends WidgetDaoInterface<StitchWidgetPager> {
}
