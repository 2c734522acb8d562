/*
 * Maps application cache records to ContentValues and back, keyed by appId#userId. Only the id and
 * the synchronization date are written, and convert restores only the synchronization date, so the
 * app and user ids are not read back from the row.
 */
package com.ralvavan.dp.reader.model.annotations.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralvavan.dp.reader.model.annotations.data.ApplicationCaches;
import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.utils.dao.ISqlMapper;

public class SqlApplicationCachesMapper implements ISqlMapper<IApplicationCaches> {

	@Override
	public ContentValues createSaveValues(IApplicationCaches entity) {
		ContentValues values = new ContentValues();

		values.put("id", getId(entity));
		values.put("synchronization_date", entity.getSynchronizationDate());

		return values;
	}

	@Override
	public String getId(IApplicationCaches entity) {
		// The internal id equals this key; app "p" and user "u" give "p#u".
		return entity.getAppId() + "#" + entity.getUserId();
	}

	@Override
	public String getInternalId(IApplicationCaches entity) {
		return getId(entity);
	}

	@Override
	public IApplicationCaches convert(Cursor cursorEvent) {
		IApplicationCaches storedIds = new ApplicationCaches() {};
		storedIds.setSynchronizationDate(cursorEvent.getLong(cursorEvent.getColumnIndex("synchronization_date")));
		return storedIds;
	}

	@Override
	public IApplicationCaches create() {
		return new ApplicationCaches();
	}

}
