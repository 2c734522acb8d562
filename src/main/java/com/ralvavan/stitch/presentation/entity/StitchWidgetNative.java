/*
 * Maps a widget that adds no fields of its own to the WidgetNative table; its state, equals and
 * hashCode are all inherited from StitchWidget.
 */
package com.ralvavan.stitch.presentation.entity;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetNativeInterface;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = StitchWidgetNative.DB_TABLE_NAME)
public class StitchWidgetNative extends StitchWidget implements StitchWidgetNativeInterface {
    
    /**
     * Serial Id to serialize this class.
     */
    private static final long serialVersionUID = 8958766305829084230L;

    /**
     * DB TABLE NAME
     */
    public static final String DB_TABLE_NAME = "WidgetNative";
}
