/*
 * Searches the centralized index database and turns each cursor row into an ISearchResult. init
 * must run first, because it gets the CentralizedIndexDB instance for the inherited context and
 * cache folder and opens it. search queries across the kiosk for text. fullSearch queries within
 * the current issue only and fills in page, preview, snippet and layout details per hit.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchtype;

import android.content.Context;
import android.database.Cursor;

import com.ralvavan.dp.reader.engine.search.CentralizedIndexDB;
import com.ralvavan.dp.reader.engine.search.multisearch.searchresult.ISearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextSearch extends MultiSearch
{
    protected CentralizedIndexDB _centralizedIndexDB;

    public TextSearch(final Context context)
    {
        super(context);
    }

    @Override
    public void init()
    {
        // The database is resolved from fields inherited from MultiSearch, so those must be set
        // before init is called.
        _centralizedIndexDB = CentralizedIndexDB.getInstance(_context, _cacheFolder);
        _centralizedIndexDB.openDatabase();
    }


    @Override
    public List<ISearchResult> search(final String text)
    {
        final List<ISearchResult> searchResults = new ArrayList<ISearchResult>();

        // Each kiosk row yields one result whose issue id comes from column 0; a null cursor
        // yields an empty list.
        final Cursor cursor = _centralizedIndexDB.getKioskSearchResults(text);
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                final Map<String, String> iSearchResultInfo = new HashMap<String, String>();
                iSearchResultInfo.put("ralvavan.Multi_SearchedText_SearchResult", text);
                // Kiosk hits carry no page location, so the page path is a fixed placeholder of
                // three zero segments.
                iSearchResultInfo.put("ralvavan.Page_Path_SearchResult", "0/0/0");
                iSearchResultInfo.put("ralvavan.Page_IssueId_SearchResult", cursor.getString(0));
                searchResults.add(createSearchResult(iSearchResultInfo, "ralvavan.Text_SearchResult"));
            }
            cursor.close();
        }

        return searchResults;
    }
    
    @Override
    public List<ISearchResult> fullSearch(final String textToSearch, final int maxResults)
    {
        final List<ISearchResult> searchResults = new ArrayList<ISearchResult>();

        // With no current issue id there is nothing to scope the query to, and an empty list is
        // returned.
        if (_uniqueIssueId != null)
        {
            final Cursor cursor = _centralizedIndexDB.getIssueSearchResults(_uniqueIssueId, textToSearch, maxResults);
            if (cursor != null)
            {
	            while (cursor.moveToNext())
	            {
	                final Map<String, String> iSearchResultInfo = new HashMap<String, String>();
	                final String path = cursor.getString(2);
	                // The preview path keeps what precedes the issue id in column 2, then appends
	                // the issue id and column 3. For example, "a/b/ISSUE/x" with issue "ISSUE"
	                // gives "a/b/" as the first piece, so the preview becomes "a/b/ISSUE" plus
	                // column 3.
	                final String[] pathSplit = path.split(_uniqueIssueId);
	                iSearchResultInfo.put("ralvavan.Multi_SearchedText_SearchResult", textToSearch);
	                iSearchResultInfo.put("ralvavan.Page_IssueId_SearchResult", cursor.getString(6));
	                iSearchResultInfo.put("ralvavan.Text_PreviewPath_SearchResult", pathSplit[0] + _uniqueIssueId + cursor.getString(3));
	                iSearchResultInfo.put("ralvavan.Text_PageName_SearchResult", cursor.getString(4));
	                iSearchResultInfo.put("ralvavan.Text_IndexInPdf_SearchResult", Integer.toString(cursor.getInt(1)));
	                iSearchResultInfo.put("ralvavan.Text_Snippet_SearchResult", cursor.getString(5));
	                // Column 0 is read as at least four slash-separated segments: article id,
	                // layout code, spread id and page id.
	                final String[] pdfPath = cursor.getString(0).split("/");
	                iSearchResultInfo.put("ralvavan.Text_ArticleId_SearchResult", pdfPath[0]);
	                iSearchResultInfo.put("ralvavan.Text_LayoutCode_SearchResult", pdfPath[1]);
	                iSearchResultInfo.put("ralvavan.Text_SpreadId_SearchResult", pdfPath[2]);
	                iSearchResultInfo.put("ralvavan.Text_PageId_SearchResult", pdfPath[3]);
                    // The page path drops the layout code, so "A/L/S/P" becomes "A/S/P".
                    iSearchResultInfo.put("ralvavan.Page_Path_SearchResult", pdfPath[0] + '/' + pdfPath[2] + '/' + pdfPath[3]);
	
	                ISearchResult iSearchResult;
					// A failure while building one result is printed and that row skipped; the
					// remaining rows are still processed.
					try {
						iSearchResult = _searchResultFactory.createSearchResult("ralvavan.Text_SearchResult");
						iSearchResult.processSearchResult(iSearchResultInfo);
						searchResults.add(iSearchResult);
					} catch (Exception e) {
						e.printStackTrace();
					}
	            }
	            // The cursor is closed only after every row has been consumed.
	            cursor.close();
            }
        }

        return searchResults;
    }
}
