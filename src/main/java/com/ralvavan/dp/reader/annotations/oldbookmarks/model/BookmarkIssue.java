/*
 * Holds one issue, keyed by its string id, as the parent row for bookmarks and notes stored by
 * ORMLite. Its two eager foreign collections are filled from child rows whose IssueId column holds
 * this issue's id. The has-methods let callers test for children without touching a null
 * collection.
 */
package com.ralvavan.dp.reader.annotations.oldbookmarks.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "BookmarkIssue")
public class BookmarkIssue {

    public static final String ID_FIELD_NAME = "IssueId";
    public static final String BOOKMARKS_FIELD_NAME = "bookmarks";
    public static final String BOOKMARKNOTES_FIELD_NAME = "bookmarkNotes";

    /**
     * The issue id is the primary key supplied by the caller, not generated, so two issues built
     * with the same string map to the same row.
     */
    @DatabaseField(columnName = ID_FIELD_NAME, id = true)
    private String _issueId;
    /**
     * With eager set, ORMLite loads every child when the issue is queried; on an issue built with
     * the constructors here, the collection stays null.
     */
    @ForeignCollectionField(columnName = BOOKMARKS_FIELD_NAME, eager = true)
    private ForeignCollection<Bookmark> _bookmarks;
    @ForeignCollectionField(columnName = BOOKMARKNOTES_FIELD_NAME, eager = true)
    private ForeignCollection<BookmarkNote> _bookmarkNotes;

    public BookmarkIssue()
    {
    }

    public BookmarkIssue(String issueId)
    {
        _issueId = issueId;
    }

    public ForeignCollection<Bookmark> getBookmarks()
    {
        return _bookmarks;
    }

    public ForeignCollection<BookmarkNote> getBookmarkNotes()
    {
        return _bookmarkNotes;
    }

    /**
     * The null check comes first because an issue created in code has no collection, so both null
     * and empty give false.
     */
    public boolean hasBookmarks()
    {
        return _bookmarks != null && _bookmarks.size() > 0;
    }

    public boolean hasBookmarkNotes()
    {
        return _bookmarkNotes != null && _bookmarkNotes.size() > 0;
    }

    public String getId()
    {
        return _issueId;
    }

    public void add(Bookmark bookmarkItem)
    {
    }
}
