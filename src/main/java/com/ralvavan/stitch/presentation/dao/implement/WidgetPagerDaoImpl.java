/*
 * Binds the shared widget DAO to StitchWidgetPager, so queryWidgets and deleteWidgets filter that
 * entity's table by stitchId.
 */
package com.ralvavan.stitch.presentation.dao.implement;

import com.ralvavan.stitch.presentation.dao.interfaces.WidgetPagerDaoInterface;
import com.ralvavan.stitch.presentation.entity.StitchWidgetPager;
import com.j256.ormlite.support.ConnectionSource;

public class WidgetPagerDaoImpl extends WidgetDaoImpl<StitchWidgetPager> implements WidgetPagerDaoInterface
{
    public WidgetPagerDaoImpl(ConnectionSource connectionSource)
    {
        super(connectionSource, StitchWidgetPager.class);
    }
}
