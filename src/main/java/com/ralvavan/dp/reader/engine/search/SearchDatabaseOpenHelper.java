/*
 * Creates and upgrades the search database schema from a bundled SQL script. On a version change,
 * it drops every known trigger, view and table, then reruns the script.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.Context;

import java.io.IOException;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteOpenHelper;

public class SearchDatabaseOpenHelper extends SQLiteOpenHelper {

    private Context _context;

    public SearchDatabaseOpenHelper(Context context, String searchDBPath) {
        // Both the helper and the script loader use the application context, so they are not tied
        // to the lifetime of the caller's context.
        super(context.getApplicationContext(), searchDBPath, null, 38);
        _context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        executeDDL(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade keeps no data: all indexed pages are removed and the schema is rebuilt empty.
        dropIfExists(db);
        onCreate(db);
    }

    private void dropIfExists(SQLiteDatabase db) {
        db.execSQL("DROP TRIGGER IF EXISTS Page_DELETE");

        db.execSQL("DROP TRIGGER IF EXISTS FTSData_INSERT");
        db.execSQL("DROP TRIGGER IF EXISTS FTSData_DELETE");

        db.execSQL("DROP VIEW IF EXISTS FTSData");
        db.execSQL("DROP VIEW IF EXISTS FTSDataView");

        db.execSQL("DROP TABLE IF EXISTS FTSData");
        db.execSQL("DROP TABLE IF EXISTS PageContent");
        db.execSQL("DROP TABLE IF EXISTS Page");
        db.execSQL("DROP TABLE IF EXISTS Layout");
    }

    private void executeDDL(SQLiteDatabase db) {
        // An IOException while reading the script is rethrown so the version is not stamped over
        // an empty schema.
        try {
            DbUtils.executeSqlScript(_context, db, "com/ralvavan/dp/reader/engine/search/documentDB.sql");
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Failed to read search schema script", e);
        }
    }
}
