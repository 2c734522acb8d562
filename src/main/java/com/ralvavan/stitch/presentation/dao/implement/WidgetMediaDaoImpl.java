/*
 * Binds the shared widget DAO to StitchWidgetMediaBanner, so queryWidgets and deleteWidgets filter
 * that entity's table by stitchId.
 */
package com.ralvavan.stitch.presentation.dao.implement;

import com.ralvavan.stitch.presentation.dao.interfaces.WidgetMediaDaoInterface;
import com.ralvavan.stitch.presentation.entity.StitchWidgetMediaBanner;
import com.j256.ormlite.support.ConnectionSource;

public class WidgetMediaDaoImpl extends WidgetDaoImpl<StitchWidgetMediaBanner> implements WidgetMediaDaoInterface
{
    public WidgetMediaDaoImpl(ConnectionSource connectionSource)
    {
        super(connectionSource, StitchWidgetMediaBanner.class);
    }
}
