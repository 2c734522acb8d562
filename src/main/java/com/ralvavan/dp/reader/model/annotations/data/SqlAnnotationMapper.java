/*
 * Maps annotations to and from rows of a SQLite table: convert reads one cursor row into a new
 * Annotation, and createSaveValues flattens an IAnnotation into ContentValues under the same
 * column names. getId gives an annotation a random UUID the first time it has none and writes it
 * back to the entity, so saving can change the entity. getInternalId builds the composite key
 * id#issueId#userId on top of that id. The selection is stored as four float coordinates, and the
 * type is stored as its integer value in selection_mode.
 */
package com.ralvavan.dp.reader.model.annotations.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.PointF;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.annotations.Annotation;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.dao.ISqlMapper;

import java.util.UUID;

public class SqlAnnotationMapper implements ISqlMapper<IAnnotation> {

	@Override
	public IAnnotation convert(Cursor cursorEvent) {

		// Column indexes are looked up by name, so the cursor must include these columns; the
		// coordinates are read as doubles and narrowed to float for PointF.
		final int start_xIndex = cursorEvent.getColumnIndex("start_x");
		final int start_yIndex = cursorEvent.getColumnIndex("start_y");
		final int end_xIndex = cursorEvent.getColumnIndex("end_x");
		final int end_yIndex = cursorEvent.getColumnIndex("end_y");

		final double start_x = cursorEvent.getDouble(start_xIndex);
		final double start_y = cursorEvent.getDouble(start_yIndex);
		final double end_x = cursorEvent.getDouble(end_xIndex);
		final double end_y = cursorEvent.getDouble(end_yIndex);

		// Need to give an instance of Point, so create the points to give
		final PointF start = new PointF((float) start_x, (float) start_y);
		final PointF end = new PointF((float) end_x, (float) end_y);

		// A fresh Annotation from create() is filled field by field; the selection is always a
		// two-point array, start then end, and only the integer 1 in the deleted column counts as
		// deleted.
		final IAnnotation annotation = create();
		annotation.setType(AnnotationTypeEnum.fromInt(cursorEvent.getInt(cursorEvent.getColumnIndex("selection_mode"))));
		annotation.setSelectionPoints(new PointF[] {start, end});
		annotation.setColor(cursorEvent.getInt(cursorEvent.getColumnIndex("color")));
		annotation.setId(cursorEvent.getString(cursorEvent.getColumnIndex("id")));
		annotation.setModificationDate(cursorEvent.getLong(cursorEvent.getColumnIndex("modification_date")));
		annotation.setCreationDate(cursorEvent.getLong(cursorEvent.getColumnIndex("creation_date")));
		annotation.setUserId(cursorEvent.getString(cursorEvent.getColumnIndex("user_id")));
		annotation.setIssueId(cursorEvent.getString(cursorEvent.getColumnIndex("ref_id")));
		annotation.isDeleted(cursorEvent.getInt(cursorEvent.getColumnIndex("deleted")) == 1);
		annotation.setPath(cursorEvent.getString(cursorEvent.getColumnIndex("path")));
		annotation.setLocationType(cursorEvent.getString(cursorEvent.getColumnIndex("location_type")));
		annotation.setLocationId(cursorEvent.getString(cursorEvent.getColumnIndex("location_id")));
		annotation.setReaderId(cursorEvent.getString(cursorEvent.getColumnIndex("readerId")));
		annotation.setText(cursorEvent.getString(cursorEvent.getColumnIndex("text")));
		annotation.setMetadata(cursorEvent.getString(cursorEvent.getColumnIndex("metadata")));
		annotation.setText(cursorEvent.getString(cursorEvent.getColumnIndex("text")));
		annotation.setNote(cursorEvent.getString(cursorEvent.getColumnIndex("note")));
		annotation.setTitle(cursorEvent.getString(cursorEvent.getColumnIndex("title")));

		return annotation;

	}

	@Override
	public ContentValues createSaveValues(IAnnotation entity) {
		ContentValues values = new ContentValues();

		// The four coordinate columns take the points only for exactly two points; with null or any
		// other count those columns are written as 0.
		PointF[] selectionPoints = entity.getSelectionPoints();

		// getId runs before getInternalId, so a newly generated UUID is already on the entity when
		// the composite key is built, and both columns share the same id.
		values.put("id", getId(entity));
		values.put("internalId", getInternalId(entity));
		values.put("user_id", entity.getUserId());
		values.put("ref_id", entity.getIssueId());

		if (selectionPoints != null && selectionPoints.length == 2) {
			values.put("start_x", selectionPoints[0].x);
			values.put("start_y", selectionPoints[0].y);
			values.put("end_x", selectionPoints[1].x);
			values.put("end_y", selectionPoints[1].y);
		} else {
			values.put("start_x", 0f);
			values.put("start_y", 0f);
			values.put("end_x", 0f);
			values.put("end_y", 0f);
		}

		values.put("creation_date", entity.getCreationDate());
		values.put("modification_date", entity.getModificationDate());
		values.put("deleted", entity.isDeleted());
		values.put("path", entity.getPath());
		values.put("location_type", entity.getLocationType());
		values.put("location_id", entity.getLocationId());
		values.put("readerId", entity.getReaderId());
		values.put("title", entity.getTitle());
		values.put("note", entity.getNote());
		values.put("color", entity.getColor());
		values.put("metadata", entity.getMetadata());

		// The type is stored by its integer value, which convert turns back into the enum with
		// AnnotationTypeEnum.fromInt.
		values.put("selection_mode", entity.getType().getValue());

		values.put("text", entity.getText());
		values.put("text", entity.getText());

		return values;
	}

	@Override
	public String getId(IAnnotation entity) {
		String id = entity.getId();
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			entity.setId(id);
		}
		return id;
	}

	@Override
	public String getInternalId(IAnnotation entity) {
		// Joins id, issue id and user id with '#'; for id "a1", issue "i7" and user "u2" the key
		// is "a1#i7#u2", and a null issue or user id appears as the text null.
		return this.getId(entity) + "#" + entity.getIssueId() + "#" + entity.getUserId();
	}

	@Override
	public IAnnotation create() {
		return new Annotation();
	}

}
