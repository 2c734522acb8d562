/*
 * Stores serialized event payloads as rows in a single SQLite table and exposes them as a bounded
 * queue. The constructor creates the file and table itself when the file is absent, then opens one
 * writable connection kept for the object's lifetime; that is why the onCreate and onUpgrade
 * callbacks do nothing. enqueue appends rows up to 5000. take reads rows without removing them.
 * drop deletes rows by consecutive id, starting from the first id the query returns. Reading and
 * removing are therefore separate steps.
 */
package com.valvilio.tech.mobile.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Provides an abstraction over an SQLite database for storing events.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
/* package */final class SqlEventDatabase extends SQLiteOpenHelper implements ClosableQueue<String> {

    /**
     * The table where analytics data is stored
     */
    private static final String ANALYTICS_TABLE = "rakuten_analytics";

    /**
     * The column key for Id
     */
    private static final String ID_KEY = "_id";

    /**
     * The column key for analytics data
     */
    private static final String DATA_KEY = "parameters";

    /**
     * The database version
     */
    private static final int DB_VERSION = 1;

    /**
     * The maximum size of a database
     */
    private static final int MAX_DB_SIZE = 5000;

    /**
     * The logger
     */
    private final Logger log = new Logger();

    /**
     * The database connection that will be shared throughout the class's lifetime
     */
    private final SQLiteDatabase database;

    /**
     * The name of the database
     */
    private final String dbName;

    /**
     * A column declared INTEGER PRIMARY KEY is an alias for SQLite's rowid, so each insert is
     * assigned an id without one being supplied.
     */
    private static final String SQL_CREATE_RAKUTEN_ANALYTICS_TABLE = String.format("CREATE TABLE IF NOT EXISTS %s " +
            "(%s INTEGER PRIMARY KEY, %s VARCHAR);", ANALYTICS_TABLE, ID_KEY, DATA_KEY);

    /**
     * The lock is static, so inserts are serialized across every instance in the process, not only
     * within one.
     */
    private static final Object LOCK = new Object();

    SqlEventDatabase(Context context, String dbName) {
        super(context, dbName, null, DB_VERSION);
        this.dbName = dbName;
        // createDatabase runs before the helper opens the file, because the table is made only
        // there; onCreate adds nothing.
        createDatabase(context);
        this.database = openConnection();
    }


    private void createDatabase(Context c) {
        // If the file exists, it is taken to hold the table already; the table itself is not
        // checked.
        if (c.getDatabasePath(dbName).exists()) {
            log.debug("Database already exists, will not create new one");
            return;
        }

        log.debug("Creating new database");
        SQLiteDatabase db = c.openOrCreateDatabase(this.dbName, Context.MODE_PRIVATE, null);
        db.execSQL(SQL_CREATE_RAKUTEN_ANALYTICS_TABLE);
        db.close();
    }

    @Nullable
    private SQLiteDatabase openConnection() throws SQLException {
        SQLiteDatabase db;
        try {
            db = getWritableDatabase();
        } catch (SQLException e) {
            log.error(e, "Failed to open database connection");
            // The second attempt is not wrapped, so a repeated SQLException propagates out of the
            // constructor.
            db = getWritableDatabase();
        }
        log.debug("Database connection is now open");
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // No implementation needed
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // No implementation needed
    }

    @Override
    public void enqueue(@NonNull String data) {
        // At 5000 or more stored rows the new payload is discarded without notice. size() runs a
        // full-table query on every call.
        if (size() >= MAX_DB_SIZE) {
            return;
        }
        synchronized (LOCK) {
            ContentValues cv = new ContentValues();
            cv.put(DATA_KEY, data);
            database.insert(ANALYTICS_TABLE, null, cv);
        }
    }

    @Override
    @NonNull
    public Collection<String> take(int maxNumItems) {
        Collection<String> data = new ArrayList<>();
        // The query has no ORDER BY or LIMIT, so it reads the whole table and the loop below stops
        // early.
        Cursor cursor = database.query(ANALYTICS_TABLE, null, null, null, null, null, null);
        log.debug("Loaded %d records from db", cursor.getCount());
        int encodedDataIndex = cursor.getColumnIndex(DATA_KEY);
        while (cursor.moveToNext()) {
            data.add(cursor.getString(encodedDataIndex));
            // getPosition is zero-based. With maxNumItems 3 the loop breaks after position 2 and
            // returns 3 items. With 0 or less it still returns one row if any exist.
            if (cursor.getPosition() >= maxNumItems - 1) {
                break;
            }
        }
        cursor.close();
        return data;
    }

    @Override
    @NonNull
    public Collection<String> takeAll() {
        // No cursor position reaches Integer.MAX_VALUE - 1, so every row is returned.
        return take(Integer.MAX_VALUE);
    }

    @Override
    public int size() {
        Cursor cursor = database.query(ANALYTICS_TABLE, null, null, null, null, null, null);
        int ret = cursor.getCount();
        cursor.close();
        return ret;
    }

    @Override
    public boolean drop(int numRows) {
        // firstRowId gives -1 on an empty table, so drop returns false without deleting anything.
        long rowId = firstRowId();
        if (rowId < 0) {
            return false;
        }

        // Runs one delete per id, from rowId through rowId+numRows-1. For example, first id 7 and
        // numRows 3 deletes 7, 8 and 9. It returns false at the first id that is absent, and
        // numRows 0 returns true at once.
        for (long i = rowId; i < rowId + numRows; i++) {
            try {
                int rowsAffected = database.delete(ANALYTICS_TABLE, ID_KEY + "=" + i, null);
                if (rowsAffected == 0) {
                    // there were no rows to delete
                    log.debug("Tried to delete %d rows, but after %d rows no more rows were affected",
                            numRows, rowsAffected);
                    return false;
                }
            } catch (SQLException e) {
                log.error(e, "failed to delete all %d rows in the db", numRows);
                // After an exception the method returns true straight away, and the remaining ids
                // are left in place.
                return true;
            }
        }
        return true;
    }

    /**
     * Returns the first row's id in the database
     */
    private long firstRowId() {
        long ret = -1;
        Cursor cursor = database.query(ANALYTICS_TABLE, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            // The id is read as text and parsed to a long. With no ordering, this is whichever row
            // the cursor yields first.
            ret = Long.parseLong(cursor.getString(cursor.getColumnIndex(ID_KEY)));
        }
        cursor.close();
        return ret;
    }
}
