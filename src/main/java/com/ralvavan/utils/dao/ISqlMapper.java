/*
 * Lets a SQL repository read an object from a cursor row, build the column values used to save it,
 * and read its two identifiers.
 */
package com.ralvavan.utils.dao;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Maps objects to and from database rows.
 */
public interface ISqlMapper<T> {

    T convert(Cursor cursor);

    ContentValues createSaveValues(T entity);

    String getId(T entity);

    String getInternalId(T entity);

    T create();
}
