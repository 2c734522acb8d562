/*
 * Opens and versions the index database file, optionally inside a named directory. A new database
 * gets its schema from the sql/CentralizedIndexDB.sql script, and writable connections turn on
 * foreign keys. On a version increase, every known trigger, view and table is dropped and the
 * schema is rebuilt, which discards all indexed data.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteOpenHelper;

public class KioskSearchDatabaseOpenHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 42;

    // Database Name
    private static final String DATABASE_DIR_NAME = "databases";
    /**
     * The second constructor joins this name to a directory, giving
     * "directory/centralizedIndex.db".
     */
    private static final String DATABASE_NAME = "centralizedIndex.db";

    private Context _context;

    public KioskSearchDatabaseOpenHelper(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        // The application context is kept because onCreate needs it later to read the schema
        // script.
        _context = context.getApplicationContext();
    }

    public KioskSearchDatabaseOpenHelper(Context context, String directoryName) {
        super(context.getApplicationContext(), directoryName + File.separator + DATABASE_NAME, null, DATABASE_VERSION);
        _context = context.getApplicationContext();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        executeDDL(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop all tables then rebuild.
        dropIfExists(db);
        // Rebuilding empties the index, so every issue has to be indexed again.
        onCreate(db);
    }

    /**
     * Triggers and views are dropped before the tables they refer to.
     */
    public void dropIfExists(SQLiteDatabase db) {
        db.execSQL("DROP TRIGGER IF EXISTS Text_DELETE");
        db.execSQL("DROP TRIGGER IF EXISTS Indexed_DELETE");
        db.execSQL("DROP TRIGGER IF EXISTS FTSData_INSERT");
        db.execSQL("DROP TRIGGER IF EXISTS FTSData_DELETE");
        db.execSQL("DROP VIEW IF EXISTS FTSData");
        db.execSQL("DROP VIEW IF EXISTS FTSDataView");
        db.execSQL("DROP TABLE IF EXISTS FTSData");
        db.execSQL("DROP TABLE IF EXISTS TextContent");
        db.execSQL("DROP TABLE IF EXISTS Text");
        db.execSQL("DROP TABLE IF EXISTS Page");
        db.execSQL("DROP TABLE IF EXISTS Layout");
        db.execSQL("DROP TABLE IF EXISTS Indexed");
    }

    /**
     * A script that cannot be read aborts creation, so the database is not marked current.
     */
    private void executeDDL(SQLiteDatabase db) {
        try {
            DbUtils.executeSqlScript(_context, db, "sql/CentralizedIndexDB.sql");
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to read schema script", e);
        }
    }
}
