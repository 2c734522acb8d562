/*
 * Binds the shared widget DAO to StitchWidgetGrid, so queryWidgets and deleteWidgets filter that
 * entity's table by stitchId.
 */
package com.ralvavan.stitch.presentation.dao.implement;

import com.ralvavan.stitch.presentation.dao.interfaces.WidgetGridDaoInterface;
import com.ralvavan.stitch.presentation.entity.StitchWidgetGrid;
import com.j256.ormlite.support.ConnectionSource;

public class WidgetGridDaoImpl extends WidgetDaoImpl<StitchWidgetGrid> implements WidgetGridDaoInterface
{
    public WidgetGridDaoImpl(ConnectionSource connectionSource)
    {
        super(connectionSource, StitchWidgetGrid.class);
    }
}
