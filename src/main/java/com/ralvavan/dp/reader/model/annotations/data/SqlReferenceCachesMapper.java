/*
 * Maps reference cache records, one per app, user and reference, to ContentValues and back. The id
 * column holds appId#userId, which every reference of that app and user shares, while internalId
 * appends the reference id to tell them apart. convert rebuilds the app, user and reference ids
 * and the modification date from the row, and getId and getInternalId recompute the keys from
 * those fields.
 */
package com.ralvavan.dp.reader.model.annotations.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;
import com.ralvavan.dp.reader.model.annotations.ReferenceCaches;
import com.ralvavan.utils.dao.ISqlMapper;

public class SqlReferenceCachesMapper implements ISqlMapper<IReferenceCaches> {

	// =========================================================================================
	// Public Methods
	// =========================================================================================

	@Override
	public ContentValues createSaveValues(IReferenceCaches entity) {
		ContentValues values = new ContentValues();

		values.put("id", getId(entity));
		values.put("internalId", getInternalId(entity));
		values.put("app_id", entity.getAppId());
		values.put("user_id", entity.getUserId());
		values.put("ref_id", entity.getRefId());
		values.put("modification_date", entity.getModificationDate());

		return values;
	}

	@Override
	public String getId(IReferenceCaches entity) {
		return entity.getAppId() + "#" + entity.getUserId();
	}

	@Override
	public IReferenceCaches convert(Cursor cursorEvent) {
		IReferenceCaches caches = create();
		caches.setAppId(cursorEvent.getString(cursorEvent.getColumnIndex("app_id")));
		caches.setUserId(cursorEvent.getString(cursorEvent.getColumnIndex("user_id")));
		caches.setRefId(cursorEvent.getString(cursorEvent.getColumnIndex("ref_id")));
		caches.setModificationDate(cursorEvent.getLong(cursorEvent.getColumnIndex("modification_date")));
		return caches;
	}

	@Override
	public IReferenceCaches create() {
		return new ReferenceCaches();
	}

	@Override
	public String getInternalId(IReferenceCaches entity) {
		// For app "p", user "u" and reference "r" this yields "p#u#r", while getId gives "p#u" for
		// every reference of that pair.
		return this.getId(entity) + "#" + entity.getRefId();
	}

}
