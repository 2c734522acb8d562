/*
 * A ReaderLocation of type LOCATION_TYPE_ELEMENT whose location string is an element id.
 * getLocation and setLocation alias getElementID and setElementID, so encode writes the id and
 * decode restores it.
 */
package com.ralvavan.dp.reader.model.locations;

import android.support.annotation.NonNull;

public class ElementLocation extends ReaderLocation
{
    private static final long serialVersionUID = 1L;
    
    private String _elementID;

    @Deprecated
    public ElementLocation()
    {
        super(ReaderLocation.LOCATION_TYPE_ELEMENT);
    }

    @Deprecated
    public ElementLocation(String elementID)
    {
        super(ReaderLocation.LOCATION_TYPE_ELEMENT);
        setElementID(elementID);
    }
    
    /**
     * Also sets the reader id, which ReaderLocation's equals and hashCode compare together with
     * the type and the element id.
     */
    public ElementLocation(@NonNull String readerId, @NonNull String elementID)
    {
        super(ReaderLocation.LOCATION_TYPE_ELEMENT, readerId);
        _elementID = elementID;
    }

    @Override
    public String getLocation()
    {
        return _elementID;
    }

    @Override
    public void setLocation(String location)
    {
        _elementID = location;
    }

    public String getElementID()
    {
        return _elementID;
    }

    public void setElementID(String elementID)
    {
        this._elementID = elementID;
    }
    
    @Override
    public String toString()
    {
        return "ElementLocation [_elementID=" + _elementID + "]";
    }
}
