/*
 * Keeps a queue of pending URL records in one SQLite table, each row holding an integer id, the
 * URL text and a timestamp, and reads them back oldest first by timestamp. Inserts take their row
 * values from ATTagOperation, and reads rebuild ATTagOperation objects from rows. Most methods
 * catch every exception and report failure as false, null, zero or an empty list. Each call
 * fetches the database from SQLiteOpenHelper, and the handle stays open until closedb closes it.
 */
package com.at;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ATDbHelper extends SQLiteOpenHelper {
    private static final String AT_TABLE_NAME = "tb_waitTask";
    static final String ID = "_id";
    static final String TIME_STAMPES = "time_stamps";
    static final String URL = "url";
    private static final String DATABASE_NAME = "com.at.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Ascending timestamps put the oldest record first, which gives deleteUrls its "oldest"
     * meaning and getHitTimestamp its positions.
     */
    private static final String ORDER_BY = TIME_STAMPES + " ASC";

    /**
     * Matches rows on the _id column, not on the URL text; deleteUrl supplies the id as the single
     * argument.
     */
    private static final String WHERE_URL = ID + "=?";

    /**
     * If the inserted values leave _id out, SQLite assigns it because it is the INTEGER PRIMARY
     * KEY.
     */
    private static final String AT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + AT_TABLE_NAME + " ("
            + TIME_STAMPES + " INTEGER NOT NULL , " + URL + " TEXT NOT NULL , " + ID
            + " INTEGER PRIMARY KEY" + " );";

    /**
     * This order fixes the cursor indexes used below: 0 is the id, 1 the URL, 2 the timestamp.
     */
    private static final String[] COLUMNS = { ID, URL, TIME_STAMPES };

    public ATDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; IF NOT EXISTS makes it harmless if
        // the table already exists.
        db.execSQL(AT_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean insertUrl(String url) {
        // Wraps the raw string so it goes through the same insert path as a prepared operation.
        ATTagOperation tagOperation = new ATTagOperation(url);
        return insertUrl(tagOperation);
    }

    public boolean insertUrl(ATTagOperation url) {
        try {
            // Opening a writable database runs onCreate the first time the file is created.
            SQLiteDatabase sld = getWritableDatabase();
            sld.insert(AT_TABLE_NAME, null, url.getContentValue(0));
            // the database is left open on purpose; closing it here breaks later calls
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public boolean deleteUrl(int id) {
        try {
            SQLiteDatabase sld = getWritableDatabase();
            // The id becomes the single string bound to the "_id=?" placeholder; an id with no row
            // deletes nothing and still returns true.
            sld.delete(AT_TABLE_NAME, WHERE_URL, new String[] { Integer.toString(id) });
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Deletes the oldest urlCount records. */
    public boolean deleteUrls(int urlCount) {

        SQLiteDatabase sld = getReadableDatabase();
        Cursor c = null;
        try {

            c = sld.query(AT_TABLE_NAME, COLUMNS, null, null, null, null, ORDER_BY);
            if (c != null) {
                if (c.getCount() > 0) {
                    // i is the 1-based count of rows handled; with urlCount 2 and five rows, rows
                    // one and two are deleted and the third breaks the loop, while urlCount 0 or
                    // less deletes none.
                    int i = 1;
                    c.moveToFirst();
                    do {
                        if (i <= urlCount) {
                            // Each delete runs through deleteUrl by id while this cursor is still
                            // open over the oldest-first rows.
                            deleteUrl(c.getInt(0));
                            i++;
                        } else {
                            break;
                        }
                    } while (c.moveToNext());
                }
                c.close();
            }
            // True also when the table is empty or holds fewer than urlCount rows.
            return true;
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            return false;
        }
    }

    public boolean isOpen() {
        return getReadableDatabase().isOpen();
    }

    public ArrayList<ATTagOperation> getWaitTask() {
        SQLiteDatabase sld = getReadableDatabase();
        Cursor c = null;
        ArrayList<ATTagOperation> arlList = new ArrayList<ATTagOperation>();
        try {
            c = sld.query(AT_TABLE_NAME, COLUMNS, null, null, null, null, ORDER_BY);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        // Reads the URL, id and timestamp columns in the order the ATTagOperation
                        // constructor takes them.
                        arlList.add(new ATTagOperation(c.getString(1), c.getInt(0), c.getLong(2)));
                    } while (c.moveToNext());
                }
                c.close();

            }

        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }

        // The list is empty when the table is empty or the query throws.
        return arlList;
    }

    public boolean closedb() {
        try {
            // SQLiteOpenHelper reopens the database on the next getReadableDatabase or
            // getWritableDatabase call.
            getWritableDatabase().close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void outPrintRecord() {
        SQLiteDatabase sld = getReadableDatabase();
        try {
            // No ORDER_BY here, so rows print in SQLite's default order rather than by timestamp.
            Cursor c = sld.query(AT_TABLE_NAME, COLUMNS, null, null, null, null, null);
            if (c != null && c.getCount() > 0) {

                c.moveToFirst();
                do {
                    System.out.println("ID=" + c.getString(0) + "\nUrl=" + c.getString(1) + "\nTimestamp ? ="
                            + c.getString(2));
                } while (c.moveToNext());
            }

            c.close();
        } catch (Exception e) {
        }

    }

    public int getCount() {
        SQLiteDatabase sld = getReadableDatabase();
        Cursor c = null;
        int i = 0;
        try {
            c = sld.query(AT_TABLE_NAME, COLUMNS, null, null, null, null, ORDER_BY);
            // Only the row count is used; the result stays 0 for an empty table or a failed query.
            if (c != null)
                if (c.getCount() > 0)
                    i = c.getCount();
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return i;
    }

    public String getHitTimestamp(int urlDex) {
        SQLiteDatabase sld = getReadableDatabase();
        Cursor c = null;
        String sTimestamp = null;
        try {
            c = sld.query(AT_TABLE_NAME, COLUMNS, null, null, null, null, ORDER_BY);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    // urlDex is a 1-based position in oldest-first order; urlDex 3 returns the
                    // third-oldest timestamp, and urlDex 0 or a value past the row count leaves
                    // null.
                    int i = 1;
                    do {
                        if (i == urlDex)
                            sTimestamp = c.getString(2);
                        i++;
                    } while (c.moveToNext() && i <= urlDex);
                }
                c.close();
            }

        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
            return null;
        }
        return sTimestamp;
    }
}
