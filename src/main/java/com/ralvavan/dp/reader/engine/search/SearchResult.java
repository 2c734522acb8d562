/*
 * Holds one search hit: the searched text, the hit's position in article, spread and page indexes,
 * file paths, page caption and snippet. getLocation turns the indexes into a reader location, and
 * equals and compareTo define when two hits count as the same.
 */
package com.ralvavan.dp.reader.engine.search;

import com.ralvavan.dp.reader.model.locations.InternalPagePositionLocation;

import java.util.ArrayList;
import java.util.List;

public class SearchResult implements Comparable<SearchResult> {
    String searchedText;
    String docId;
    int articleIndex;
    String layout;
    int pageIndex;
    int spreadIndex;
    String pdfPath;
    String previewPath;
    String pageName;
    int pdfPageIndex;
    String snippet;
    String docPath;
    /**
     * Starts as an empty list, so getOffsets never returns null unless setOffsets is given null.
     */
    List<OffsetResult> offsets = new ArrayList<>();

    public String getSearchedText() {
        return searchedText;
    }

    public void setSearchedText(String searchedText) {
        this.searchedText = searchedText;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public int getArticleIndex() {
        return articleIndex;
    }

    public void setArticleIndex(int articleIndex) {
        this.articleIndex = articleIndex;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getSpreadIndex() {
        return spreadIndex;
    }

    public void setSpreadIndex(int spreadIndex) {
        this.spreadIndex = spreadIndex;
    }

    public String getPdfPath() {
        return pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public int getPdfPageIndex() {
        return pdfPageIndex;
    }

    public void setPdfPageIndex(int pdfPageIndex) {
        this.pdfPageIndex = pdfPageIndex;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public List<OffsetResult> getOffsets() {
        return offsets;
    }

    public void setOffsets(List<OffsetResult> offsets) {
        this.offsets = offsets;
    }

    public String getDocPath() {
        return docPath;
    }

    public void setDocPath(String docPath) {
        this.docPath = docPath;
    }


    private InternalPagePositionLocation _readerLocation;

    /**
     * Creates the location once and later updates that same object in place with an
     * "article/spread/page" string, so article 2, spread 5, page 1 gives "2/5/1"; callers holding
     * an earlier return see the change.
     */
    public InternalPagePositionLocation getLocation() {
        if (_readerLocation == null) {
            _readerLocation = new InternalPagePositionLocation(null, articleIndex, spreadIndex, pageIndex);
        } else {
            _readerLocation.setLocation(String.format("%d/%d/%d", articleIndex, spreadIndex, pageIndex));
        }
        return _readerLocation;
    }

    @Override
    public boolean equals(Object o) {

        if (o == null || !(o instanceof SearchResult))
            return false;


        // Equality uses only searched text, article index and docId, so two hits on different
        // pages of one article in the same document are equal.
        SearchResult otherObject = (SearchResult) o;

        // Compare searched text, article and document
        return (searchedText.equals(otherObject.getSearchedText()) && articleIndex == otherObject.getArticleIndex() && docId.equals(otherObject.getDocId()));
    }

    @Override
    public int compareTo(SearchResult o) {
        // Returns 0 when article index and page name both match, and 1 otherwise, whichever object
        // is compared first.
        if (this.getArticleIndex() == o.getArticleIndex() && this.getPageName().equals(o.getPageName()))
            return 0;
        else
            return 1;
    }
}
