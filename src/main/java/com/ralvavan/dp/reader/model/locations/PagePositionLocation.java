/*
 * The page position that ReaderLocation creates for type 0 and for the names NONE and POSITION.
 * Its section, spread and page numbers live in the base class.
 */
package com.ralvavan.dp.reader.model.locations;

public class PagePositionLocation extends PagePositionLocationAbstract
{

    @Deprecated
    public PagePositionLocation(String location)
    {
        super(location);
    }

    @Deprecated
    public PagePositionLocation(int numSection, int numSpread, int numPage)
    {
        super(numSection, numSpread, numPage);
    }

    /**
     * All three numbers start at -1, and the reader id stays null until set.
     */
    public PagePositionLocation()
    {
        this(null, -1, -1, -1);
    }

    public PagePositionLocation(String readerId, String location)
    {
        this(readerId, -1, -1, -1);
        setLocation(location);
    }

    public PagePositionLocation(String readerId, int numSection, int numSpread, int numPage)
    {
        super(LOCATION_TYPE_PAGE_POSITION, readerId, numSection, numSpread, numPage);
    }
}
