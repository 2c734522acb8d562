/*
 * Maps a bookmark that carries free text to the "BookmarkNote" table, adding text and date columns
 * to those inherited from BookmarkItem.
 */
package com.ralvavan.dp.reader.annotations.oldbookmarks.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "BookmarkNote")
public class BookmarkNote extends BookmarkItem {

    public static final String TEXT = "text";
    public static final String DATE = "date";


    @DatabaseField(columnName = TEXT)
    protected String _text;

    /**
     * Defaults to the moment the object is built. For a row read by ORMLite, the default is
     * replaced by the stored value after the no-arg constructor runs.
     */
    @DatabaseField(columnName = DATE)
    protected Date _date = new Date();

    public BookmarkNote()
    {
    }

    public BookmarkNote(BookmarkIssue bookmarkIssue, int articleId, int pageId, String articleName, String pageName, String title, String text)
    {
        super(bookmarkIssue, articleId, pageId, articleName, pageName, title);
        _text = text;
    }

    public Date getDate()
    {
        return _date;
    }

    public String getText()
    {
        return _text;
    }

    public void setText(String text)
    {
        this._text = text;
    }
}
