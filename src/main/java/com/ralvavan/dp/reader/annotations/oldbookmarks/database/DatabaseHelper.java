/*
 * ORMLite open helper for the legacy "AFbookmarks.db" database, which holds the Bookmark,
 * BookmarkNote and BookmarkIssue tables. The static exists and delete methods work on the database
 * file by name without opening it. getInstance hands out one shared helper, whose getters lazily
 * wrap its connectionSource in SuperDao objects. onCreate builds the three tables, and onUpgrade
 * drops and rebuilds them, so any version change discards stored rows.
 */
package com.ralvavan.dp.reader.annotations.oldbookmarks.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.dp.reader.annotations.oldbookmarks.model.Bookmark;
import com.ralvavan.dp.reader.annotations.oldbookmarks.model.BookmarkIssue;
import com.ralvavan.dp.reader.annotations.oldbookmarks.model.BookmarkNote;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper{

    private static final String DATABASE_NAME = "AFbookmarks.db";
    /**
     * Opening a file that has a lower stored version triggers onUpgrade, which wipes all three
     * tables.
     */
    private static final int DATABASE_VERSION = 22;

    /**
     * These DAO caches are static, so they are shared by every helper instance, and the connection
     * source of whichever helper first builds a DAO stays bound to it.
     */
    private static SuperDao<Bookmark, String> _bookmarkDao;
    private static SuperDao<BookmarkNote, String> _bookmarkNoteDao;
    private static SuperDao<BookmarkIssue, String> _bookmarkIssueDao;
   
	private static DatabaseHelper _instance = null;
    
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only checks whether the file is present in the app's database directory, so the call neither
     * opens the database nor creates it.
     */
    public static boolean exists(Context context) {
        File databasePath = context.getDatabasePath(DATABASE_NAME);
        return databasePath.exists();
    }

    public static void delete(Context context) {
        if (exists(context)) {
            context.deleteDatabase(DATABASE_NAME);
        }
    }

	/**
	 * Lazily built singleton: the context given on the first call is the one kept, and contexts
	 * passed later are ignored.
	 */
	public static DatabaseHelper getInstance(Context ctx) {
		if(_instance == null) {
			_instance = new DatabaseHelper(ctx);
		}
		return _instance;
	}

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
        try {
    	    TableUtils.createTable(connectionSource, Bookmark.class);
    	    TableUtils.createTable(connectionSource, BookmarkNote.class);
            TableUtils.createTable(connectionSource, BookmarkIssue.class);
        } catch (SQLException e) {
        	// A failure is only printed, so callers get no signal that a table is missing.
        	e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
    	try {
	    	// The true flag makes ORMLite ignore errors such as a missing table, and onCreate(db)
	    	// then runs the base helper's creation path, which reaches the onCreate above.
	    	TableUtils.dropTable(connectionSource, Bookmark.class, true);
	    	TableUtils.dropTable(connectionSource, BookmarkNote.class, true);
            TableUtils.dropTable(connectionSource, BookmarkIssue.class, true);
	    	onCreate(db);
    	} catch (SQLException e) {
    		e.printStackTrace();
    	}
    }
    
    public SuperDao<Bookmark, String> getBookmarkDao() {
        if (_bookmarkDao == null) {
            _bookmarkDao = new SuperDao<Bookmark, String>(connectionSource, Bookmark.class);
        }
        return _bookmarkDao;
    }

    public SuperDao<BookmarkNote, String> getBookmarkNoteDao(){
        if (_bookmarkNoteDao == null){
            _bookmarkNoteDao = new SuperDao<BookmarkNote, String>(connectionSource, BookmarkNote.class);
        }
        return _bookmarkNoteDao;
    }

    public SuperDao<BookmarkIssue, String> getBookmarkIssueDao(){
        if (_bookmarkIssueDao == null){
            _bookmarkIssueDao = new SuperDao<BookmarkIssue, String>(connectionSource, BookmarkIssue.class);
        }
        return _bookmarkIssueDao;
    }
}
