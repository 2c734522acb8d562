/*
 * Reader event reporting the page that is now current, which may be a spread holding several
 * pages.
 */
package com.ralvavan.dp.reader.model.events.reader;

import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.SpreadHelper;

public class PageChangedEvent extends ReaderEvent
{
    protected Page _currentPage;

    public PageChangedEvent(Page page)
    {
        super();
        _currentPage = page;
    }

    public Page getCurrentPage()
    {
        return _currentPage;
    }

    /**
     * A spread is expanded into its own page list, e.g. a two-page spread yields an array of two;
     * any other page comes back alone in a one-element array.
     */
    public Page[] getVisiblePage()
    {
        if (this._currentPage instanceof Spread)
        {
            return ((Spread) this._currentPage).getPages().toArray(new Page[0]);
        }
        else
        {
            return new Page[]{this._currentPage};
        }
    }

    @Override
    public String toString()
    {
        return "PageChangedEvent: " + SpreadHelper.getPageCaptionForDisplay(_currentPage);
    }
}
