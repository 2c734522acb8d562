/*
 * Builds and queries a per-document full-text search index in SQLite. open() opens either a
 * prebuilt index file that the document reports or a database created through the helper, and
 * every query or write afterwards checks the opened flag and does nothing when it is false.
 * createIndex() walks each article, layout and spread, extracts the text of each PDF background
 * page and stores it with createPage(), resuming after the last stored page, then marks the
 * database as indexed. search() runs a prefix full-text match joining Page and PageContent and
 * turns each row into a SearchResult through processCursor(). The last searched text lives in a
 * static field shared by all instances.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.ZalteroUtils;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.zaltero.sdk.pdf.PDFPage;
import com.zaltero.sdk.pdf.TextPage;

import java.util.ArrayList;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class ZaveIndexDB {

	/**
	 * Set only by open() and close(); while false, search, createPage, exists, isIndexed and
	 * getLastPage return their empty defaults without touching _db.
	 */
	private boolean _isOpened;
	private AVEDocument _doc;

	private SQLiteDatabase _db;

	private SearchDatabaseOpenHelper _searchDatabaseHelper;
	/**
	 * Static, so shared by every instance; search() stores each query here and release() resets it
	 * to an empty string.
	 */
	private static String _searchedText;

	public ZaveIndexDB(Context context, AVEDocument doc) {
		_doc = doc;
		_searchDatabaseHelper = new SearchDatabaseOpenHelper(context, _doc.getLocalSearchDBPath());
	}

	public static String getSearchedText() {
		return _searchedText;
	}

	public static void release() {
		_searchedText = "";
	}

	/**
	 * Prefers the document's prebuilt index when it reports one; otherwise the helper opens or
	 * creates the local database at the path given in the constructor. Any exception leaves
	 * _isOpened false, so later calls become no-ops.
	 */
	public void open() {
		try {
			if (_doc != null) {
				if (_doc.hasZaveSearchIndexDB()) {
					_db = SQLiteDatabase.openDatabase(_doc.getSearchDBPath(), null, 16);
					_isOpened = true;
				} else {
					_db = _searchDatabaseHelper.getWritableDatabase();
					_isOpened = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			_isOpened = false;
		}
	}

	/**
	 * _db is null if open() never succeeded; there is nothing to close then.
	 */
	public void close() {
		if (_db != null) {
			_db.close();
		}
		_isOpened = false;
	}

	/**
	 * Process the request and put every occurrence in the ArrayList
	 * 
	 * @param cursor
	 * @param text
	 * @return
	 */
	protected List<SearchResult> processCursor(Context context, AVEDocument doc, String text, Cursor cursor) {
		List<SearchResult> listResults = new ArrayList<SearchResult>();

		while (cursor.moveToNext()) {
			SearchResult sR = new SearchResult();
			sR.searchedText = text;

			// Column positions follow the SELECT list in SEARCH_QUERRY: 0 ArticleId, 1 LayoutCode,
			// 2 SpreadId, 3 PageId, 4 IndexInPdf, 5 PdfPath, 6 PreviewPath, 7 IssueId, 8 the
			// snippet; reordering that list changes what these reads return.
			sR.articleIndex = cursor.getInt(0);
			sR.layout = cursor.getString(1);
			sR.spreadIndex = cursor.getInt(2);
			sR.pageIndex = cursor.getInt(3);
			sR.pdfPageIndex = cursor.getInt(4);

			// createIndex() stores paths relative to the document folder, so the document path of
			// this instance, not of the doc argument, is put back in front.
			sR.pdfPath = _doc.getDocumentPath() + "/" + cursor.getString(5);
			sR.previewPath = _doc.getDocumentPath() + "/" + cursor.getString(6);

			sR.snippet = cursor.getString(8);

			// The caption is rebuilt from the live page model through doc rather than read from
			// the stored PageName column.
			sR.pageName = SpreadHelper.getPageCaptionForDisplay(doc.getPage(context, sR.articleIndex, sR.spreadIndex), sR.pageIndex);

			listResults.add(sR);
		}
		// The cursor is closed here, so callers must not use it afterwards.
		cursor.close();

		return listResults;
	}

	public synchronized List<SearchResult> search(Context context, AVEDocument doc, String text) {

		// Recorded even when the database is not open, in which case the method returns null
		// rather than an empty list.
		_searchedText = text;

		List<SearchResult> results = null;
		if (_isOpened) {
			StringBuilder sQuerry = new StringBuilder();

			sQuerry.append(SEARCH_QUERRY);

			// SEARCH_QUERRY has no WHERE clause, so the match condition becomes part of the JOIN's
			// ON clause.
			sQuerry.append(" AND ");

			// The searched text is bound as a parameter, never concatenated into the SQL
			sQuerry.append("PageContent MATCH ?");

			// The text is wrapped in double quotes with a trailing star, a full-text prefix
			// phrase: searching sea becomes "sea*" and matches words starting with sea.
			String[] selectionArgs = new String[] { "\"" + text + "*\"" };

			Cursor cursor = _db.rawQuery(sQuerry.toString(), selectionArgs);
			results = processCursor(context, doc, text, cursor);
		}

		return results;
	}

	public synchronized void setIsIndexed(boolean isIndexed) {
		// A row is inserted only while the Indexed table is still empty, so once a row exists
		// further calls do nothing.
		if (_db != null && !isIndexed()) {
			ContentValues values = new ContentValues();

			int databaseValue = 0;
			if (isIndexed) {
				databaseValue = 1;
			}

			values.put("IsIndexed", databaseValue);
			_db.insert("Indexed", null, values);
		}
	}

	/**
	 * Create a row in database
	 * 
	 * @param articleIndex
	 * @param layoutCode
	 * @param spreadIndex
	 * @param pageIndex
	 * @param pdfPath
	 * @param previewPath
	 * @param pageName
	 * @param pdfPageIndex
	 * @param pageContent
	 * @return The row Id returned by the Page insert, or -1 if nothing was inserted
	 */
	public synchronized long createPage(int articleIndex, String layoutCode, int spreadIndex, int pageIndex, String pdfPath, String previewPath,
			String pageName, int pdfPageIndex, String pageContent) {

		long id = -1;

		if (_isOpened) {

			// Both inserts share one transaction, so a page row is not committed without its text
			// or the reverse; endTransaction in finally rolls back when setTransactionSuccessful
			// was not reached.
			_db.beginTransaction();

			try {
				// Set Page
				ContentValues values = new ContentValues();
				values.put("ArticleId", articleIndex);
				values.put("LayoutCode", layoutCode);
				values.put("SpreadId", spreadIndex);
				values.put("PageId", pageIndex);
				values.put("PdfPath", pdfPath);
				values.put("PreviewPath", previewPath);
				values.put("PageName", pageName);
				values.put("IndexInPdf", pdfPageIndex);
				id = _db.insert("Page", null, values);

				// Set PageContent
				ContentValues contentValues = new ContentValues();
				// Giving the text row the same rowid as the Page row is what lets SEARCH_QUERRY
				// join the two tables on rowid.
				contentValues.put("rowid", id);
				contentValues.put("Content", pageContent);
				_db.insert("PageContent", null, contentValues);

				_db.setTransactionSuccessful();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				_db.endTransaction();
			}
		}

		return id;
	}

	/**
	 * If the request return a value, means that the row exists
	 * 
	 * @param articleIndex
	 * @param layoutCode
	 * @param spreadIndex
	 * @param pageIndex
	 * @return
	 */
	public synchronized boolean exists(int articleIndex, String layoutCode, int spreadIndex, int pageIndex) {

		boolean exists = false;
		if (_isOpened) {
			ContentValues values = new ContentValues();
			values.put("ArticleId", articleIndex);
			values.put("LayoutCode", layoutCode);
			values.put("SpreadId", spreadIndex);
			values.put("Page.PageId", pageIndex);

			// LayoutCode is bound as an argument while the three integers are written into the
			// clause directly; a row matching all four columns makes the cursor non-empty.
			String whereClause = "LayoutCode=? AND ArticleId=" + articleIndex + " AND SpreadId=" + spreadIndex + " AND Page.PageId=" + pageIndex;
			String[] whereArgs = new String[1];
			whereArgs[0] = layoutCode;

			Cursor cursor = _db.query("Page", new String[] { "ArticleId" }, whereClause, whereArgs, null, null, null);

			exists = cursor.moveToFirst();

			cursor.close();
		}

		return exists;
	}

	public synchronized boolean isIndexed() {
		boolean isIndexed = false;

		if (_isOpened) {
			// Any row counts as indexed; the stored IsIndexed value itself is not read.
			Cursor cursor = _db.query("Indexed", new String[] { "IsIndexed" }, null, null, null, null, null);
			isIndexed = cursor.moveToFirst();
			cursor.close();
		}

		return isIndexed;
	}

	public SearchResult getLastPage() {
		SearchResult sR = null;
		if (_isOpened) {
			String[] selectionArgs = null;
			// There is no ORDER BY, so moveToLast takes whichever row the database returns last,
			// which createIndex treats as the most recently stored page. Returns null when the
			// table is empty or the database is not open.
			String sQuerry = "SELECT ArticleId, LayoutCode, SpreadId, Page.PageId From Page";
			Cursor cursor = _db.rawQuery(sQuerry, selectionArgs);

			if (cursor.moveToLast()) {
				sR = new SearchResult();
				sR.articleIndex = cursor.getInt(0);
				sR.layout = cursor.getString(1);
				sR.spreadIndex = cursor.getInt(2);
				sR.pageIndex = cursor.getInt(3);
			}
			cursor.close();
		}

		return sR;
	}

	public void createIndex() {
		try {
			// Skipped once the flag row exists, so this method does not rebuild a finished index;
			// an interrupted run resumes because stored rows are kept and the flag is set only at
			// the end.
			if (_isOpened && !isIndexed()) {

				// currentThreadTimeMillis counts CPU time of this thread, so the logged duration
				// excludes time spent waiting.
				long time = SystemClock.currentThreadTimeMillis();

				boolean goOn = false;
				int artIndex = -1;
				int spreadIndex = -1;
				int pageIndex = -1;

				// With no stored page, goOn starts true and every page is indexed; otherwise it
				// stays false until the loop passes the last stored page.
				SearchResult sR = getLastPage();
				if (sR != null) {
					artIndex = sR.getArticleIndex();
					spreadIndex = sR.getSpreadIndex();
					// pageIndex is the stored page position, matched against the element index below.
					pageIndex = sR.getPageIndex();
				} else {
					goOn = true;
				}

				List<Article> articles = _doc.getArticles();
				for (Article article : articles) {
					List<Layout> layouts = article.getLayouts();
					for (Layout layout : layouts) {
						List<Page> pages = layout.getPages();
						for (Page page : pages) {
							if (page instanceof Spread) {
								List<LayoutElementDescription> elements = page.getBackgroundElements();

								// index counts every background element of the spread, PDF or not,
								// and serves both as the stored page position and as the thumbnail
								// entry to pick.
								int index = 0;
								for (LayoutElementDescription description : elements) {
									if (description instanceof LEBackgroundPDFDescription && page instanceof Spread) {

										if (goOn) {

											String pdfPath = ((LEBackgroundPDFDescription) description).getFileSource().getAbsoluteFilePath();
											int pdfPageIndex = ((LEBackgroundPDFDescription) description).getPageIndex();

											String content = null;
											try {
												// An extraction failure is printed and leaves
												// content null, so that page is skipped rather than
												// stopping the run.
												PDFPage p = ZalteroUtils.getParsedPage(ZalteroUtils.createDocumentFromPath(pdfPath), pdfPageIndex, true);
												TextPage textPage = new TextPage(p, pdfPageIndex);
												content = textPage.getChars(0, textPage.getCharCount());
											} catch (Exception e) {
												e.printStackTrace();
											}

											// Pages with no extractable text get no row, so search
											// cannot find them.
											if (!TextUtils.isEmpty(content)) {

												String previewPath = page.getThumbnailFilePath();
												if (!TextUtils.isEmpty(previewPath) && previewPath.contains(";")) {
													// The thumbnail path holds one entry per page, separated by ';'
													String[] splittedPath = previewPath.split(";");
													// When the list has no entry at index, the whole
													// unsplit string is kept.
													if (index < splittedPath.length) {
														previewPath = splittedPath[index];
													}
												}

												// B is the default and the code for PDF document
												// types; otherwise vertical layouts get V and
												// horizontal ones H.
												String layoutCode = "B";

												if (_doc.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
													layoutCode = "B";
												} else if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_VERTICAL) {
													layoutCode = "V";
												} else if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL) {
													layoutCode = "H";
												}

												// The document path is cut from both file paths so
												// they are stored relative; processCursor puts it
												// back.
												createPage(page.getArticleIndex(), layoutCode, page.getIndexInArticle(), index, pdfPath.replace(_doc.getDocumentPath(), ""),
														previewPath != null ? previewPath.replace(_doc.getDocumentPath(), "") : null,
														SpreadHelper.getPageCaptionForDisplay(page, index), pdfPageIndex, content);
											}
										}

										// Resume indexing after the last page already stored
										if (page.getArticleIndex() == artIndex && page.getIndexInArticle() == spreadIndex && index == pageIndex) {
											// Checked after the indexing step, so the last stored
											// page itself is not inserted again: with last stored
											// article 0, spread 2, position 1, indexing restarts
											// at the element right after that one.
											goOn = true;
										}
									}
									index++;
								}
							}
						}
					}
				}

				// Reached only if no exception escaped the loop; otherwise the flag stays unset
				// and the next call resumes from getLastPage.
				setIsIndexed(true);

				Log.e("Debug", ">>> Time to index Document " + (SystemClock.currentThreadTimeMillis() - time));

				// Unset old cache database
				_doc.resetSearchIndexDBCache();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The column order here fixes the indexes read in processCursor; snippet wraps each matched
	 * term in a bold coloured font tag for display.
	 */
	private final String SEARCH_QUERRY = "SELECT ArticleId, LayoutCode, SpreadId, Page.PageId, IndexInPdf, PdfPath, PreviewPath, IssueId, "
			+ "snippet(PageContent,'<b><font color=\"#73cdff\">','</font></b>') " + "FROM Page " + "JOIN PageContent ON Page.rowid = PageContent.rowid";

}
