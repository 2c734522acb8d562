/*
 * A ReaderLocation of type LOCATION_TYPE_ANCHOR whose location string is an anchor name.
 * getLocation and setLocation read and write the same field as getAnchorName and setAnchorName,
 * which lets ReaderLocation.decode fill the name from the text after the type.
 */
package com.ralvavan.dp.reader.model.locations;

import android.support.annotation.NonNull;

public class AnchorLocation extends ReaderLocation
{
    private static final long serialVersionUID = 1L;
    
    private String _anchorName;

    /**
     * Leaves the reader id and the anchor name null. createReaderLocationFromInteger builds the
     * object this way before setLocation fills in the name.
     */
    @Deprecated
    public AnchorLocation()
    {
        super(LOCATION_TYPE_ANCHOR);
    }

    @Deprecated
    public AnchorLocation(@NonNull String anchor)
    {
        super(LOCATION_TYPE_ANCHOR);
        setAnchorName(anchor);
    }

    public AnchorLocation(@NonNull String readerId, @NonNull String anchorName)
    {
        super(LOCATION_TYPE_ANCHOR, readerId);
        _anchorName = anchorName;
    }
    
    @Override
    public String getLocation()
    {
        return _anchorName;
    }

    @Override
    public void setLocation(String location)
    {
        _anchorName = location;
    }
    
    public String getAnchorName()
    {
        return _anchorName;
    }

    public void setAnchorName(String anchorName)
    {
        this._anchorName = anchorName;
    }

    @Override
    public String toString()
    {
        return "AnchorLocation [_anchorName=" + _anchorName + "]";
    }

}
