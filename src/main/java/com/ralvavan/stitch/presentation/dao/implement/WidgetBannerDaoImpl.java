/*
 * Binds the shared widget DAO to StitchWidgetBanner, so queryWidgets and deleteWidgets filter that
 * entity's table by its stitchId column.
 */
package com.ralvavan.stitch.presentation.dao.implement;

import com.ralvavan.stitch.presentation.dao.interfaces.WidgetBannerDaoInterface;
import com.ralvavan.stitch.presentation.entity.StitchWidgetBanner;
import com.j256.ormlite.support.ConnectionSource;

public class WidgetBannerDaoImpl extends WidgetDaoImpl<StitchWidgetBanner> implements WidgetBannerDaoInterface
{
    public WidgetBannerDaoImpl(ConnectionSource connectionSource)
    {
        super(connectionSource, StitchWidgetBanner.class);
    }
}
