/*
 * Binds the shared widget DAO to StitchWidgetSubscription, so queryWidgets and deleteWidgets
 * filter that entity's table by its stitchId column.
 */
package com.ralvavan.stitch.presentation.dao.implement;

import com.ralvavan.stitch.presentation.dao.interfaces.WidgetSubscriptionDaoInterface;
import com.ralvavan.stitch.presentation.entity.StitchWidgetSubscription;
import com.j256.ormlite.support.ConnectionSource;

public class WidgetSubscriptionDaoImpl extends WidgetDaoImpl<StitchWidgetSubscription> implements WidgetSubscriptionDaoInterface
{
    public WidgetSubscriptionDaoImpl(ConnectionSource connectionSource)
    {
        super(connectionSource, StitchWidgetSubscription.class);
    }
}
