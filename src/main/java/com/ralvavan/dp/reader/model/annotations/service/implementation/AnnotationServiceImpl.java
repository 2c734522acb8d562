/*
 * Answers annotation queries by building SQL where-clauses over the annotations table, and every
 * clause includes deleted=0 so soft-deleted rows stay hidden. Most lookups go through the
 * annotation repository of AnnotationsEntities with an ObjectCriteria whose conditions are built
 * when the repository asks for them. The reference-id lists instead query the readable database of
 * AnnotationDataBridge directly and return distinct ref_id values. The short overloads pass null
 * for what they omit, and a null or empty user, reference or type filter adds no condition.
 * Deleting marks rows as deleted and records the change time in the reference caches.
 */
package com.ralvavan.dp.reader.model.annotations.service.implementation;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsEntities;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.ReferenceCaches;
import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;
import com.ralvavan.dp.reader.model.annotations.data.SqlAnnotationMapper;
import com.ralvavan.dp.reader.model.annotations.service.interfaces.AnnotationServiceInterface;
import com.ralvavan.dp.reader.model.annotations.service.interfaces.AnnotationServiceRequestListener;
import com.ralvavan.utils.dao.ObjectCriteria;

import java.util.ArrayList;
import java.util.List;

public class AnnotationServiceImpl implements AnnotationServiceInterface {

	private AnnotationsEntities _annotationEntities;
	private AnnotationDataBridge _annotationDataBridge;
	private final Context _context;

	/**
	 * Delegates with null entities, then builds AnnotationsEntities from the bridge the delegate
	 * just fetched; this must come after the delegation because the bridge is set only there.
	 */
	public AnnotationServiceImpl(Context context) {
		this(context, null);
		_annotationEntities = new AnnotationsEntities(_annotationDataBridge);
	}

	public AnnotationServiceImpl(Context context, AnnotationsEntities annotationEntities) {
		// The bridge comes from AnnotationDataBridge.getInstance. The one-argument constructor
		// uses it to build its entities, and getAnnotatedZaveIdList uses it for direct queries.
		_annotationDataBridge = AnnotationDataBridge.getInstance(context);
		_annotationEntities = annotationEntities;
		_context = context;
	}

	/**
	 * Walks the cursor from its first row, collects each row's ref_id string and then closes the
	 * cursor. columnName must be non-empty to proceed, but the values always come from ref_id.
	 * Returns null for a null cursor or an empty name, and an empty list for a cursor with no
	 * rows.
	 */
	static @Nullable List<String> getColumnValuesList(@Nullable Cursor cursor, @Nullable String columnName) {
		if (cursor != null && !TextUtils.isEmpty(columnName)) {
			List<String> resultList = new ArrayList<String>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				resultList.add(cursor.getString(cursor.getColumnIndex("ref_id")));
				cursor.moveToNext();
			}
			cursor.close();
			return resultList;
		}

		return null;
	}

	/**
	 * Builds an OR group over selection_mode to append after an existing clause. For BOOKMARK and
	 * NOTE it yields " AND ( selection_mode=b OR selection_mode=n )", with b and n their getValue
	 * results. For null or an empty array it yields the empty string, so the caller's clause stays
	 * unchanged.
	 */
	static @NonNull String buildAnnotationTypeSQLConditions(AnnotationTypeEnum[] annotationTypes) {
		String typeSQLConditions = "";
		if (annotationTypes != null && annotationTypes.length > 0) {
			typeSQLConditions += " AND ( ";
			for (AnnotationTypeEnum annotationTypeEnum : annotationTypes) {
				typeSQLConditions += "selection_mode=" + annotationTypeEnum.getValue();
				if (annotationTypeEnum != annotationTypes[annotationTypes.length-1]) {
					typeSQLConditions += " OR ";
				}
			}
			typeSQLConditions += " )";
		}
		return typeSQLConditions;
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSqlValue(String value) {
		// For example O'Brien becomes O''Brien, and null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	// =========================================================================================
	// Overrides
	// =========================================================================================

	@Override
	public List<IAnnotation> getAnnotationList() {
		// A null user id, here and in the other overloads, means no user filter.
		return getAnnotationList(null);
	}

	@Override
	public List<IAnnotation> getAnnotationList(@Nullable String userID) {
		return getAnnotationList(userID, null);
	}

	@Override
	public List<IAnnotation> getAnnotationList(@Nullable String userID, @Nullable String zaveId) {
		return getAnnotationList(userID, zaveId, null);
	}

	@Override
	public void deleteAnnotationList(@NonNull final List<IAnnotation> annotationIdList) {
		if (annotationIdList.isEmpty()) {
			return;
		}

		List<IAnnotation> annotationList = _annotationEntities.getAnnotationRepository().find(new ObjectCriteria() {
			@Override
			public String getStringConditions() {
				String conditionList = "";
				SqlAnnotationMapper mapper = new SqlAnnotationMapper();
				for (IAnnotation annotation : annotationIdList) {
					// Each entry is matched by its composite key id#issueId#userId, which gives
					// clauses such as internalId='a1#i7#u2' joined by OR.
					String internalID = mapper.getInternalId(annotation);
					if (!TextUtils.isEmpty(conditionList)) {
						conditionList += " OR ";
					}
					conditionList += "internalId='" + escapeSqlValue(internalID) + "'";
				}
				// An empty input list returns before the query, so the group is never empty.
				return "deleted=0 " + " AND (" + conditionList + ");";
			}
		});

		if (annotationList != null) {
			for (IAnnotation annotation : annotationList) {
				// Soft delete: the row stays in the table with deleted set and a fresh
				// modification date, which the repository save writes back.
				annotation.setModificationDate(System.currentTimeMillis());
				annotation.isDeleted(true);
				_annotationEntities.getAnnotationRepository().save(annotation);

				// A reference cache entry for this app package, user and reference records the
				// same modification date, so the last change to each reference is tracked.
				ReferenceCaches zaveCache = new ReferenceCaches();
				zaveCache.setAppId(_context.getApplicationContext().getPackageName());
				zaveCache.setUserId(annotation.getUserId());
				zaveCache.setRefId(annotation.getIssueId());
				zaveCache.setModificationDate(annotation.getModificationDate());
				_annotationEntities.getReferenceCachesRepository().save(zaveCache);
			}
		}
	}

	@Override
	public List<IAnnotation> getBookmarkList() {
		return getBookmarkList(null);
	}

	@Override
	public List<IAnnotation> getBookmarkList(@Nullable String userID) {
		return getBookmarkList(userID, null);
	}

	@Override
	public List<IAnnotation> getBookmarkList(@Nullable String userID, @Nullable String zaveId) {
		return getAnnotationList(userID, zaveId, new AnnotationTypeEnum[]{AnnotationTypeEnum.BOOKMARK});
	}

	@Override
	public List<IAnnotation> getNoteList() {
		return getNoteList(null);
	}

	@Override
	public List<IAnnotation> getNoteList(@Nullable String userID) {
		return getNoteList(userID, null);
	}

	@Override
	public List<IAnnotation> getNoteList(@Nullable String userID, @Nullable String zaveId) {
		return getAnnotationList(userID, zaveId, new AnnotationTypeEnum[]{AnnotationTypeEnum.NOTE});
	}


	@Override
	public List<IAnnotation> getAnnotationList(@Nullable final String userID, @Nullable final String zaveId, @Nullable final AnnotationTypeEnum[] annotationTypes) {

		// For user u1, reference z9 and types {NOTE}, the clause reads deleted=0 AND user_id= 'u1'
		// AND ref_id = 'z9' AND ( selection_mode=n ), with n the value of NOTE; the user and
		// reference are escaped before quoting.
		List<IAnnotation> annotationList = _annotationEntities.getAnnotationRepository().find(new ObjectCriteria() {
			@Override
			public String getStringConditions() {
				String conditions = "deleted=0 ";
				if (!TextUtils.isEmpty(userID)) {
					conditions = "deleted=0 AND user_id= '" + escapeSqlValue(userID) + "' ";
				}

				if (!TextUtils.isEmpty(zaveId)) {
					conditions += " AND ref_id = '" + escapeSqlValue(zaveId) + "' ";
				}

				conditions += AnnotationServiceImpl.buildAnnotationTypeSQLConditions(annotationTypes);
				return conditions;
			}
		});
		return annotationList;

	}

	@Override
	public List<String> getAnnotatedZaveIdList() {
		return getAnnotatedZaveIdList(null);
	}

	@Override
	public List<String> getAnnotatedZaveIdList(@Nullable String userID) {
		return getAnnotatedZaveIdList(userID, null);
	}

	@Override
	public List<String> getBookmarkedZaveIdList() {
		return getBookmarkedZaveIdList(null);
	}

	@Override
	public List<String> getBookmarkedZaveIdList(@Nullable String userID) {
		return getAnnotatedZaveIdList(userID, new AnnotationTypeEnum[]{AnnotationTypeEnum.BOOKMARK});
	}

	@Override
	public List<String> getNoteZaveIdList() {
		return getNoteZaveIdList(null);
	}

	@Override
	public List<String> getNoteZaveIdList(@Nullable String userID) {
		return getAnnotatedZaveIdList(userID, new AnnotationTypeEnum[]{AnnotationTypeEnum.NOTE});
	}


	@Override
	public List<String> getAnnotatedZaveIdList(@Nullable String userID, @Nullable AnnotationTypeEnum[] annotationTypes) {

		final String[] tablesColumnsToRetrieve = {"ref_id"};

		String checkedWhereClause = "";
		if (!TextUtils.isEmpty(userID)) {
			checkedWhereClause = "deleted=0 AND user_id= '" + escapeSqlValue(userID) + "' ";
		} else {
			checkedWhereClause = "deleted=0";
		}

		checkedWhereClause += AnnotationServiceImpl.buildAnnotationTypeSQLConditions(annotationTypes);

		// The first argument requests distinct rows, so each ref_id appears once however many
		// annotations it has; the cursor is closed inside getColumnValuesList.
		Cursor resultCursor = _annotationDataBridge.getReadableDatabase().query(true, "annotations",
																				tablesColumnsToRetrieve,
																				checkedWhereClause, null, null, null,
																				null, null);

		return getColumnValuesList(resultCursor, "ref_id");
	}

	@Override
	public void retrieveNotesWithTerm(@NonNull final String searchTerm, @NonNull AnnotationServiceRequestListener listener) {
		// The listener is called synchronously on the caller's thread with the list, which
		// retrieveAnnotations never returns as null.
		listener.onRequestAnnotationGot(retrieveAnnotations(searchTerm, AnnotationTypeEnum.NOTE));
	}

	@Override
	public void retrieveBookmarksWithTerm(@NonNull final String searchTerm, @NonNull AnnotationServiceRequestListener listener) {
		listener.onRequestAnnotationGot(retrieveAnnotations(searchTerm, AnnotationTypeEnum.BOOKMARK));
	}

	@Override
	public void retrieveHighlightsWithTerm(@NonNull final String searchTerm, @NonNull AnnotationServiceRequestListener listener) {
		listener.onRequestAnnotationGot(retrieveAnnotations(searchTerm, AnnotationTypeEnum.HIGHLIGHT));
	}

    /**
     * Retrieve the non-deleted annotations of a type that match a search term.
     * @param searchTerm string searched in the title and note of notes, or in the text of highlights; ignored for bookmarks. Match all if empty.
     * @param annotationType NOTE, HIGHLIGHT or BOOKMARK; any other value matches all non-deleted annotations.
     * @return The list of annotation matching the condition parameters, never null
     */
    public List<IAnnotation> retrieveAnnotations(final String searchTerm, final AnnotationTypeEnum annotationType) {
        List<IAnnotation> result = _annotationEntities.getAnnotationRepository().find(new ObjectCriteria() {

            @Override
            public String getStringConditions() {

                final String escapedTerm = escapeSqlValue(searchTerm);
                // Notes and highlights are told apart by color: notes have color 0 and match on
                // title or note, while highlights have any other color and match on text. Ids
                // starting with BOOKMARK are left out of both.
                final String selectNoteTerms = "deleted=0 AND id NOT LIKE 'BOOKMARK%' AND color=0 AND (title LIKE '%" + escapedTerm + "%' OR note LIKE '%" + escapedTerm + "%')";
                final String selectHighlightTerms = "deleted=0 AND id NOT LIKE 'BOOKMARK%' AND color<>0 AND text LIKE '%" + escapedTerm + "%'";

                if (annotationType == AnnotationTypeEnum.NOTE) {
                    return selectNoteTerms;
                } else if (annotationType == AnnotationTypeEnum.HIGHLIGHT) {
                    return selectHighlightTerms;
                } else if (annotationType == AnnotationTypeEnum.BOOKMARK) {
                    // Bookmarks are found by their id prefix alone, without the search term.
                    return "deleted=0 AND id LIKE 'BOOKMARK%'";
                }
                return "deleted=0";
            }
        });
        // A null repository result becomes an empty list.
        return result != null ? result : new ArrayList<IAnnotation>();
    }
}
