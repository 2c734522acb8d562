/*
 * Models a layout as an ordered list of pages, a description and a current page, and lets Android
 * pass it between components as a Parcelable. Id, size and browse bar are read through the
 * description, so those getters and toString need a description first, from the one-argument
 * constructor or setLayoutDescription. The current page defaults lazily to the first page.
 */
package com.ralvavan.dp.reader.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;

import java.util.ArrayList;
import java.util.List;

public class Layout implements Parcelable
{
    private List<Page> _pages;
    private LayoutDescription _layoutDescription;
    private Page _currentPage;

    public Layout()
    {
        _pages = new ArrayList<Page>();
    }

    public Layout(LayoutDescription layoutDescription)
    {
        _pages = new ArrayList<Page>();
        _layoutDescription = layoutDescription;
    }

    /**
     * Reads fields in the same order writeToParcel writes them: page list, description, current
     * page. If a read throws, the exception is printed, the page list keeps whatever was read and
     * later fields stay null.
     */
    private Layout(Parcel in)
    {
        try
        {
            this._pages = new ArrayList<Page>();
            in.readList(this._pages, Page.class.getClassLoader());

            this._layoutDescription = in.readParcelable(LayoutDescription.class.getClassLoader());
            this._currentPage = in.readParcelable(Page.class.getClassLoader());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public String getId()
    {
        return _layoutDescription.getId();
    }

    public Constants.Size getSize()
    {
        return _layoutDescription.getSize();
    }

    public List<Page> getPages()
    {
        return _pages;
    }

    public LayoutDescription getLayoutDescription()
    {
        return _layoutDescription;
    }

    public void setLayoutDescription(LayoutDescription layoutDescription)
    {
        this._layoutDescription = layoutDescription;
    }

    public BrowseBarDescription getBrowseBar()
    {
        return _layoutDescription.getBrowseBar();
    }

    public String toString()
    {
        return "\nLayout [id=" + getId() + ", size=" + getSize() + ", pages=" + _pages + "]\n";
    }

    /**
     * With no page set and a non-empty list, picks the first page and stores it, so later changes
     * to the list do not move it. With no pages and none set it returns null.
     */
    public Page getCurrentPage()
    {
        if (_currentPage == null && _pages.size() > 0)
            _currentPage = _pages.get(0);

        return _currentPage;
    }

    public void setCurrentPage(Page page)
    {
        this._currentPage = page;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeList(_pages);
        dest.writeParcelable(_layoutDescription, flags);
        dest.writeParcelable(_currentPage, flags);
    }

    public static final Parcelable.Creator<Layout> CREATOR = new Parcelable.Creator<Layout>()
    {
        public Layout createFromParcel(Parcel in)
        {
            return new Layout(in);
        }

        public Layout[] newArray(int size)
        {
            return new Layout[size];
        }
    };
}
