/*
 * SQLite helper for the annotations, reference caches and application caches tables, shared
 * through a lazily created singleton bound to the application context. The table descriptions are
 * built in the constructor, so they are ready when SQLiteOpenHelper calls onCreate on first
 * database access. onCreate runs each description's create statement. onUpgrade drops all three
 * tables and recreates them.
 */
package com.ralvavan.dp.reader.model.annotations.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class AnnotationDataBridge extends SQLiteOpenHelper {

    /** the name of app database */
    public static final String DATABASE_NAME = "ralvavan_pdf_text_annotation.db";
    protected List<TableDescription> _tables;
    private static AnnotationDataBridge _sInstance;
    private Context _context;
    /**
     * Raising this version makes onUpgrade run on existing installs, which drops every table and
     * erases all local annotations and caches.
     */
    private final static int VERSION = 29;

    /**
     * Singleton instantiation
     * 
     * @param context
     *            the context
     * @return the singleton AnnotationDataBridge instance
     */
    public synchronized static AnnotationDataBridge getInstance(final Context context) {
        // The synchronized method makes concurrent first calls share one instance, and keeping
        // only the application context means no activity is held by the static field.
        if (_sInstance == null) {
            _sInstance = new AnnotationDataBridge(context.getApplicationContext());
        }
        return _sInstance;
    }

    /**
     * Constructor.
     * 
     * @param context
     *            the context
     */
    public AnnotationDataBridge(final Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, VERSION);
        _context = context.getApplicationContext();
        initDescriptions();
    }

    /**
     * Builds "create table name ( column type,... );" from the column map, in the map's iteration
     * order. For example, the application caches map yields its id and synchronization_date
     * definitions separated by a comma.
     */
    public static String renderCreateTableStatement(final TableDescription description) {
        StringBuilder builder = new StringBuilder();
        builder.append("create table ");
        builder.append(description.getTableName());
        builder.append(" ( ");

        Set<Entry<String, String>> entrySet = description.getColumns().entrySet();
        for (Entry<String, String> entry : entrySet) {
            builder.append(entry.getKey());
            builder.append(" ");
            builder.append(entry.getValue());
            builder.append(",");
        }

        if (builder.length() > 0) {
            // The builder already holds "create table", so it is never empty here, and
            // deleteCharAt drops the comma left after the last column.
            if (builder.deleteCharAt(builder.length() - 1).equals(',')) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        builder.append(" );");

        return builder.toString();
    }

    private void initDescriptions() {
        _tables = new ArrayList<TableDescription>();

        // add annotation table description
        Repository.AnnotationTableDescription annotationTableDescription = new Repository.AnnotationTableDescription();
        _tables.add(annotationTableDescription);

        // add referenceCaches table description
        Repository.ReferenceCachesTableDescription referenceCachesTableDescription = new Repository.ReferenceCachesTableDescription();
        _tables.add(referenceCachesTableDescription);

        // add applicationCaches table description
        Repository.ApplicationCachesTableDescription applicationCachesTableDescription = new Repository.ApplicationCachesTableDescription();
        _tables.add(applicationCachesTableDescription);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite. SQLiteDatabase )
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        for (TableDescription description : _tables) {
            db.execSQL(description.getCreateStatement());
        }
    }


    /*
     * (non-Javadoc)
     * 
     * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite .SQLiteDatabase, int, int)
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        for (TableDescription description : _tables) {
            db.execSQL("drop table if exists " + description.getTableName());
        }
        // Recreation reuses onCreate, so the upgraded schema is exactly what the descriptions
        // currently declare.
        onCreate(db);
    }


    public interface QueryCallback<T> {
        void onResult(T result);
    }

    /**
     * Describes one table. The primary key column can differ from the id column used for lookups,
     * as with internalId and id in the annotations table.
     */
    public interface TableDescription {

        String getPrimaryKeyColumnName();

        Map<String, String> getColumns();

        String getTableName();

        String getIdColumnName();

        String getCreateStatement();
    }

    /**
     * Delete the annotation database
     */
    public void deleteDatabase() {
        _context.deleteDatabase(DATABASE_NAME);
    }
}
