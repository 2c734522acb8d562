/*
 * Keeps one shared full-text search index that spans many issues, behind a single process-wide
 * instance. Callers must call openDatabase before any other method, because _database is only
 * assigned there, and must pair each open with a closeDatabase, since the connection is
 * reference-counted. An issue is registered as a row in Indexed. Its pages go into Page, and each
 * page's metadata goes into Text with the searchable words in TextContent under the same rowid.
 * Issues are indexed either in bulk, by attaching a per-issue database file and copying from it,
 * or one page at a time. Searches join Text, TextContent and Page through an FTS MATCH and return
 * SearchResult lists or raw cursors.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class CentralizedIndexDB {
    /**
     * Created by the first getInstance call; every later call returns this same object.
     */
    private static CentralizedIndexDB _instance;

    private KioskSearchDatabaseOpenHelper _kioskSearchSQLite;
    private SQLiteDatabase _database;
    /**
     * Counts outstanding openDatabase calls so the shared connection is opened on the 0-to-1 step
     * and closed on the 1-to-0 step.
     */
    private AtomicInteger _openCounter = new AtomicInteger();

    private CentralizedIndexDB(Context context, String centralizeIndexDBName) {
        _kioskSearchSQLite = new KioskSearchDatabaseOpenHelper(context, centralizeIndexDBName);
    }

    /**
     * Only the first call's context and directory name take effect; a later call with another name
     * still gets the first database.
     */
    public static synchronized CentralizedIndexDB getInstance(Context context, String centralizeIndexDBName) {
        if (_instance == null) {
            _instance = new CentralizedIndexDB(context, centralizeIndexDBName);
        }
        return _instance;
    }

    /**
     * Only the first of nested opens obtains the connection and creates the __terms fts4aux view
     * over TextContent; below Jelly Bean that view is not created.
     */
    public synchronized void openDatabase() {
        if (_openCounter.incrementAndGet() == 1) {
            _database = _kioskSearchSQLite.getWritableDatabase();
            if (_database != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                // Term table used by queryIndexedWordsStartingWith
                _database.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS __terms USING fts4aux(TextContent);");
            }
        }
    }

    /**
     * The _database field is not cleared after closing, so databaseIsOpen has to check isOpen as
     * well as null.
     */
    public synchronized void closeDatabase() {
        if (_openCounter.decrementAndGet() == 0) {
            _database.close();
        }
    }

    /**
     * Imports a whole issue from its own database only when Indexed has no row for it yet. An id
     * such as "abc_123" is reduced to "123" first, so the registration uses the part after the
     * first underscore. The attached database is detached in the outer finally, after
     * endTransaction, because SQLite cannot detach a database while a transaction is open.
     */
    public void copyIndexIssue(String databasePath, String issueId) {
        String[] temp = issueId.split("_");
        if (temp.length >= 2) {
            issueId = temp[1];
        }

        Cursor cursor = issueCursor(issueId);
        if (cursor != null) {
            try {
                // With getCount at most 1, failing moveToFirst means the cursor is empty, so an
                // issue that is already registered is skipped.
                if (cursor.getCount() <= 1 && !cursor.moveToFirst()) {
                    _database.execSQL("attach Database ? as issueDB", new String[]{databasePath});
                    try {

                        _database.beginTransaction();
                        try {

                            initIndexedIssue(issueId);

                            Cursor cPages = _database.rawQuery("SELECT * FROM IssueDB.Page LIMIT 0,1", null);
                            // Reads the column list of one source Page row to learn whether the
                            // source schema has PageName; if it does not, the source ID column
                            // fills PageName instead.
                            boolean isPageNameSet = (cPages.getColumnIndex("PageName") >= 0) ? true : false;
                            cPages.close();
                            // The current number of Text rows, taken before this issue's rows are
                            // added, becomes the rowid offset for TextContent below.
                            cPages = _database.rawQuery("SELECT * FROM Text", null);
                            int count = cPages.getCount();
                            cPages.close();

                            if (isPageNameSet) {
                                // Path is built as ArticleId/LayoutCode/SpreadId/PageId, for
                                // example "2/P/5/0", which is the four-part form
                                // processIssueCursor later splits.
                                _database.execSQL("INSERT INTO Page(IssueId, Path, PageName, PreviewPath) " +
                                        "SELECT ?, ArticleId || '/' || LayoutCode || '/' || SpreadId || '/' || PageId, PageName, PreviewPath " +
                                        "FROM issueDB.Page", new Object[]{issueId});
                            } else {
                                _database.execSQL("INSERT INTO Page(IssueId, Path, PageName, PreviewPath) " +
                                        "SELECT ?, ArticleId || '/' || LayoutCode || '/' || SpreadId || '/' || PageId, ID, PreviewPath " +
                                        "FROM issueDB.Page", new Object[]{issueId});
                            }

                            // RootPath repeats Path and RootIssueId repeats issueId, so the search
                            // joins can match each Text row back to its Page row.
                            _database.execSQL("INSERT INTO Text(IssueId, Path, PdfPath, IndexInPdf, RootPath, RootIssueId) " +
                                    "SELECT ?, ArticleId || '/' || LayoutCode || '/' || SpreadId || '/' || PageId, PdfPath, IndexInPdf, ArticleId || '/' || LayoutCode || '/' || SpreadId || '/' || PageId, ? " +
                                    "FROM issueDB.Page", new Object[]{issueId, issueId});

                            // Offsets each source page rowid by the earlier Text count so content
                            // rows line up with the Text rows just appended. For example, with 120
                            // existing Text rows, source page 3 gets TextContent rowid 123.
                            _database.execSQL("INSERT INTO TextContent(rowid, content) " +
                                    "SELECT (" + count + " + Page.rowid), content " +
                                    "FROM issueDB.PageContent " +
                                    "JOIN issueDB.Page ON Page.rowid=PageContent.rowid");

                            // The issue is only marked complete inside the transaction, so a
                            // failed copy leaves neither the rows nor the Indexed registration
                            // behind.
                            updateIndexedIssueIsComplete(issueId, 1);

                            _database.setTransactionSuccessful();
                        } finally {
                            _database.endTransaction();
                        }

                    } finally {
                        _database.execSQL("detach Database issueDB");
                    }
                }
            } catch (Exception e) {
                // Failures are only logged; because setTransactionSuccessful was not reached,
                // everything written in this call is rolled back.
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Writes a page and its text in one transaction. The text is skipped when centralizePage
     * reports -1. Any exception is logged, and all writes from the call are rolled back.
     */
    public synchronized void centralizeIssuePageAndText(String issueId, String path, String pdfPath, int indexInPdf, String preview, String pageName, String rootPath, String content) {
        if (!TextUtils.isEmpty(issueId)) {
            _database.beginTransaction();
            try {
                long result = centralizePage(issueId, path, preview, pageName);
                if (result > -1) {
                    centralizeEnrichment(issueId, path, pdfPath, indexInPdf, rootPath, content);
                }
                _database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                _database.endTransaction();
            }
        }
    }

    /**
     * Writes only the Page row, registering the issue first if needed.
     */
    public void centralizeIssuePage(String issueId, String path, String preview, String pageName) {
        if (!TextUtils.isEmpty(issueId)) {
            _database.beginTransaction();
            try {
                centralizePage(issueId, path, preview, pageName);
                _database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                _database.endTransaction();
            }
        }
    }

    /**
     * Unlike centralizePage, this never registers the issue; text is written only when an Indexed
     * row already exists for issueId.
     */
    public void centralizeIssueEnrichment(String issueId, String path, String pdfPath, int indexInPdf, String rootPath, String content) {
        if (!TextUtils.isEmpty(issueId)) {
            _database.beginTransaction();

            Cursor cursor = null;
            try {
                cursor = issueCursor(issueId);

                if (cursor != null && cursor.moveToFirst()) {
                    centralizeEnrichment(issueId, path, pdfPath, indexInPdf, rootPath, content);
                }
                _database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                _database.endTransaction();
            }
        }
    }

    /**
     * Returns the issue's Indexed rowid. It uses the existing row, or inserts one through
     * initIndexedIssue when none exists. It returns -1 when the cursor is null or the insert
     * fails, and in that case no Page row is written.
     */
    private long centralizePage(String issueId, String path, String preview, String pageName) {
        long result = -1;
        Cursor cursor = issueCursor(issueId);

        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                result = initIndexedIssue(issueId);
            } else {
                result = cursor.getInt(0);
            }

            if (result > -1) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("IssueId", issueId);
                contentValues.put("Path", path);
                contentValues.put("PageName", pageName);
                contentValues.put("PreviewPath", preview);

                _database.insert("Page", null, contentValues);
            }

            cursor.close();
        }

        return result;
    }

    /**
     * The Text row is inserted first so that its new rowid can be given to the TextContent row,
     * which is how every search query joins the two tables.
     */
    private void centralizeEnrichment(String issueId, String path, String pdfPath, int indexInPdf, String rootPath, String content) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("IssueId", issueId);
        contentValues.put("Path", path);
        contentValues.put("PdfPath", pdfPath);
        contentValues.put("IndexInPdf", indexInPdf);
        contentValues.put("RootPath", rootPath);
        contentValues.put("RootIssueId", issueId);

        long rowid = _database.insert("Text", null, contentValues);

        ContentValues contentValues2 = new ContentValues();
        contentValues2.put("rowid", rowid);
        contentValues2.put("Content", content);

        _database.insert("TextContent", null, contentValues2);
    }

    /**
     * Returns a cursor of the distinct issue ids whose text matches, and the caller must close it.
     * The term is wrapped as "*term*", so "sea" becomes "*sea*".
     */
    public Cursor getKioskSearchResults(String searchedText) {
        String query = "SELECT DISTINCT RootIssueId FROM Text JOIN TextContent ON Text.rowid=TextContent.rowid WHERE TextContent MATCH ? ";
        return _database.rawQuery(query, new String[]{"*" + searchedText + "*"});
    }

    /**
     * The TreeSet orders the results by SearchResult's own ordering and drops results that compare
     * as equal. Results that are already in searchResultsPlus are left out. An empty list is
     * returned when the issue is not registered.
     */
    public synchronized List<SearchResult> getIssueSearchResults(String issueId, String searchedText, List<SearchResult> searchResultsPlus, AVEDocument document) {
        Set<SearchResult> sortedResults = new TreeSet<SearchResult>();

        Cursor cursor = issueCursor(issueId);
        if (cursor != null) {
            // Column 0 is the Indexed rowid.
            if (cursor.moveToFirst() && cursor.getInt(0) > -1) {

                // Bound in order: the issue for the inner WHERE, a prefix pattern ("sea*") for the
                // inner MATCH, and "*sea*" for the outer MATCH.
                String[] cols = new String[]{issueId, searchedText + "*", "*" + searchedText + "*"};

                // The inner query groups by PreviewPath, so it picks one Text row per preview
                // image. The outer query repeats MATCH on TextContent because snippet() needs a
                // full-text match in its own query.
                String query = "SELECT Text.RootPath, Text.IndexInPdf, Text.PdfPath, Text2.PreviewPath, Text2.PageName, snippet(TextContent,'<b><font color=\"#73cdff\">','</font></b>'), Text.RootIssueId" +
                        " FROM Text JOIN TextContent ON Text.rowid=TextContent.rowid JOIN(" +
                        "SELECT Page.PreviewPath AS PreviewPath, Page.PageName AS PageName, Text.rowid AS id FROM Text " +
                        "JOIN Page ON Text.RootIssueId=Page.IssueId AND Text.RootPath=Page.Path " +
                        "JOIN TextContent ON Text.rowid=TextContent.rowid " +
                        "WHERE Text.IssueId=? AND TextContent MATCH ? " +
                        "GROUP BY Page.PreviewPath) AS Text2 ON Text.rowid=Text2.id " +
                        "WHERE TextContent MATCH ? " +
                        "ORDER BY Text2.PreviewPath";

                Cursor cursor2 = _database.rawQuery(query, cols);
                if (cursor2 != null) {
                    while (cursor2.moveToNext()) {
                        SearchResult searchResult = processIssueCursor(cursor2, searchedText, searchResultsPlus, document);
                        if (searchResult != null) {
                            sortedResults.add(searchResult);
                        }
                    }
                    cursor2.close();
                }
            }
            cursor.close();
        }
        return new ArrayList<SearchResult>(sortedResults);
    }

    /**
     * Runs the same page query but returns the raw cursor, which the caller must close. It returns
     * null when the issue is not registered. Both MATCH parameters here are prefix patterns.
     */
    public Cursor getIssueSearchResults(String issueId, String searchedText, int maxNumberOfResults) {
        Set<SearchResult> sortedResults = new TreeSet<SearchResult>();
        Cursor cursor = issueCursor(issueId);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getInt(0) > -1) {

                String[] cols = new String[]{issueId, searchedText + "*", searchedText + "*"};

                StringBuilder query = new StringBuilder();
                query.append("SELECT Text.RootPath, Text.IndexInPdf, Text.PdfPath, Text2.PreviewPath, Text2.PageName, snippet(TextContent,'<b><font color=\"#73cdff\">','</font></b>'), Text.RootIssueId");
                query.append(" FROM Text JOIN TextContent ON Text.rowid=TextContent.rowid JOIN(");
                query.append("SELECT Page.PreviewPath AS PreviewPath, Page.PageName AS PageName, Text.rowid AS id FROM Text ");
                query.append("JOIN Page ON Text.RootIssueId=Page.IssueId AND Text.RootPath=Page.Path ");
                query.append("JOIN TextContent ON Text.rowid=TextContent.rowid ");
                query.append("WHERE Text.IssueId=? AND TextContent MATCH ? ");
                query.append("GROUP BY Page.PreviewPath) AS Text2 ON Text.rowid=Text2.id ");
                query.append("WHERE TextContent MATCH ? ");
                query.append("ORDER BY Text2.PreviewPath");

                String queryTemp = query.toString();

                // Zero or a negative value means no LIMIT clause.
                if (maxNumberOfResults > 0) {
                    queryTemp += " LIMIT " + maxNumberOfResults;
                }

                return _database.rawQuery(queryTemp, cols);
            }
            cursor.close();
        }
        return null;
    }

    /**
     * Needs a path with at least three "/" parts. For example, "2/5/0" becomes "2/_/5/0", where
     * the LIKE wildcard "_" stands for any one-character layout code. docId matches anywhere in
     * IssueId. Returns the first hit's preview, page name and PDF path, or null when nothing
     * matches.
     */
    public Map<String, String> containsSearchedTextInPage(String searchedText, String docId, String pagePaths) {
        Map<String, String> bookmarkHierarchy = null;
        String[] temp = pagePaths.split("/");
        String path = temp[0] + "/_" + "/" + temp[1] + "/" + temp[2];

        String query = "SELECT PreviewPath, PageName, PdfPath FROM Text JOIN Page ON Text.RootIssueId=Page.IssueId AND " +
                "Text.RootPath=Page.Path JOIN TextContent ON Text.rowid=TextContent.rowid WHERE " +
                "Text.IssueId LIKE ? AND Page.Path LIKE ? AND " +
                "TextContent MATCH ?";

        Cursor search = _database.rawQuery(query, new String[]{"%" + docId + "%", path, searchedText + "*"});
        if (search != null) {
            if (search.getCount() > 0) {
                if (search.moveToNext()) {
                    bookmarkHierarchy = new HashMap<String, String>();
                    bookmarkHierarchy.put("ralvavan.Bookmark_Preview_SearchResult", search.getString(0));
                    bookmarkHierarchy.put("ralvavan.Bookmark_Page_SearchResult", search.getString(1));
                    bookmarkHierarchy.put("ralvavan.Bookmark_Pdf_Path_SearchResult", search.getString(2));
                }
            }
            search.close();
        }
        return bookmarkHierarchy;
    }

    /**
     * RootPath must have four "/" parts, and parts 0, 2 and 3 must be integers, or parseInt
     * throws. A non-empty preview path is made absolute under the document's directory.
     */
    private SearchResult processIssueCursor(Cursor cursor, String searchedText, List<SearchResult> searchResultsPlus, AVEDocument document) {
        SearchResult searchResult = new SearchResult();
        String[] temp = cursor.getString(0).split("/");
        searchResult.setSearchedText(searchedText);
        searchResult.setArticleIndex(Integer.parseInt(temp[0]));
        searchResult.setLayout(temp[1]);
        searchResult.setSpreadIndex(Integer.parseInt(temp[2]));
        searchResult.setPageIndex(Integer.parseInt(temp[3]));
        searchResult.setPdfPageIndex(cursor.getInt(1));
        searchResult.setPdfPath(cursor.getString(2));

        if (!TextUtils.isEmpty(cursor.getString(3))) {
            searchResult.setPreviewPath(document.getDocumentPath() + File.separator + cursor.getString(3));
        } else {
            searchResult.setPreviewPath("");
        }

        searchResult.setSnippet(cursor.getString(5));
        searchResult.setPageName(cursor.getString(4));
        searchResult.setDocId(cursor.getString(6));

        // Uses SearchResult's equals, so an equal result that is already present is skipped and
        // null is returned.
        if (searchResultsPlus != null && searchResultsPlus.contains(searchResult)) {
            // this page has already been added
            return null;
        }

        return searchResult;
    }

    public synchronized boolean databaseIsOpen() {
        return _database != null && _database.isOpen();
    }

    /**
     * The caller must close the cursor; column 0 is the rowid that other methods treat as the
     * issue's index id.
     */
    public Cursor issueCursor(String issueId) {
        return _database.rawQuery("SELECT rowid, IssueId, IndexComplete FROM Indexed WHERE IssueId=?", new String[]{issueId});
    }

    /**
     * Returns the new rowid, or -1 if the insert fails; the issue starts as not complete.
     */
    public synchronized long initIndexedIssue(String issueId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("IndexComplete", 0);
        contentValues.put("IssueId", issueId);

        return _database.insert("Indexed", null, contentValues);
    }

    public synchronized boolean deleteIndexedIssue(String issueId) {
        int result = _database.delete("Indexed", "IssueId = ?", new String[]{issueId});
        return result > 0;
    }

    /**
     * A substring match, so "12" also deletes "issue_123" and any other IssueId containing it.
     */
    public synchronized boolean deleteIndexedIssueById(String id) {
        int result = _database.delete("Indexed", "IssueId LIKE ?", new String[]{"%" + id + "%"});
        return result > 0;
    }

    /**
     * Returns true when at least one Indexed row had that exact IssueId.
     */
    public synchronized boolean updateIndexedIssueIsComplete(String issueId, int isComplete) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("IndexComplete", isComplete);

        int result = _database.update("Indexed", contentValues, "IssueId=?", new String[]{issueId});
        return result > 0;
    }

    public synchronized boolean updateIndexedIssueName(String oldIssueId, String newIssueId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("IssueId", newIssueId);

        int result = _database.update("Indexed", contentValues, "IssueId=?", new String[]{oldIssueId});
        return result > 0;
    }

    /**
     * Returns the Page paths stored for the issue in cursor order, or an empty list when there are
     * none.
     */
    public List<String> getIndexedPath(String issueId) {
        List<String> list = new ArrayList<String>();

        String selectQuery = "SELECT Page.Path FROM Page WHERE Page.IssueId=?";
        String[] cols = new String[]{issueId};

        Cursor cursor = _database.rawQuery(selectQuery, cols);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.getCount() > 0 && cursor.moveToNext()) {
                    String s = cursor.getString(0);
                    list.add(s);
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the distinct indexed terms that begin with prefix, or null when the database is
     * unset or nothing matches; callers get null rather than an empty list. "%" or "_" inside
     * prefix act as LIKE wildcards.
     */
    @Nullable
    public List<String> queryIndexedWordsStartingWith(@NonNull String prefix) {
        if (_database != null) {
            String selectQuery = "SELECT term FROM __terms WHERE term LIKE ? GROUP BY term;";
            Cursor cursor = _database.rawQuery(selectQuery, new String[]{prefix + "%"});
            if (cursor == null) {
                return null;
            }

            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }

            List<String> indexedWords = new ArrayList<>();
            while (cursor.moveToNext()) {
                String indexedWord = cursor.getString(0);
                indexedWords.add(indexedWord);
            }

            cursor.close();

            return indexedWords;
        }

        return null;
    }
}
