/*
 * An immutable value that holds one page's ID, thumbnail path and display title, built by the page
 * grid and shown by each grid cell.
 */
package com.ralvavan.playerscreen.pagesview;

/**
 * A PageItem Data
 */
public class AFPageItemData
{
    private String _pageID;
    private String _url;
    private String _title;

    public AFPageItemData(String pageID, String url, String title)
    {
        super();

        _pageID = pageID;
        _url = url;
        _title = title;
    }

    public String getPageID()
    {
        return _pageID;
    }

    public String getUrl()
    {
        return _url;
    }

    public String getTitle()
    {
        return _title;
    }
}
