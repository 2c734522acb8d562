/*
 * Carries one tag between ATTag and ATDbHelper. It is built from a URL alone when a page is
 * tagged, or rebuilt with its stored row id and time when read back, and getContentValue turns it
 * into a row.
 */
package com.at;

import android.content.ContentValues;

/**
 * One tag URL waiting in ATDbHelper's table, with its row id and the time it was tagged.
 */
public class ATTagOperation {

    private final String url;
    private final int id;
    private final long timeStamp;

    public ATTagOperation(String url) {
        // An id of 0 marks a tag that is not yet stored, and the time is taken now.
        this(url, 0, System.currentTimeMillis());
    }

    public ATTagOperation(String url, int id, long timeStamp) {
        this.url = url;
        this.id = id;
        this.timeStamp = timeStamp;
    }

    public String getUrl() {
        return url;
    }

    public int getId() {
        return id;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * The row values; an id of 0 or less leaves the id to the database.
     */
    public ContentValues getContentValue(int id) {
        ContentValues values = new ContentValues();
        // The id written depends only on the argument, not on this object's own id.
        if (id > 0) {
            values.put(ATDbHelper.ID, id);
        }
        values.put(ATDbHelper.URL, url);
        values.put(ATDbHelper.TIME_STAMPES, timeStamp);
        return values;
    }
}
