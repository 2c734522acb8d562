/*
 * Generic SQLite repository over AnnotationDataBridge, plus the table descriptions for
 * annotations, reference caches and application caches. Each concrete repository pairs a table
 * description with an ISqlMapper. The description supplies the table and column names, while the
 * mapper turns cursor rows into objects, turns objects into ContentValues and gives each object's
 * internal id. Reads select every described column and map each row, saves are inserts that
 * replace a conflicting row, and deletes match on the primary key column.
 */
package com.ralvavan.dp.reader.model.annotations.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;
import com.ralvavan.utils.dao.IRepository;
import com.ralvavan.utils.dao.ISqlMapper;
import com.ralvavan.utils.dao.ObjectCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Repository<A> implements IRepository<A> {

    /**
     * Converts between rows and objects, and must read the same column names the description
     * declares, since find requests exactly those.
     */
    public ISqlMapper<A> _mapper;

    /**
     * Table used by every query and write of this repository, fixed at construction.
     */
    private AnnotationDataBridge.TableDescription description;

    private AnnotationDataBridge _database;

    /**
     * Fixes the annotations table description, so callers only supply the database and the mapper.
     */
    public static class AnnotationRepository extends Repository<IAnnotation> {

        public AnnotationRepository(AnnotationDataBridge database, ISqlMapper<IAnnotation> mapper) {
            super(database, mapper, new AnnotationTableDescription());
        }
    }

    public static class ReferenceCachesRepository extends Repository<IReferenceCaches> {

        public ReferenceCachesRepository(AnnotationDataBridge database, ISqlMapper<IReferenceCaches> mapper) {
            super(database, mapper, new ReferenceCachesTableDescription());
        }
    }

    public static class ApplicationCachesRepository extends Repository<IApplicationCaches> {

        public ApplicationCachesRepository(AnnotationDataBridge database, ISqlMapper<IApplicationCaches> mapper) {
            super(database, mapper, new ApplicationCachesTableDescription());
        }
    }

    /**
     * The internalId column is the primary key, while findOneById looks rows up by the separate id
     * column.
     */
    public static class ReferenceCachesTableDescription implements AnnotationDataBridge.TableDescription {

        public static final String COLUMN_INTERNAL_ID = "internalId";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_APP_ID = "app_id";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_REF_ID = "ref_id";
        public static final String COLUMN_MODIF_DATE = "modification_date";

        private Map<String, String> columns = new HashMap<String, String>();

        public ReferenceCachesTableDescription() {
            super();
            columns.put(getPrimaryKeyColumnName(), "text primary key");
            columns.put(getIdColumnName(), "text");
            columns.put(ReferenceCachesTableDescription.COLUMN_APP_ID, "text");
            columns.put(ReferenceCachesTableDescription.COLUMN_USER_ID, "text");
            columns.put(ReferenceCachesTableDescription.COLUMN_REF_ID, "text");
            // The declared type "number" gives the column numeric affinity in SQLite, so the
            // greater-than date filters compare numbers.
            columns.put(ReferenceCachesTableDescription.COLUMN_MODIF_DATE, "number");
        }

        @Override
        public String getPrimaryKeyColumnName() {
            return COLUMN_INTERNAL_ID;
        }

        @Override
        public Map<String, String> getColumns() {
            return columns;
        }

        @Override
        public String getTableName() {
            return "referencecaches";
        }

        @Override
        public String getIdColumnName() {
            return COLUMN_ID;
        }

        @Override
        public String getCreateStatement() {
            return AnnotationDataBridge.renderCreateTableStatement(this);
        }
    }

    /**
     * Only the id and the synchronization date are columns; id is both the primary key and the
     * lookup column, so findOneById matches at most one row.
     */
    public static class ApplicationCachesTableDescription implements AnnotationDataBridge.TableDescription {

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_SYNC_DATE = "synchronization_date";

        private Map<String, String> columns = new HashMap<String, String>();

        public ApplicationCachesTableDescription() {
            super();
            columns.put(getPrimaryKeyColumnName(), "text primary key");
            columns.put(ApplicationCachesTableDescription.COLUMN_SYNC_DATE, "number");
        }

        @Override
        public String getPrimaryKeyColumnName() {
            return COLUMN_ID;
        }

        @Override
        public Map<String, String> getColumns() {
            return columns;
        }

        @Override
        public String getTableName() {
            return "applicationcaches";
        }

        @Override
        public String getIdColumnName() {
            return getPrimaryKeyColumnName();
        }

        @Override
        public String getCreateStatement() {
            return AnnotationDataBridge.renderCreateTableStatement(this);
        }
    }

    public static class AnnotationTableDescription implements AnnotationDataBridge.TableDescription {

        public static final String TABLE_NAME = "annotations";

        public static final String COLUMN_INTERNAL_ID = "internalId";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_START_X = "start_x";
        public static final String COLUMN_START_Y = "start_y";
        public static final String COLUMN_END_X = "end_x";
        public static final String COLUMN_END_Y = "end_y";
        public static final String COLUMN_EXCERPT = "excerpt";
        public static final String COLUMN_PDF_PATH = "pdf_path";
        public static final String COLUMN_COLOR = "color";
        public static final String COLUMN_CREATION_DATE = "creation_date";
        public static final String COLUMN_MODIF_DATE = "modification_date";
        public static final String COLUMN_NOTE = "note";
        public static final String COLUMN_SELECTION_MODE = "selection_mode";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_REF_ID = "ref_id";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_DELETED = "deleted";
        public static final String COLUMN_PATH = "path";
        public static final String COLUMN_LOCATION_ID = "location_id";
        public static final String COLUMN_LOCATION_TYPE = "location_type";
        public static final String COLUMN_READER_ID = "readerId";
        public static final String COLUMN_TEXT = "text";
        public static final String COLUMN_METADATA = "metadata";

        
        private Map<String, String> columns = new HashMap<String, String>();

        public AnnotationTableDescription() {
            super();
            // With internalId as the primary key, saving values with an existing internalId
            // replaces that row.
            columns.put(getPrimaryKeyColumnName(), "text primary key");
            columns.put(getIdColumnName(), "text");
            // The four coordinates are declared not null with no default, so saving values that
            // lack one makes the insert fail and save return false.
            columns.put(AnnotationTableDescription.COLUMN_START_X, "real not null");
            columns.put(AnnotationTableDescription.COLUMN_START_Y, "real not null");
            columns.put(AnnotationTableDescription.COLUMN_END_X, "real not null");
            columns.put(AnnotationTableDescription.COLUMN_END_Y, "real not null");
            columns.put(AnnotationTableDescription.COLUMN_EXCERPT, "text");
            columns.put(AnnotationTableDescription.COLUMN_PDF_PATH, "text");
            columns.put(AnnotationTableDescription.COLUMN_COLOR, "integer");
            columns.put(AnnotationTableDescription.COLUMN_CREATION_DATE, "integer");
            columns.put(AnnotationTableDescription.COLUMN_MODIF_DATE, "integer");
            columns.put(AnnotationTableDescription.COLUMN_SELECTION_MODE, "integer");
            columns.put(AnnotationTableDescription.COLUMN_USER_ID, "text");
            columns.put(AnnotationTableDescription.COLUMN_REF_ID, "text");
            columns.put(AnnotationTableDescription.COLUMN_DELETED, "integer");
            columns.put(AnnotationTableDescription.COLUMN_PATH, "text");
            columns.put(AnnotationTableDescription.COLUMN_LOCATION_ID, "text");
            columns.put(AnnotationTableDescription.COLUMN_LOCATION_TYPE, "text");
            columns.put(AnnotationTableDescription.COLUMN_READER_ID, "text");
            columns.put(AnnotationTableDescription.COLUMN_TEXT, "text");
            columns.put(AnnotationTableDescription.COLUMN_TITLE, "text");
            columns.put(AnnotationTableDescription.COLUMN_NOTE, "text");
            columns.put(AnnotationTableDescription.COLUMN_METADATA, "text");

        }

        @Override
        public String getPrimaryKeyColumnName() {
            return COLUMN_INTERNAL_ID;
        }

        @Override
        public Map<String, String> getColumns() {
            return columns;
        }

        @Override
        public String getTableName() {
            return "annotations";
        }

        @Override
        public String getIdColumnName() {
            return COLUMN_ID;
        }

        @Override
        public String getCreateStatement() {
            // Appends an index whose leading columns, user_id and ref_id, are the ones the local
            // annotation queries filter on.
            return AnnotationDataBridge.renderCreateTableStatement(this) + "\n" + getCreateIndexStatement();
        }

        private String getCreateIndexStatement() {
            return "CREATE INDEX " + getTableName() + "_idx ON " + getTableName() + " (" + COLUMN_USER_ID + "," + COLUMN_REF_ID + "," + COLUMN_PATH + ");";
        }
    }

    public Repository(AnnotationDataBridge database, ISqlMapper<A> mapper,
            AnnotationDataBridge.TableDescription description) {
        super();
        _database = database;
        this.description = description;
        _mapper = mapper;
    }

    @Override
    public List<A> find(ObjectCriteria criteria) {
        // The column list comes from the description's map keys, so every described column is
        // read; the selection and its parameters come from the criteria, with no grouping or
        // ordering.
        String[] columns = new String[description.getColumns().keySet().size()];
        description.getColumns().keySet().toArray(columns);
        Cursor query = _database.getReadableDatabase()
                .query(description.getTableName(), columns, criteria.getStringConditions(), criteria.getParams(),
                        null, null, null);
        // A null cursor is reported as null, while a query with no rows gives an empty list.
        if (query == null) {
            return null;
        }
        List<A> mediaPortables = new ArrayList<A>();
        // On an empty cursor, isAfterLast is already true, so the loop body never runs.
        query.moveToFirst();
        while (!query.isAfterLast()) {
            mediaPortables.add(_mapper.convert(query));
            query.moveToNext();
        }
        // Closed once every row has been mapped, so the cursor is not left open.
        query.close();
        return mediaPortables;
    }

    /**
     * 
     * @return all objects
     */
    @Override
    public List<A> getAll() {
        // Same reading path as find but with no selection, so every row of the table is mapped.
        String[] columns = new String[description.getColumns().keySet().size()];
        description.getColumns().keySet().toArray(columns);
        Cursor query = _database.getReadableDatabase().query(description.getTableName(), columns, null, null, null, null, null);
        if (query == null) {
            return null;
        }
        List<A> mediaPortables = new ArrayList<A>();
        query.moveToFirst();
        while (!query.isAfterLast()) {
            mediaPortables.add(_mapper.convert(query));
            query.moveToNext();
        }
        query.close();
        return mediaPortables;
    }

    @Override
    public boolean save(A object) {
        if (object == null) {
            return false;
        }
        long result = -1;
        try {
            ContentValues _createSaveValues = _mapper.createSaveValues(object);
            // CONFLICT_REPLACE turns the insert into an upsert: a row clashing on the primary key
            // is removed and the new values are inserted, so saving the same object twice leaves
            // one row.
            result = _database.getWritableDatabase().insertWithOnConflict(description.getTableName(), null, _createSaveValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            // Any failure, whether building the values or writing them, is printed and reported as
            // false instead of thrown.
            e.printStackTrace();
            return false;
        }
        // insertWithOnConflict returns the new row id, or -1 on error, so a non-negative result
        // means the row was written.
        return result >= 0;
    }

    @Override
    public boolean delete(A object) {
        if (object == null) {
            return false;
        }
        // Rows are matched on the primary key column with the mapper's internal id, not on the id
        // column; the result is true only when at least one row was removed.
        return _database.getWritableDatabase().delete(description.getTableName(), description.getPrimaryKeyColumnName() + "= ?", new String[] { _mapper.getInternalId(object) }) > 0;
    }

    @Override
    public A findOneById(String id) {
        final String finalId = id;
        // Looks rows up by the description's id column, with the id bound as a parameter.
        List<A> result = find(new ObjectCriteria() {
            @Override
            public String getStringConditions() {
                // requete
                return description.getIdColumnName() + "= ?";
            }

            @Override
            public String[] getParams() {
                return new String[] { finalId };
            }
        });
        // Both no match and several matches give null. For example, two reference cache rows
        // sharing one id, which their table allows since internalId is the key, return null.
        if (result == null || result.size() != 1) {
            return null;
        }

        return result.get(0);
    }

    @Override
    public A create() {
        // New instances come from the mapper, so the mapper decides their concrete type.
        return _mapper.create();
    }
}
