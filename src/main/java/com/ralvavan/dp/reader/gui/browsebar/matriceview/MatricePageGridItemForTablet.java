/*
 * Defines only a constructor that hands the context to MatricePageGridItem. Any tablet difference
 * in look belongs to that class or to the width the activity sets.
 */
package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.content.Context;

/**
 * The grid cell that {@link MatriceViewActivity} builds on tablets. It shows the same thumbnail,
 * badges and page numbers as {@link MatricePageGridItem}; its size follows
 * {@link MatriceViewActivity#WIDTH_GRID_ITEM}, which the activity sets to the tablet width before
 * any cell is built.
 */
public class MatricePageGridItemForTablet
        extends MatricePageGridItem
{
    public MatricePageGridItemForTablet(Context context)
    {
        super(context);
    }
}
