// Stand-in for org.sqlite.database.sqlite.SQLiteException of the sqlite.org Android bindings (not
// served), which the bindings throw for SQLite errors. The stand-in SQLiteDatabase hands on the
// platform's android.database.sqlite.SQLiteException instead.
package org.sqlite.database.sqlite;

/**
 * No message constructors here, unlike the bindings' class.
 */
public class SQLiteException extends RuntimeException {
}
