/*
 * Holds one text-search hit. processSearchResult first passes the string map to PageSearchResult,
 * then reads article, layout, spread, page, preview path, page name, PDF page index and snippet
 * from it. getInformations writes those same eight keys back out as strings. compareTo orders hits
 * by article index and then page name, while equals matches on article index and issue id.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchresult;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class TextSearchResult extends PageSearchResult implements Comparable<TextSearchResult>
{
    /**
     * Keys of the string map that processSearchResult reads and getInformations writes; both sides
     * must use these same constants.
     */
    public static final String TEXT_ARTICLE_ID = "ralvavan.Text_ArticleId_SearchResult";
    public static final String TEXT_LAYOUT_CODE = "ralvavan.Text_LayoutCode_SearchResult";
    public static final String TEXT_SPREAD_ID = "ralvavan.Text_SpreadId_SearchResult";
    public static final String TEXT_PAGE_ID = "ralvavan.Text_PageId_SearchResult";
    public static final String TEXT_PREVIEW_PATH = "ralvavan.Text_PreviewPath_SearchResult";
    public static final String TEXT_PAGE_NAME = "ralvavan.Text_PageName_SearchResult";
    public static final String TEXT_INDEX_IN_PDF = "ralvavan.Text_IndexInPdf_SearchResult";
    public static final String TEXT_SNIPPET = "ralvavan.Text_Snippet_SearchResult";

    /**
     * Numeric fields stay 0 and text fields stay null until a non-empty value arrives for their
     * key.
     */
    private int _articleId;
    private String _layoutCode;
    private int _spreadId;
    private int _pageId;
    private String _previewPath;
    private String _pageName;
    private int _indexInPdf;
    private String _snippet;

    public TextSearchResult(Context context)
    {
        super(context);
    }

    @Override
    public void processSearchResult(Map<String, String> searchResultInformations) throws Exception
    {
        // The superclass reads its own keys first, so an exception there leaves every field of
        // this class unchanged.
        super.processSearchResult(searchResultInformations);

        String articleId = searchResultInformations.get(TEXT_ARTICLE_ID);
        String layoutCode = searchResultInformations.get(TEXT_LAYOUT_CODE);
        String spreadId = searchResultInformations.get(TEXT_SPREAD_ID);
        String pageId = searchResultInformations.get(TEXT_PAGE_ID);
        String previewPath = searchResultInformations.get(TEXT_PREVIEW_PATH);
        String pageName = searchResultInformations.get(TEXT_PAGE_NAME);
        String indexInPdf = searchResultInformations.get(TEXT_INDEX_IN_PDF);
        String snippet = searchResultInformations.get(TEXT_SNIPPET);

        // Each key is applied only when non-empty, so a missing or empty entry keeps the earlier
        // value rather than resetting it. Integer.parseInt throws NumberFormatException on text
        // such as "12a", and any fields parsed before that point stay set.
        if(!TextUtils.isEmpty(articleId))
        {
            _articleId = Integer.parseInt(articleId);
        }

        if(!TextUtils.isEmpty(layoutCode))
        {
            _layoutCode = layoutCode;
        }

        if(!TextUtils.isEmpty(spreadId))
        {
            _spreadId = Integer.parseInt(spreadId);
        }

        if(!TextUtils.isEmpty(pageId))
        {
            _pageId = Integer.parseInt(pageId);
        }

        if(!TextUtils.isEmpty(previewPath))
        {
            _previewPath = previewPath;
        }

        if(!TextUtils.isEmpty(pageName))
        {
            _pageName = pageName;
        }

        if(!TextUtils.isEmpty(indexInPdf))
        {
            _indexInPdf = Integer.parseInt(indexInPdf);
        }

        if(!TextUtils.isEmpty(snippet))
        {
            _snippet = snippet;
        }
    }

    @Override
    public Map<String, String> getInformations()
    {
        // Only this class's eight keys go in, not the superclass's. Unset ints come out as "0" and
        // unset text as a null value, so passing this map back to processSearchResult restores the
        // ints and skips the nulls.
        Map<String, String> informations = new HashMap<String, String>();

        informations.put(TEXT_ARTICLE_ID, Integer.toString(_articleId));
        informations.put(TEXT_LAYOUT_CODE, _layoutCode);
        informations.put(TEXT_SPREAD_ID, Integer.toString(_spreadId));
        informations.put(TEXT_PAGE_ID, Integer.toString(_pageId));
        informations.put(TEXT_PREVIEW_PATH, _previewPath);
        informations.put(TEXT_PAGE_NAME, _pageName);
        informations.put(TEXT_INDEX_IN_PDF, Integer.toString(_indexInPdf));
        informations.put(TEXT_SNIPPET, _snippet);

        return informations;
    }

    @Override
    public boolean equals(Object object)
    {
        if(object != null && object instanceof TextSearchResult)
        {
            // Two hits are equal when they share an article index and an issue id, whatever their
            // page, so hits on different pages of one article are equal.
            if(_articleId == ((TextSearchResult) object).getArticleIndex() && _issueId.equals(((TextSearchResult) object).getIssueId()))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public int compareTo(TextSearchResult another)
    {
        // Orders by article index, then by page name. A null page name sorts before any other.
        if(getArticleIndex() != another.getArticleIndex())
        {
            // Returning -1 or 1 instead of subtracting the indexes avoids int overflow; for
            // example, Integer.MIN_VALUE minus 1 would wrap to a positive number.
            return getArticleIndex() < another.getArticleIndex() ? -1 : 1;
        }
        if(this.getPageName() == null || another.getPageName() == null)
        {
            // Example: a null name on this side and "p2" on the other gives 0 - 1 = -1, and two
            // null names give 0.
            return (this.getPageName() == null ? 0 : 1) - (another.getPageName() == null ? 0 : 1);
        }
        return this.getPageName().compareTo(another.getPageName());
    }

    @Override
    public String toString()
    {
        // The article, layout, spread and page ids are left out of this text.
        return "\nISSUE:" + _issueId + "\nSEARCHED-TEXT:" + _searchedText + "\nPATH:" + _path + "\nPREVIEW:" + _previewPath + "\nPAGE-NAME:" + _pageName + "\nINDEX-IN-PDF:" + _indexInPdf + "\nSNIPPET:" + _snippet;
    }

    /**
     * Reads _articleId, the value stored under TEXT_ARTICLE_ID. The setters below assign directly,
     * without the empty-string check that processSearchResult applies.
     */
    public int getArticleIndex()
    {
        return _articleId;
    }

    public void setArticleIndex(int articleIndex)
    {
        _articleId = articleIndex;
    }

    public String getLayout()
    {
        return _layoutCode;
    }

    public void setLayout(String layout)
    {
        _layoutCode = layout;
    }

    public int getPageIndex()
    {
        return _pageId;
    }

    public void setPageIndex(int pageIndex)
    {
        _pageId = pageIndex;
    }

    public int getSpreadIndex()
    {
        return _spreadId;
    }

    public void setSpreadIndex(int spreadIndex)
    {
        _spreadId = spreadIndex;
    }

    public String getPreviewPath()
    {
        return _previewPath;
    }

    public void setPreviewPath(String previewPath)
    {
        _previewPath = previewPath;
    }

    public String getPageName()
    {
        return _pageName;
    }

    public void setPageName(String pageName)
    {
        _pageName = pageName;
    }

    public int getPdfPageIndex()
    {
        return _indexInPdf;
    }

    public void setPdfPageIndex(int indexInPdf)
    {
        _indexInPdf = indexInPdf;
    }

    public String getSnippet()
    {
        return _snippet;
    }

    public void setSnippet(String snippet)
    {
        _snippet = snippet;
    }
}
