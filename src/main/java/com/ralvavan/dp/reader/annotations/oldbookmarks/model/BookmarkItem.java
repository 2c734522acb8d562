package com.ralvavan.dp.reader.annotations.oldbookmarks.model;

import com.j256.ormlite.field.DatabaseField;

public abstract class BookmarkItem implements Comparable<BookmarkItem>
{
    public static final String ID_BOOKMARKISSUE = "IssueId";
    public static final String ID_BOOKMARK = "bookmarkId";
    public static final String ID_ARTICLEID = "articleId";
    public static final String ID_PAGEID = "pageId";
    public static final String TITLE = "title";
    public static final String ID_ARTICLENAME = "articleName";
    public static final String ID_PAGENAME = "pageName";

    /**
     * Stays null until ORMLite inserts the row and writes back the generated key.
     */
    @DatabaseField(columnName = ID_BOOKMARK, generatedId = true)
    protected Long _bookmarkId;

    /**
     * Starts at 0 so an item made with the no-arg constructor never has a null id for equals or
     * compareTo.
     */
    @DatabaseField(columnName = ID_ARTICLEID, index = true)
    protected Integer _articleId = 0;

    @DatabaseField(columnName = ID_PAGEID, index = true)
    protected Integer _pageId = 0;

    protected String idx_position;

    @DatabaseField(columnName = TITLE)
    protected String _title = "";

    @DatabaseField(columnName = ID_ARTICLENAME, index = true)
    private String _articleName = "";

    @DatabaseField(columnName = ID_PAGENAME, index = true)
    private String _pageName = "";

    /**
     * Stored as the issue's IssueId key. foreignAutoRefresh makes ORMLite load the whole issue
     * when this item is read, so getBookmarkIssue returns a filled object rather than one holding
     * only the id.
     */
    @DatabaseField(columnName = ID_BOOKMARKISSUE, foreign = true, foreignAutoRefresh = true)
    protected BookmarkIssue _bookmarkIssue;

    public BookmarkItem()
    {
    }

    /**
     * The int arguments are autoboxed into the Integer fields, so items built here always have
     * non-null ids.
     */
    public BookmarkItem(BookmarkIssue bookmarkIssue, int articleId, int pageId, String articleName, String pageName, String title)
    {
        _articleId = articleId;
        _pageId = pageId;
        setArticleName(articleName);
        setPageName(pageName);
        _title = title;
        _bookmarkIssue = bookmarkIssue;
    }

    public Long getBookmarkId()
    {
        return _bookmarkId;
    }

    public int getPageId()
    {
        return _pageId;
    }

    public int getArticleId()
    {
        return _articleId;
    }

    public String getTitle()
    {
        return _title;
    }

    public void setTitle(String title)
    {
        this._title = title;
    }

    public BookmarkIssue getBookmarkIssue()
    {
        return _bookmarkIssue;
    }

    /**
     * Any BookmarkItem subclass is accepted, so a note and a bookmark on the same article and page
     * are equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;
        if (obj instanceof BookmarkItem)
        {
            BookmarkItem bookmarkItem = (BookmarkItem) obj;
            return sameValue(_articleId, bookmarkItem._articleId) && sameValue(_pageId, bookmarkItem._pageId);
        }
        return false;
    }

    /**
     * For example, (article 3, page 7) sorts before (3, 9) and after (2, 50). Unlike sameValue,
     * the Integer compareTo calls throw NullPointerException if an id is null.
     */
    @Override
    public int compareTo(BookmarkItem another)
    {
        if (sameValue(_articleId, another._articleId))
            return _pageId.compareTo(another._pageId);
        return _articleId.compareTo(another._articleId);
    }

    // Compares boxed ids by value rather than by reference
    private static boolean sameValue(Integer first, Integer second)
    {
        return first == null ? second == null : first.equals(second);
    }

    public String getPageName()
    {
        return _pageName;
    }

    public void setPageName (String pagename)
    {
        _pageName = pagename;
    }

    public String getArticleName()
    {
        return _articleName;
    }

    public void setArticleName (String articlename)
    {
        _articleName= articlename;
    }

}
