/*
 * Maps IApplicationCaches to and from local SQL rows with an "id" column holding appId#userId and
 * a "synchronization_date" column. Rows are read back into the same ApplicationCaches class the
 * DynamoDB repository uses. getInternalId returns the same composite key as getId.
 */
package com.ralvavan.dp.annotations.dynamodb;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.utils.dao.ISqlMapper;

public class SqlDynamoApplicationCachesMapper implements ISqlMapper<IApplicationCaches> {

    @Override
    public ContentValues createSaveValues(IApplicationCaches objectForMapping) {
        final ContentValues cv = new ContentValues();

        cv.put("id", getId(objectForMapping));
        cv.put("synchronization_date", objectForMapping.getSynchronizationDate());
        return cv;
    }

    @Override
    public String getId(IApplicationCaches objectForMapping) {
        return objectForMapping.getAppId() + "#" + objectForMapping.getUserId();
    }

    @Override
    public IApplicationCaches convert(Cursor cursor) {
        IApplicationCaches applicationCaches = new DynamoApplicationCachesRepository.ApplicationCaches();

        // An id that does not split into exactly two parts, e.g. "a1", leaves the app and user ids
        // null, while the date is still read.
        String[] idArray = cursor.getString(cursor.getColumnIndex("id")).split("#");

        if (idArray.length == 2) {
            applicationCaches.setAppId(idArray[0]);
            applicationCaches.setUserId(idArray[1]);
        }

        applicationCaches.setSynchronizationDate(cursor.getLong(cursor.getColumnIndex("synchronization_date")));

        return applicationCaches;
    }

    @Override
    public IApplicationCaches create() {
        return new DynamoApplicationCachesRepository.ApplicationCaches();
    }

    @Override
    public String getInternalId(IApplicationCaches entity) {
        return getId(entity);
    }
}
