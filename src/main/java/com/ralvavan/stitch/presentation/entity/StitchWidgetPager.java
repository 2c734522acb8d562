/*
 * Maps a widget that adds no fields of its own to the WidgetPager table, so its state, equals and
 * hashCode all come from StitchWidget.
 */
package com.ralvavan.stitch.presentation.entity;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetPagerInterface;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = StitchWidgetPager.DB_TABLE_NAME)
public class StitchWidgetPager extends StitchWidget implements StitchWidgetPagerInterface {
    
    /**
     * The id to serialize this class.
     */
    private static final long serialVersionUID = -7372945518963682533L;
    /**
     * DB TABLE NAME
     */
    public static final String DB_TABLE_NAME = "WidgetPager";
}
