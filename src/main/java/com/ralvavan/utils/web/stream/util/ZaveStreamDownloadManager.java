/*
 * Queues relative file paths grouped by page number, and a low-priority background thread opens
 * and closes an input stream for each queued path whose file is absent from the destination
 * folder. Construction fills the queue from an SQLite index (files.db) when it opens; otherwise it
 * fills page 0 from the remote zip's file headers. launch enables the thread and starts it, and
 * update from an Observable resumes or pauses it by a Boolean. next serves the current page first
 * and falls back to other pages. When the queue drains it stops and, if the database was read,
 * rechecks integrity and marks the set downloaded.
 */
package com.ralvavan.utils.web.stream.util;

import android.database.Cursor;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface.Priority;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.web.stream.ZaveStreamManager;
import com.ralvavan.utils.web.stream.model.FileHeader;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.sqlite.database.sqlite.SQLiteDatabase;

@SuppressFBWarnings("REC_CATCH_EXCEPTION")
public class ZaveStreamDownloadManager implements Observer {

    /**
     * Special priority values for add: FIRST puts a path at the head of its page list and LAST
     * appends it; any other value is used as a list index.
     */
    public static final int FIRST = -1;
    public static final int LAST = -2;

    /**
     * Files no page depends on; the database bindData queues them on page 0.
     */
    private static final String SELECT_OTHER_FILES = "select * from file where id not in (select fileid from dependency)";
    /**
     * One row per page-to-file dependency, ordered by page and then priority, so appending each
     * row keeps priority order within a page.
     */
    private static final String SELECT_FILES_PER_PAGE = "select zavePageId, priority, path, offset, length" + " from Page inner join Dependency on Page.id = Dependency.pageId" + " inner join File on Dependency.fileId = File.id" + " Order by zavePageId, priority";
    private static final String SELECT_VERSION = "select version from Info";
    private static final String LOG_TAG = "ZSDM";
    static {
        System.loadLibrary("sqliteX");
    }

    private ZaveStreamManager _zsm;
    /**
     * Page number to its queue of paths; a page is removed once emptied, so an empty map means
     * nothing is left to fetch.
     */
    private ConcurrentHashMap<Integer, LinkedList<String>> _pagesAndContent;
    /**
     * Number of pages right after load; next wraps its search back to page 0 once it passes this
     * value.
     */
    private int _size;
    private AtomicInteger _pageIndex;

    /**
     * Becomes true only when the database was queried successfully, and stays false on the zip
     * fallback; it gates update and the final integrity step in stop.
     */
    private boolean _initialized = false;

    private AtomicBoolean _run;
    /**
     * start does nothing until launch sets this.
     */
    private AtomicBoolean _launched = new AtomicBoolean(false);
    private Manager _manager;

    public ZaveStreamDownloadManager(ZaveStreamManager zsm) {
        _zsm = zsm;
        _pagesAndContent = new ConcurrentHashMap<Integer, LinkedList<String>>();
        _pageIndex = new AtomicInteger(0);
        // load must run first, because _size counts the pages it filled.
        load();
        _size = _pagesAndContent.size();
        _run = new AtomicBoolean(false);
        _manager = new Manager();
    }

    public void load() {
        DbLoader dbLoader = new DbLoader(_zsm.getZaveDestination() + File.separator + "files.db");
        if (dbLoader.openDatabase()) {
            dbLoader.bindData(this);
        } else {
            // Fallback when files.db is missing or fails to open or pass the version query.
            bindData(this);
        }
    }

    /**
     * Queues every local file header of the remote zip on page 0 in listed order; an IOException
     * is logged and leaves the queue partly filled.
     */
    public void bindData(ZaveStreamDownloadManager zdm) {
        try {
            for (FileHeader fh : _zsm.getRemoteZip().getZipModel().getLocalFileHeaderList()) {
                zdm.add(0, fh.getFileName(), LAST);
            }
        } catch (IOException e) {
            Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Error :  ", e);
        }
    }

    /**
     * Creates a page's list on first use. Example: add(3,"a",LAST) then add(3,"b",FIRST) gives
     * [b,a]; add(3,"c",1) then gives [b,c,a]. A numeric priority larger than the list size makes
     * LinkedList throw.
     */
    public void add(int page, String path, int priority) {
        LinkedList<String> tmp = _pagesAndContent.get(page);
        if (tmp == null) {
            tmp = new LinkedList<String>();
            _pagesAndContent.put(page, tmp);
        }
        if (priority == FIRST) {
            tmp.addFirst(path);
        } else if (priority == LAST) {
            tmp.add(path);
        } else {
            tmp.add(priority, path);
        }
    }

    public void start() {
        // Requires launch and a paused state; a new thread is made only when the old one has
        // ended, since a Thread cannot be started twice.
        if (!_run.get() && _launched.get()) {
            if (!_manager.isAlive()) {
                _manager = new Manager();
                _manager.setPriority(Thread.MIN_PRIORITY);
                _manager.start();
            }
            _run.set(true);
        }
    }

    @SuppressFBWarnings(justification="prefer to don't break a condition.", value="UC_USELESS_CONDITION")
    public void stop(boolean demand) {
        // Runs only when the queue is drained, the database was read and this is not a cancel.
        // Each reported file is opened again, and the set is marked downloaded only if a second
        // check finds none wrong.
        if ((_pagesAndContent.isEmpty()) && _initialized && !demand) {

            List<String> wrongDownloadedFiles = _zsm.checkDownloadIntegrity();
            if (!wrongDownloadedFiles.isEmpty()) {
                for (String url : wrongDownloadedFiles) {
                    if (demand || !_run.get()) break;

                    // Same open-and-close the worker uses for a missing file.
                    InputStream is = InputStreamFactory.getInstance().createInputStream(new File(url));
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Error :  ", e);
                        }
                    }
                }
            }
            if (!demand && _zsm.checkDownloadIntegrity().size() == 0) {
                _zsm.markAsDownloaded();
            }
        }
        // Clearing the flag makes the worker sleep rather than exit.
        if (_run.get()) _run.set(false);
    }

    /**
     * Returns the next path, or null when nothing is queued. If the current page has entries its
     * head is taken. Otherwise pages are scanned upward from it, e.g. pages {0,2}, index 1, _size
     * 2: page 1 is absent, so i becomes 2 and page 2's head is returned.
     */
    public String next() {
        TreeSet<Integer> tmp = new TreeSet<Integer>(_pagesAndContent.keySet());
        int i = _pageIndex.get();
        String tmpStr = null;

        if (!tmp.isEmpty()) {
            if (tmp.contains(i)) {
                LinkedList<String> ll = _pagesAndContent.get(i);
                tmpStr = ll.poll();
                if (ll.isEmpty()) _pagesAndContent.remove(i);
            } else {
                while (tmpStr == null) {
                    if (i > _size) i = 0;
                    LinkedList<String> ll = _pagesAndContent.get(i);
                    if (ll == null) {
                        i++;
                    } else if (ll.isEmpty()) {
                        _pagesAndContent.remove(i);
                    } else {
                        tmpStr = ll.pollFirst();
                        if (ll.isEmpty()) _pagesAndContent.remove(i);
                    }
                }
            }
        } else {
            // An empty queue triggers the end-of-download check, and the null return ends the
            // worker.
            stop(false);
        }
        return tmpStr;
    }

    public void cancel() {
        // demand=true skips the integrity step; the interrupt flag ends the worker loop.
        stop(true);
        if (_manager != null) {
            _manager._interrupt.set(true);
            _manager = null;
        }
        if (_zsm != null) {
            _zsm = null;
        }
        _pagesAndContent.clear();
        _pagesAndContent = null;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (_initialized) {
            if ((Boolean) data) {
                start();
            } else if (!_pagesAndContent.isEmpty()) {
                stop(false);
            }
        }
    }

    /**
     * Reads the download queue from the SQLite index: openDatabase must succeed before bindData,
     * which closes the database when done.
     */
    public class DbLoader {

        private SQLiteDatabase _database;
        private String _dbName;

        public DbLoader(String dbName){
            _dbName = dbName;
        }

        /**
         * True only if the file exists, opens read-only and answers the version query; any failure
         * is logged and gives false.
         */
        public boolean openDatabase() {
            try {

                if (!checkDataBase()) throw new FileNotFoundException(_dbName + " file not exists");
                _database = SQLiteDatabase.openDatabase(_dbName, null, SQLiteDatabase.OPEN_READONLY);
                checkDatabaseVersion();

            } catch(Exception e){
                Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Error : ", e);
                _database = null;
            }
            return (_database == null ? false : true);
        }

        private boolean checkDataBase() {
            File dbFile = new File(_dbName);
            return dbFile.exists();
        }

        /**
         * Only checks that the Info table can be queried; rethrowing makes openDatabase return
         * false.
         */
        public void checkDatabaseVersion(){
            Cursor c = null;
            try {
                c = _database.rawQuery(SELECT_VERSION, new String[]{});
                _initialized = true;
            }
            catch (Exception e){
                Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Wrong Version of Database", e);
                if(c != null) c.close();
                throw e;
            }
        }

        public void closeDatabase(){
            _database.close();
        }

        /**
         * Queues the files listed in the database: files without a page first, then the files of each page.
         */
        public void bindData(ZaveStreamDownloadManager zdm){
            Cursor c = null;
            try {
                try {
                    c = _database.rawQuery(SELECT_OTHER_FILES, new String[]{});
                    while (c.moveToNext()) {
                        String url = c.getString(c.getColumnIndex("path"));
                        zdm.add(0, url, LAST);
                    }

                    c = _database.rawQuery(SELECT_FILES_PER_PAGE, new String[]{});
                    while (c.moveToNext()) {
                        zdm.add(c.getInt(c.getColumnIndex("zavePageId")),
                                c.getString(c.getColumnIndex("path")), LAST);
                    }
                    // Set only after both queries have been read.
                    _initialized = true;
                }
                catch (Exception e){
                    Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Database 'file.db' not found", e);
                }
            } finally {
                if (c != null){
                    c.close();
                    // The database is closed only when a cursor was obtained.
                    closeDatabase();
                }
            }
        }
    }

    /**
     * Worker loop: until interrupted, while running it takes the next path and, if that file is
     * absent under the destination, opens and closes a stream for it; while paused it polls every
     * 100 ms.
     */
    private class Manager extends Thread {

        AtomicBoolean _interrupt = new AtomicBoolean(false);

        @Override
        public void run() {
            try {
                super.run();
                while (!_interrupt.get()) {
                    if (_run.get()) {
                        String tmpStr = next();
                        // Queue empty: the thread ends, and a later start creates a new one.
                        if (tmpStr == null) return;
                        File tmpFile =  new File(_zsm.getZaveDestination() + File.separator + tmpStr);
                        if (!tmpFile.exists()) {
                            final InputStream isExt = InputStreamFactory.getInstance().createInputStream(tmpFile.getPath());
                            try {
                                isExt.close();
                            }
                            catch (NullPointerException e){
                                Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Connection Lost", e);
                            }
                            catch(Exception e){
                                Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Error : ", e);
                            }
                        }
                    } else {
                        Thread.sleep(100);
                    }
                }
            } catch (Exception e) {
                Logger.getInstance().log(Priority.ERROR, LOG_TAG, "Error : ", e);
            }
        }
    }

    /**
     * next serves this page before any other.
     */
    public void setPageIndex(int index){
        if(_pageIndex.get() != index) _pageIndex.set(index);
    }

    /**
     * Enables start, then starts at once.
     */
    public void launch(){
        _launched.set(true);
        start();
    }

}
