/*
 * Binds the shared widget DAO to StitchWidgetNative, so queryWidgets and deleteWidgets filter that
 * entity's table by its stitchId column.
 */
package com.ralvavan.stitch.presentation.dao.implement;

import com.ralvavan.stitch.presentation.dao.interfaces.WidgetNativeViewDaoInterface;
import com.ralvavan.stitch.presentation.entity.StitchWidgetNative;
import com.j256.ormlite.support.ConnectionSource;

public class WidgetNativeViewDaoImpl extends WidgetDaoImpl<StitchWidgetNative> implements WidgetNativeViewDaoInterface
{
    public WidgetNativeViewDaoImpl(ConnectionSource connectionSource)
    {
        super(connectionSource, StitchWidgetNative.class);
    }
}
