/*
 * Binds the shared widget DAO to StitchWidgetList, so queryWidgets and deleteWidgets filter that
 * entity's table by stitchId.
 */
package com.ralvavan.stitch.presentation.dao.implement;

import com.ralvavan.stitch.presentation.dao.interfaces.WidgetListDaoInterface;
import com.ralvavan.stitch.presentation.entity.StitchWidgetList;
import com.j256.ormlite.support.ConnectionSource;

public class WidgetListDaoImpl extends WidgetDaoImpl<StitchWidgetList> implements WidgetListDaoInterface
{
    public WidgetListDaoImpl(ConnectionSource connectionSource)
    {
        super(connectionSource, StitchWidgetList.class);
    }
}
