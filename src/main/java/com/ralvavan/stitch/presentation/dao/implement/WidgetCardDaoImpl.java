/*
 * Binds the shared widget DAO to StitchWidgetCard, so queryWidgets and deleteWidgets filter that
 * entity's table by stitchId.
 */
package com.ralvavan.stitch.presentation.dao.implement;

import com.ralvavan.stitch.presentation.dao.interfaces.WidgetCardDaoInterface;
import com.ralvavan.stitch.presentation.entity.StitchWidgetCard;
import com.j256.ormlite.support.ConnectionSource;

public class WidgetCardDaoImpl extends WidgetDaoImpl<StitchWidgetCard> implements WidgetCardDaoInterface
{
    public WidgetCardDaoImpl(ConnectionSource connectionSource)
    {
        super(connectionSource, StitchWidgetCard.class);
    }
}
