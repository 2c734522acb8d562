/*
 * Gives reference-counted access to a document's SQLite full-text search database and turns page
 * matches into SearchResult objects. openDatabase and closeDatabase share _openCounter, and search
 * and queryIndexedWordsStartingWith need the database opened first. search runs a prefix MATCH
 * over PageContent joined to Page, and processCursor maps each row into a result.
 * queryIndexedWordsStartingWith reads the __terms vocabulary table that openDatabase creates.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.locations.InternalPagePositionLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteException;

public class LocalIndexDB {

    private SQLiteDatabase _database;
    private Context _context;
    private AVEDocument _aveDocument;

    private AtomicInteger _openCounter = new AtomicInteger();


    public LocalIndexDB(Context context, AVEDocument aveDocument) {
        _context = context;
        _aveDocument = aveDocument;
    }


    public void openDatabase() {
        // Only the call that moves the count from 0 to 1 opens the file; later calls reuse the
        // same _database, so each open must be paired with one closeDatabase.
        if (_openCounter.incrementAndGet() == 1) {
            _database = SQLiteDatabase.openDatabase(_aveDocument.getSearchDBPath(), null, 16);

            if (_database != null) {
                // __terms is only created on API level 16 and above; fts4aux exposes each term
                // stored in PageContent's full-text index.
                if (Build.VERSION.SDK_INT >= 16) {
                    _database.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS __terms USING fts4aux(PageContent);");
                }
            }
        }
    }

    public void closeDatabase() {
        // The connection is closed only when the last paired caller releases it and the count
        // returns to 0.
        if (_openCounter.decrementAndGet() == 0) {
            _database.close();
        }
    }

    /**
     * Relies on the column order of the query in search: 0 ID, 1 ArticleId, 2 LayoutCode, 3
     * SpreadId, 4 PageId, 5 IndexInPdf, 6 PdfPath, 7 PreviewPath, 9 snippet; the cursor is closed
     * here.
     */
    protected List<SearchResult> processCursor(String searchedText, Cursor cursor) {
        final List<SearchResult> results = new ArrayList<>();

        while (cursor.moveToNext()) {
            String id = cursor.getString(0);

            SearchResult result = new SearchResult();
            result.setSearchedText(searchedText);
            // Stored article, spread and page ids are mapped to the reader's internal
            // section/spread/page numbering, which the result's indexes then hold.
            InternalPagePositionLocation currentLocation = (InternalPagePositionLocation) _aveDocument.mapToInternalLocation(new PagePositionLocation(null, cursor.getInt(1), cursor.getInt(3), cursor.getInt(4)));

            result.setArticleIndex(currentLocation.getNumSection());
            result.setLayout(cursor.getString(2));
            result.setSpreadIndex(currentLocation.getNumSpread());
            result.setPageIndex(currentLocation.getNumPage());
            result.setPdfPageIndex(cursor.getInt(5));
            // Relative paths are resolved against the document folder, so "p3.pdf" becomes
            // documentPath + "/p3.pdf"; null or empty columns leave the path unset.
            if (!TextUtils.isEmpty(cursor.getString(6)))
                result.setPdfPath(_aveDocument.getDocumentPath() + "/" + cursor.getString(6));
            if (!TextUtils.isEmpty(cursor.getString(7)))
                result.setPreviewPath(_aveDocument.getDocumentPath() + "/" + cursor.getString(7));
            result.setSnippet(cursor.getString(9));
            // Rows whose spread has no page in the document are logged and dropped; when there is
            // no caption, id "4" yields page name "5".
            if (_aveDocument.getPage(_context, currentLocation.getNumSection(), currentLocation.getNumSpread()) != null) {
                result.setPageName(SpreadHelper.getPageCaptionForDisplay(_aveDocument.getPage(_context, currentLocation.getNumSection(), currentLocation.getNumSpread()), currentLocation.getNumPage()));

                // Fall back to the 1-based page id when there is no caption
                if (TextUtils.isEmpty(result.getPageName()))
                    result.setPageName(Integer.toString(Integer.parseInt(id) + 1));

                results.add(result);
            } else {
                Log.d("Debug", "processCursor - aricle: " + result.getArticleIndex() + " spread: " + result.getSpreadIndex());
            }
        }

        cursor.close();

        return results;
    }


    /**
     * Returns null when the database is not open, an empty list when SQLite rejects the match
     * expression, otherwise the mapped results.
     */
    public List<SearchResult> search(String searchText) {
        ZaveIndex.setSearchedText(searchText);

        if (_database.isOpen()) {
            // snippet() wraps matched terms in the bold font tags that SearchItemView renders as
            // HTML.
            String select = "SELECT ID, ArticleId, LayoutCode, SpreadId, Page.PageId, IndexInPdf, PdfPath, PreviewPath, IssueId, snippet(PageContent,'<b><font color=\"#73cdff\">','</font></b>') FROM Page JOIN PageContent ON Page.ID = PageContent.PageId AND PageContent MATCH ?";
            Cursor cursor = null;
            try {
                // The trailing * makes the last term a prefix query, so "cat" also matches
                // "catalog".
                cursor = _database.rawQuery(select, new String[]{searchText + "*"});

                return processCursor(searchText, cursor);
            } catch (SQLiteException | android.database.sqlite.SQLiteException e) {
                Log.d("Debug", "search - malformed match expression: " + e.getMessage());
                if (cursor != null)
                    cursor.close();
                return new ArrayList<>();
            }
        }

        return null;
    }

    /**
     * Builds the LIKE pattern by appending %, so "ca" becomes "ca%". Returns null rather than an
     * empty list when nothing matches or the database was never opened.
     */
    public List<String> queryIndexedWordsStartingWith(String radical) {
        if (_database != null) {
            // fts4aux can report one term on several rows, so GROUP BY yields each term once.
            Cursor cursor = _database.rawQuery("SELECT term FROM __terms WHERE term LIKE ? GROUP BY term;", new String[]{radical + "%"});

            if(cursor == null)
                return null;

            if(cursor.getCount() == 0) {
                cursor.close();
                return null;
            }

            List<String> list = new ArrayList<>();

            while(cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }

            cursor.close();
            return list;
        }

        return null;
    }
}
