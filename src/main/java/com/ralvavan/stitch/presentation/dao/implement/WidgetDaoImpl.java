/*
 * Adds stitchId-scoped fetch and delete on top of the base DAO for any StitchWidget subtype. Each
 * concrete widget DAO only passes its entity class to the constructor.
 */
package com.ralvavan.stitch.presentation.dao.implement;

import com.ralvavan.stitch.presentation.dao.interfaces.WidgetDaoInterface;
import com.ralvavan.stitch.presentation.entity.StitchWidget;
import com.j256.ormlite.support.ConnectionSource;

import java.util.List;

public abstract class WidgetDaoImpl<T extends StitchWidget> extends DaoBaseImpl<T, String> implements WidgetDaoInterface<T>
{
    protected WidgetDaoImpl(ConnectionSource connectionSource, Class<T> entityClass)
    {
        super(connectionSource, entityClass);
    }

    @Override
    public List<T> queryWidgets(String stitchId)
    {
        // Equality match on the stitchId column; an empty list comes back when nothing matches or
        // the query fails.
        return super.queryEqual("stitchId", stitchId);
    }

    @Override
    public int deleteWidgets(String stitchId)
    {
        // Goes through the base delete, which matches stitchId by equality.
        return super.delete("stitchId", stitchId);
    }

}
