/*
 * Maps a plain bookmark row to the "Bookmark" table through ORMLite. It adds no columns of its own
 * to those declared on BookmarkItem.
 */
package com.ralvavan.dp.reader.annotations.oldbookmarks.model;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Bookmark")
public class Bookmark extends BookmarkItem {

    /**
     * ORMLite builds objects read from the table through this no-arg constructor and then sets the
     * fields from the row.
     */
    public Bookmark()
    {
    }

    public Bookmark(BookmarkIssue bookmarkIssue, int articleId, int pageId, String articleName, String pageName, String title)
    {
        super(bookmarkIssue, articleId, pageId, articleName, pageName, title);
    }
}
