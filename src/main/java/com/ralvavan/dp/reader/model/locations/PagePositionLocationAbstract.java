/*
 * Addresses a page by three ints, section, spread and page, and converts them to and from a
 * slash-separated string such as 3/0/12 for ReaderLocation's encode and decode. Subclasses differ
 * only in the location type they pass to the package-private constructor, which every other
 * constructor chains to. Unlike ReaderLocation, equality accepts any subclass and compares the
 * numbers, the type and the reader id. clone makes a shallow field copy.
 */
package com.ralvavan.dp.reader.model.locations;

import java.util.Arrays;

public abstract class PagePositionLocationAbstract extends ReaderLocation implements Cloneable
{

    private static final long serialVersionUID = 1L;

    protected String location;
    
    protected int _numSection;

    protected int _numSpread;

    protected int _numPage;

    /**
     * The two-argument constructor already parses the string, so setLocation runs twice on the
     * same text with the same result.
     */
    @Deprecated
    public PagePositionLocationAbstract(String location)
    {
        this(null, location);
        setLocation(location);
    }

    @Deprecated
    public PagePositionLocationAbstract(int numSection, int numSpread, int numPage)
    {
        this(null, numSection, numSpread, numPage);
    }

    /**
     * The only constructor that stores values. The public constructors reach it with
     * LOCATION_TYPE_PAGE_POSITION and with -1 for each number they do not set.
     */
    PagePositionLocationAbstract (int locationType, String readerId, int numSection, int numSpread, int numPage) {
        super(locationType, readerId);
        _numSection = numSection;
        _numSpread = numSpread;
        _numPage = numPage;
    }

    public PagePositionLocationAbstract()
    {
        this(null, -1, -1, -1);
    }

    public PagePositionLocationAbstract(String readerId, String location)
    {
        this(readerId, -1, -1, -1);
        setLocation(location);
    }

    public PagePositionLocationAbstract(String readerId, int numSection, int numSpread, int numPage)
    {
        this(LOCATION_TYPE_PAGE_POSITION, readerId, numSection, numSpread, numPage);
    }
    
    private static String getPageReference(final int section, final int spread, final int page) {
        return section + "/" + spread + "/" + page;
    }
    
    /**
     * The string is rebuilt from the numbers on every call, so section 1, spread 4, page 0 gives
     * 1/4/0 whatever string was last passed to setLocation.
     */
    @Override
    public String getLocation()
    {
        return getPageReference(_numSection, _numSpread, _numPage);
    }

    /**
     * A null argument is ignored. Each part that is present overwrites its number, and a missing
     * part keeps its old value: 2/7 sets section 2 and spread 7 and leaves the page alone. A part
     * that is not an integer makes parseInt throw NumberFormatException, and any parts before it
     * are already stored by then.
     */
    @Override
    public void setLocation(String location)
    {
        if (location != null)
        {
            this.location = location;
            String[] values = location.split("/");
            if (values.length > 0) {
                _numSection = Integer.parseInt(values[0]);
            }
            if (values.length > 1) {
                _numSpread = Integer.parseInt(values[1]);
            }
            if (values.length > 2) {
                _numPage = Integer.parseInt(values[2]);
            }
        }
    }

    public int getNumSection()
    {
        return _numSection;
    }

    public void setNumSection(int numSection)
    {
        this._numSection = numSection;
    }

    public int getNumSpread()
    {
        return _numSpread;
    }

    public void setNumSpread(int numSpread)
    {
        this._numSpread = numSpread;
    }

    public int getNumPage()
    {
        return _numPage;
    }

    public void setNumPage(int _numPage)
    {
        this._numPage = _numPage;
    }
    
    /**
     * Gives the same text as getLocation, built with String.format instead of concatenation.
     */
    public String getPath()
    {
        return String.format("%d/%d/%d", _numSection, _numSpread, _numPage);
    }

    @Override
    public String toString()
    {
        return "PagePositionLocation [numSection=" + _numSection
                + ", numSpread=" + _numSpread
                + ", numPage=" + _numPage
                + "]";
    }

    /**
     * Any page position can match another one with the same location type, numbers and reader
     * id. Like hashCode, this takes the location type into account.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
        {
            return false;
        }
        if (!(o instanceof PagePositionLocationAbstract))
        {
            return false;
        }
        PagePositionLocationAbstract pagePosition = (PagePositionLocationAbstract) o;
        return getLocationType() == pagePosition.getLocationType() &&
                _numSection == pagePosition._numSection &&
                _numPage == pagePosition._numPage &&
                _numSpread == pagePosition._numSpread &&
                (getReaderId() == null ? pagePosition.getReaderId() == null : getReaderId().equals(pagePosition.getReaderId()));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {getLocationType(), _numSection, _numSpread, _numPage, getReaderId()});
    }

    /**
     * The class implements Cloneable, so CloneNotSupportedException does not arise here and the
     * catch only prints it. The copy shares the reader id string with the original.
     */
    @Override
    public Object clone() {
        PagePositionLocationAbstract pagePositionLocation = null;
        try
        {
            pagePositionLocation = (PagePositionLocationAbstract) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return pagePositionLocation;
    }
}
