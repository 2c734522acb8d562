// Stand-in for org.sqlite.database.sqlite.SQLiteOpenHelper of the sqlite.org Android bindings
// (not served): creates, upgrades and opens the database through the platform's
// android.database.sqlite.SQLiteOpenHelper, and hands the subclass the stand-in SQLiteDatabase.
package org.sqlite.database.sqlite;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper _helper;
    private SQLiteDatabase _database;
    private android.database.sqlite.SQLiteDatabase _platformDatabase;

    public SQLiteOpenHelper(Context context, String name, android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
        // Only onCreate, onUpgrade and onOpen are handed on; onConfigure and onDowngrade stay the
        // platform helper's, so a version downgrade throws the platform's SQLiteException, as that
        // helper's default does.
        _helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }

            @Override
            public void onOpen(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onOpen(wrap(db));
            }
        };
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (_platformDatabase != db) {
            _platformDatabase = db;
            _database = new SQLiteDatabase(db);
        }
        return _database;
    }

    public SQLiteDatabase getWritableDatabase() {
        return wrap(_helper.getWritableDatabase());
    }

    public SQLiteDatabase getReadableDatabase() {
        return wrap(_helper.getReadableDatabase());
    }

    public void close() {
        _helper.close();
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onOpen(SQLiteDatabase db) {
    }
}
