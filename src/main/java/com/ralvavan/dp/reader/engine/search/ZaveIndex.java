/*
 * Builds and queries a full-text search index for one issue, stored through a CentralizedIndexDB
 * obtained for the folder that contains the document. The Context constructors derive an issue id
 * from the document folder name and fetch that database. indexIssue then either copies an existing
 * search DB (switched off by a flag), runs a PDF pass over background PDF elements, or runs a MAG
 * pass over pages plus the enrichment text of embedded PDF elements and sub layouts. Both passes
 * skip local ids already stored, report per-article progress to a PriorityListener's result
 * receiver, stop at the next article when the listener asks, and mark the issue complete only when
 * they run to the end. The last searched text is kept in a static field that all instances share.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.services.search.listeners.PriorityListener;
import com.zaltero.sdk.pdf.PDFPage;
import com.zaltero.sdk.pdf.TextPage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZaveIndex {
    private final static String TAG = "ZaveIndex_Debug";
    /**
     * When false, the "Create Index" debug logs in indexIssue are skipped; the timing logs at the
     * end of each pass are written regardless of this flag.
     */
    private final static Boolean ENABLE_LOG = false;
    /**
     * While this is false, indexIssue does nothing for a document that already has a search DB:
     * the DB is not copied, and the document is not indexed by either pass.
     */
    private final static Boolean ENABLE_CA_DB_COPY = false;

    private AVEDocument _aveDocument;

    private CentralizedIndexDB _centralizedIndexDB;

    /**
     * Set only by checkExistingDB, so it stays false for the String and AVEDocument-only
     * constructors.
     */
    private boolean _hasExistingDB;

    private String _existingDatabasePath;

    /**
     * True only after initialize(Context, String) has run; the AVEDocument-only constructor leaves
     * it false, and open() then logs an error instead of opening.
     */
    private boolean _DBInitialized;

    private PriorityListener _priorityListener;

    /**
     * Key for every database call in this class, derived by getIssueNameFromAveDocFolder.
     */
    private String _issueId;

    /**
     * Static, so it is shared by every instance: search writes it, and release resets it to an
     * empty string.
     */
    private static String _searchedText;

    public static String getSearchedText() {
        return _searchedText;
    }

    public static void setSearchedText(final String searchedText) {
        _searchedText = searchedText;
    }

    public static void release() {
        _searchedText = "";
    }

    /**
     * Main constructor, needed to index and to search an issue.
     * Use Zave(Context, String) if you only want to centralize issue.
     * @param context
     * @param aveDocument
     */
    public ZaveIndex(Context context, AVEDocument aveDocument) {
        initialize(context, aveDocument);
    }

    /**
     * Secondary constructor, only use to centralize issue.
     * Do not use it to index an issue, use Zave(Context, AveDocument) instead.
     * @param context
     * @param documentPath
     */
    public ZaveIndex(Context context, String documentPath) {
        initialize(context, documentPath);
    }

    /**
     * Constructor without database access; the database can neither be opened nor searched with it.
     * @param aveDocument
     */
    public ZaveIndex(AVEDocument aveDocument) {
        _aveDocument = aveDocument;
    }

    /**
     * The existing-DB check must run before the path-based initialize, because indexIssue relies
     * on _hasExistingDB and _existingDatabasePath being set.
     */
    private void initialize(@NonNull Context context, @NonNull AVEDocument doc) {
        _aveDocument = doc;
        checkExistingDB(doc);
        initialize(context, doc.getDocumentPath());
    }

    private void initialize(@NonNull Context context, @NonNull String aveDocumentPath) {
        _DBInitialized = true;
        _issueId = getIssueNameFromAveDocFolder(aveDocumentPath);
        _centralizedIndexDB = CentralizedIndexDB.getInstance(context, getCacheFolderFromAveDoc(aveDocumentPath));
    }

    private void checkExistingDB(@NonNull AVEDocument doc) {
        if (doc.hasSearchIndexDB()) {
            _hasExistingDB = true;
            _existingDatabasePath = doc.getSearchDBPath();
        }
    }

    /**
     * The database lives in the parent of the document folder; for example, "/x/issues/12_AB"
     * yields "/x/issues".
     */
    private String getCacheFolderFromAveDoc(@NonNull String aveDocumentPath) {
        File aveDocFile = new File(aveDocumentPath);
        return aveDocFile.getParentFile().getAbsolutePath();
    }

    /**
     * Splits the folder name on "_" and keeps the second part only when there are exactly two
     * parts. For example, "12_AB" gives "AB", while "a_b_c" and "issue" are returned whole.
     * Because split drops trailing empty strings, "abc_" is also returned whole.
     */
    private String getIssueNameFromAveDocFolder(@NonNull String aveDocumentPath) {
        String folderName = new File(aveDocumentPath).getName();
        String[] splitted = folderName.split("_");
        if (splitted.length == 2) {
            return splitted[1];
        }

        return folderName;
    }

    /**
     * Open database. Will close with close() method.
     */
    public void open() {
        if (_DBInitialized) {
            _centralizedIndexDB.openDatabase();
        } else {
            Log.e(TAG, "Do not try to open database with Zave(AveDocument) constructor");
        }
    }

    /**
     * Close database.
     */
    public void close() {
        _centralizedIndexDB.closeDatabase();
    }

    /**
     * If you use this method, the indexation can be stopped when a new priority arrives
     * @param priorityListener listener use to communicte with a service or activity
     */
    public void setPriorityListener(PriorityListener priorityListener) {
        _priorityListener = priorityListener;
    }

    /**
     * Check if we already index this issue
     * @return true if issue is already index
     */
    public boolean isAlreadyIndexed() {
        // Treats the issue as indexed only when the first row of the issue cursor has 1 in its
        // third column; an empty cursor yields false. The cursor is closed before returning.
        boolean ret = false;
        if (_centralizedIndexDB != null) {
            Cursor cursor = _centralizedIndexDB.issueCursor(_issueId);
            if (cursor.moveToFirst()) {
                if (cursor.getInt(2) == 1)
                    ret = true;
            }
            cursor.close();
        } else {
            Log.e(TAG, "Do not try to open database with Zave(AveDocument) constructor");
        }

        return ret;
    }

    /**
     * Use to check if issue has already a search DB
     * @return true if there is an existing DB
     */
    public boolean hasExistingDB() {
        return _hasExistingDB;
    }

    /**
     *  Checks if the issue needs to be centralized. <br/>
     *  If:
     *      - Has an existing DB
     *      - PDF
     *      - MAG
     * @return
     */
    public boolean haveToCentralizedDoc() {
        Constants.AVEDocumentType docType = _aveDocument.getDocumentType();
        // A document with its own search DB counts whatever its type is; otherwise only PDF and
        // MAG documents count.
        return _aveDocument.hasSearchIndexDB() ||
                docType.equals(Constants.AVEDocumentType.AVEDocumentTypePdf) ||
                docType.equals(Constants.AVEDocumentType.AVEDocumentTypeMag);
    }

    /**
     * This will define what to index, use isAlreadyIndexed to know if you have to index this issue.
     * Be carefull, needs Zave(Context, AveDocument) in order to work
     */
    public void indexIssue() {
        // Conteol of finding issue
        if (_aveDocument != null) {
            // Index existing DB
            if (_hasExistingDB) {
                if (ENABLE_CA_DB_COPY) {
                    _centralizedIndexDB.copyIndexIssue(_existingDatabasePath, _issueId);
                }

                // Index PDF
            } else if (!isAlreadyIndexed()) {
                // Only PDF and MAG documents are indexed here; other types fall through without
                // any action. An earlier pass that was stopped left the issue incomplete, so it is
                // resumed here, with stored local ids skipped.
                if (_aveDocument.getDocumentType().equals(Constants.AVEDocumentType.AVEDocumentTypePdf)) {
                    if (ENABLE_LOG) {
                        Log.d(TAG, "Create Index for PDF");
                    }
                    createIndexPDF();

                    // Index MAG
                } else if (_aveDocument.getDocumentType().equals(Constants.AVEDocumentType.AVEDocumentTypeMag)) {
                    if (ENABLE_LOG) {
                        Log.d(TAG, "Create Index for MAG");
                    }
                    createIndexMAG();
                }
            }
        } else {
            Log.e(TAG, "Cannot index issue with the the Zave(AveDocument) or Zave(Context, String) constructors");
        }
    }

    private void setProgressToReader(int progress) {
        // Tell the reader the indexation is in progress
        if (_priorityListener != null) {
            if (_priorityListener.getResultReceiver() != null) {
                Bundle bundle = new Bundle();
                // Progress is sent as a percentage under this key with result code 4, so the
                // receiving side must use the same key and code.
                bundle.putInt("AndroidRalvavan.IndexationInProgress", progress);
                _priorityListener.getResultReceiver().send(4, bundle);
            }
        }
    }

    /**
     * This is polled once per article, so a stop request takes effect only after the current
     * article has been fully indexed.
     */
    private boolean isNewPriorityRetrievedFromService() {
        // We check if the indexation is not stopped because of a new priority
        return _priorityListener != null && _priorityListener.stopIndexation();
    }

    private void createIndexPDF() {
        try {
            // When the database is not open, nothing is indexed and the issue is not marked
            // complete, so open() must be called before indexIssue.
            if (_centralizedIndexDB.databaseIsOpen()) {
                long timeBegin = SystemClock.currentThreadTimeMillis();

                // Local ids already stored for this issue; skipping them lets an interrupted pass
                // resume without writing duplicate rows.
                List<String> alreadyIndexedLocalIds = _centralizedIndexDB.getIndexedPath(_issueId);

                int articlesNumber = _aveDocument.getArticles().size();
                boolean stopIndexation = false;
                int progressProportion100 = 0;
                // Scroll each article
                for (Article article : _aveDocument.getArticles()) {
                    progressProportion100++;
                    // Integer percentage per article: with 3 articles it reports 33, 66 and 100.
                    // It is sent before the stop check, so it is reported even for the article at
                    // which indexing stops. With no articles the loop never divides.
                    setProgressToReader(progressProportion100 * 100 / articlesNumber);
                    // Before each article, we check if a new priority hasn't arrived
                    stopIndexation = isNewPriorityRetrievedFromService();
                    if (stopIndexation)
                        break;

                    List<Layout> layouts = article.getLayouts();
                    for (Layout layout : layouts) {
                        List<Page> pages = layout.getPages();
                        // Scroll each page
                        for (Page page : pages) {
                            if (page instanceof Spread) {
                                int pageNumber = 0;

                                for (LayoutElementDescription descriptor : page.getBackgroundElements()) {
                                    // Only LEBackgroundPDFDescription elements hold the PDF text
                                    if (descriptor instanceof LEBackgroundPDFDescription && page instanceof Spread) {

                                        //build the local id

                                        String LE_type = "B";
                                        int articleIdx = page.getArticleIndex();
                                        int layoutIdx = page.getIndexInArticle();
                                        int LE_idx = pageNumber;


                                        // In a PDF document the type stays "B"; the orientation
                                        // checks give "V" or "H" only for other document types.
                                        if (_aveDocument.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
                                            LE_type = "B";
                                        } else if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_VERTICAL) {
                                            LE_type = "V";
                                        } else if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL) {
                                            LE_type = "H";
                                        }

                                        // For example, article 2, layout index 0 and the third
                                        // background element give "2/B/0/2".
                                        String local_id = articleIdx + "/" + LE_type + "/" + layoutIdx + "/" + LE_idx;

                                        // pageNumber must still advance on this skip so that the
                                        // following elements keep their indices.
                                        if (alreadyIndexedLocalIds.contains(local_id)) {
                                            pageNumber++;
                                            continue;
                                        }

                                        String name = SpreadHelper.getPageCaptionForDisplay(page, pageNumber);

                                        String pdfPath = ((LEBackgroundPDFDescription) descriptor).getFileSource().getAbsoluteFilePath();
                                        int pageNum = ((LEBackgroundPDFDescription) descriptor).getPageIndex();

                                        // Here we are getting the text from a Page.
                                        com.zaltero.sdk.pdf.PDFDoc document = ZalteroUtils.createDocumentFromPath(pdfPath);
                                        // Each element re-opens its PDF by path and parses only
                                        // the page that the descriptor points to.
                                        PDFPage parsedPage = ZalteroUtils.getParsedPage(document, pageNum, true);
                                        TextPage textPage = new TextPage(parsedPage, pageNum);
                                        // Takes every character on the page, from index 0 to the
                                        // character count.
                                        String text = textPage.getChars(0, textPage.getCharCount());

                                        // Pages without text are not stored, so they never appear
                                        // among the stored local ids and are extracted again on
                                        // every later run.
                                        if (TextUtils.isEmpty(text)) {
                                            pageNumber++;
                                            continue;
                                        }

                                        //Get thumbnail
                                        String moreThatOneThumbnail = page.getThumbnailFilePath();
                                        // A semicolon-separated path holds one thumbnail per
                                        // background element; the one at pageNumber is picked. For
                                        // example, "a.jpg;b.jpg" at index 1 gives "b.jpg". When
                                        // the index is out of range, the whole string is kept.
                                        if (!TextUtils.isEmpty(moreThatOneThumbnail) && moreThatOneThumbnail.contains(";")) {
                                            String[] thumbnails = moreThatOneThumbnail.split(";");
                                            if (pageNumber < thumbnails.length)
                                                moreThatOneThumbnail = thumbnails[pageNumber];
                                        }

                                        // Do not save the absoluteFilePath but a relative one
                                        if (moreThatOneThumbnail != null)
                                            moreThatOneThumbnail = moreThatOneThumbnail.replace(_aveDocument.getDocumentPath(), "");

                                        _centralizedIndexDB.centralizeIssuePageAndText(_issueId, local_id, pdfPath, pageNum, moreThatOneThumbnail, name, local_id, text);
                                    }
                                    pageNumber++;
                                }
                            }
                        }
                    }
                }

                // A stopped pass leaves the issue incomplete, so isAlreadyIndexed stays false and
                // a later indexIssue resumes the work.
                if (!stopIndexation) {
                    setProgressToReader(100);
                    _centralizedIndexDB.updateIndexedIssueIsComplete(_issueId, 1);

                    // currentThreadTimeMillis measures this thread's CPU time, not wall-clock
                    // time.
                    Log.e("Search_Debug", ">>> Time to create index PDF " + (SystemClock.currentThreadTimeMillis() - timeBegin));
                }
            }
        } catch (Exception e) {
            // Any exception ends the whole pass with only a stack trace, leaving the issue marked
            // incomplete.
            e.printStackTrace();
        }
    }

    /**
     * Public and does no document-type check of its own; it needs an open database and an
     * AVEDocument.
     */
    public void createIndexMAG() {
        try {
            if (_centralizedIndexDB.databaseIsOpen()) {
                long timeBegin = SystemClock.currentThreadTimeMillis();

                List<String> alreadyIndexedLocalIds = _centralizedIndexDB.getIndexedPath(_issueId);

                int articlesNumber = _aveDocument.getArticles().size();
                boolean stopIndexation = false;
                int progressProportion100 = 0;

                // Counts pages across the whole issue, starting at 1, and is used only as the
                // fallback caption. pageNumForLocalId restarts at 0 for each layout.
                int pageNumber = 1;
                // Scroll each article
                for (Article article : _aveDocument.getArticles()) {
                    progressProportion100++;
                    setProgressToReader(progressProportion100 * 100 / articlesNumber);
                    // Before each article, we check if a new priority hasn't arrived
                    stopIndexation = isNewPriorityRetrievedFromService();
                    if (stopIndexation)
                        break;

                    List<Layout> layoutsList = article.getLayouts();

                    // Scroll each layout
                    for (Layout layout : layoutsList) {
                        List<Page> pageList = layout.getPages();

                        int pageNumForLocalId = 0;

                        // Scroll each page
                        for (Page page : pageList) {
                            String LE_type = "B";
                            int articleIdx = page.getArticleIndex();
                            int layoutIdx = page.getIndexInArticle();
                            int LE_idx = pageNumForLocalId;

                            // No PDF case exists here, so a layout that is neither vertical nor
                            // horizontal keeps "B".
                            if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_VERTICAL) {
                                LE_type = "V";
                            } else if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL) {
                                LE_type = "H";
                            }

                            // For example, article 0, a vertical layout, layout index 1 and the
                            // first page give "0/V/1/0".
                            String local_id = articleIdx + "/" + LE_type + "/" + layoutIdx + "/" + LE_idx;

                            // Both counters advance on a skip, keeping captions and ids stable.
                            // The enrichments of a skipped page are not revisited either.
                            if (alreadyIndexedLocalIds.contains(local_id)) {
                                pageNumForLocalId++;
                                pageNumber++;
                                continue;
                            }

                            String name = SpreadHelper.getPageCaptionForDisplay(page, pageNumForLocalId);

                            // Fallback caption: the fifth page processed in the issue gets "5".
                            if (TextUtils.isEmpty(name)) {
                                name = Integer.toString(pageNumber);
                            }

                            //Get thumbnail
                            String thumbPath = page.getPreviewFilePath();
                            // Do not save the absoluteFilePath but a relative one
                            thumbPath = thumbPath.replace(_aveDocument.getDocumentPath(), "");

                            // The page row is written even when the page has no text of its own;
                            // its enrichment rows then refer to it through local_id.
                            _centralizedIndexDB.centralizeIssuePage(_issueId, local_id, thumbPath, name);

                            // Enrichment ids start from the page's own local id, and numbering
                            // starts at 0.
                            indexEnrichmentText(page, 0, local_id, local_id, alreadyIndexedLocalIds);

                            pageNumForLocalId++;
                            pageNumber++;
                        }
                    }
                }

                if (!stopIndexation) {
                    setProgressToReader(100);
                    _centralizedIndexDB.updateIndexedIssueIsComplete(_issueId, 1);

                    Log.e("Search_Debug", ">>> Time to create index MAG " + (SystemClock.currentThreadTimeMillis() - timeBegin));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursively stores the text of every LEPDFDescription in the page, all linked to the
     * top-level pageLocalId. pageNum numbers the stored PDF elements as "<prefix>/#<n>" and
     * advances only after a successful store, so elements without text use up no number. Sub
     * layouts recurse with an extended prefix and a numbering that restarts at 0.
     */
    public void indexEnrichmentText(Page page, int pageNum, String pageLocalId, String localIdPrefix, List<String> alreadyIndexedLocalIds) {
        // Counts sub-layout pages across all sub layouts of this page and is never reset, so its
        // values stay distinct within the page.
        int numEnr = 0;
        for (LayoutElementDescription descriptorLE : page.getLayoutElements()) {
            if (descriptorLE instanceof LEPDFDescription) {

                String local_id = localIdPrefix + "/#" + pageNum;

                // Here we are getting the text from a page.
                String drawablePDFFilePath = ((LEPDFDescription) descriptorLE).getFileSource().getAbsoluteFilePath();
                int drawablePDFPageIndex = ((LEPDFDescription) descriptorLE).getPageIndex();

                String text = null;
                // Extraction failures are caught for each element, so one unreadable PDF leaves
                // text null, and that element is skipped while the rest continue.
                try {
                    com.zaltero.sdk.pdf.PDFDoc document = ZalteroUtils.createDocumentFromPath(drawablePDFFilePath);
                    PDFPage parsedPage = ZalteroUtils.getParsedPage(document, drawablePDFPageIndex, true);
                    TextPage textPage = new TextPage(parsedPage, drawablePDFPageIndex);
                    text = textPage.getChars(0, textPage.getCharCount());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (TextUtils.isEmpty(text)) {
                    continue;
                }

                _centralizedIndexDB.centralizeIssueEnrichment(_issueId, local_id, drawablePDFFilePath, drawablePDFPageIndex, pageLocalId, text);
                pageNum++;

            } else if (descriptorLE instanceof LESubLayoutDescription) {
                // Restarts at 0 for each sub layout, unlike numEnr.
                int currentPageForNTimes = 0;

                // Recurse into each page of the sub layout
                List<Page> pages = ((LESubLayoutDescription) descriptorLE).getPages();
                for (Page subPage : pages) {
                    // For example, with the page "0/V/1/0" and a first sub layout of two pages,
                    // the pages recurse with "0/V/1/0/#0/N/0/0" and "0/V/1/0/#1/N/1/0". Their PDF
                    // elements then append "/#0", "/#1" and so on.
                    indexEnrichmentText(subPage, 0, pageLocalId, localIdPrefix + "/#" + numEnr + "/N/" + currentPageForNTimes
                            + "/0", alreadyIndexedLocalIds);

                    numEnr++;
                    currentPageForNTimes++;
                }
            }
        }

    }

    /**
     * Search from an index table. Be carefull, needs a constructor with a Context to work.
     *
     * @param stringToSearch
     * @param searchResults
     * @return
     */
    public synchronized List<SearchResult> search(String stringToSearch, List<SearchResult> searchResults) {
        // The result is an empty list when this instance has no database (AVEDocument-only
        // constructor).
        List<SearchResult> result = new ArrayList<>();
        if (_centralizedIndexDB != null) {
            // search opens the database itself, so open() need not be called first.
            _centralizedIndexDB.openDatabase();
            // The query is stored in the shared static field before the lookup runs, so it is
            // recorded even if the lookup fails.
            _searchedText = stringToSearch;
            result = _centralizedIndexDB.getIssueSearchResults(_issueId, stringToSearch, searchResults, _aveDocument);
        }
        return result;
    }

    @Nullable
    public List<String> queryIndexedWordsStartingWith(@NonNull String stringToSearch) {
        // Returns null rather than an empty list when there is no database.
        if (_centralizedIndexDB == null)
            return null;
        _centralizedIndexDB.openDatabase();
        return _centralizedIndexDB.queryIndexedWordsStartingWith(stringToSearch);
    }

    public void setIndexIssueCompleted() {
        // Does nothing while the database is closed, so open() must come first.
        if (_centralizedIndexDB.databaseIsOpen()) {
            _centralizedIndexDB.updateIndexedIssueIsComplete(_issueId, 1);
        }
    }
}
