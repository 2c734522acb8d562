/*
 * Binds the shared widget DAO to StitchWidgetVideo, so queryWidgets and deleteWidgets filter that
 * entity's table by stitchId.
 */
package com.ralvavan.stitch.presentation.dao.implement;

import com.ralvavan.stitch.presentation.dao.interfaces.WidgetVideoDaoInterface;
import com.ralvavan.stitch.presentation.entity.StitchWidgetVideo;
import com.j256.ormlite.support.ConnectionSource;

public class WidgetVideoDaoImpl extends WidgetDaoImpl<StitchWidgetVideo> implements WidgetVideoDaoInterface
{
    public WidgetVideoDaoImpl(ConnectionSource connectionSource)
    {
        super(connectionSource, StitchWidgetVideo.class);
    }
}
