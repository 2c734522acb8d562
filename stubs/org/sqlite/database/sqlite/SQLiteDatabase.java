// Stand-in for the sqlite.org Android bindings (org.sqlite.database.sqlite.SQLiteDatabase), which
// are not served: hands every call on to the platform's android.database.sqlite.SQLiteDatabase.
// Shared by the search index (reader) and the stream download manager (core): keep every member.
package org.sqlite.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

public final class SQLiteDatabase {

    public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;

    private final android.database.sqlite.SQLiteDatabase _database;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        _database = database;
    }

    /**
     * Opens through the device's own SQLite, not the copy the sqlite.org bindings bundle, so SQL
     * syntax and features follow the platform's version; errors arrive as
     * android.database.sqlite.SQLiteException, which a catch of this package's SQLiteException
     * does not catch.
     */
    public static SQLiteDatabase openDatabase(String path, android.database.sqlite.SQLiteDatabase.CursorFactory factory, int flags) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags));
    }

    public void execSQL(String sql) {
        _database.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        _database.execSQL(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return _database.rawQuery(sql, selectionArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return _database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return _database.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return _database.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return _database.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        _database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        _database.setTransactionSuccessful();
    }

    public void endTransaction() {
        _database.endTransaction();
    }

    public boolean isOpen() {
        return _database.isOpen();
    }

    public boolean isReadOnly() {
        return _database.isReadOnly();
    }

    public void close() {
        _database.close();
    }
}
