/*
 * A ReaderLocation of type LOCATION_TYPE_ARTICLE whose location string is an article number, kept
 * as text and never parsed, so setLocation and setArticleNumber write the same field.
 */
package com.ralvavan.dp.reader.model.locations;

import android.support.annotation.NonNull;

public class ArticleLocation extends ReaderLocation
{
    private String _articleNumber;

    /**
     * The ReaderLocation factories use this constructor: they create the object empty and then
     * pass the decoded text to setLocation.
     */
    @Deprecated
    public ArticleLocation()
    {
        super(ReaderLocation.LOCATION_TYPE_ARTICLE);
    }

    @Deprecated
    public ArticleLocation(String articleNumber)
    {
        super(ReaderLocation.LOCATION_TYPE_ARTICLE);
        _articleNumber = articleNumber;
    }

    public ArticleLocation(@NonNull String readerId, @NonNull String articleNumber)
    {
        super(ReaderLocation.LOCATION_TYPE_ARTICLE, readerId);
        _articleNumber = articleNumber;
    }

    @Override
    public String getLocation()
    {
        return _articleNumber;
    }

    @Override
    public void setLocation(String location)
    {
        _articleNumber = location;
    }

    public String getArticleNumber()
    {
        return _articleNumber;
    }

    public void setArticleNumber(String articleNumber)
    {
        _articleNumber = articleNumber;
    }

    /**
     * Prints the number twice, once through getLocation and once directly, because both read the
     * same field.
     */
    @Override
    public String toString()
    {
        return "ArticleLocation [location=" + getLocation() + ", articleNumber=" + _articleNumber + "]";
    }
}
