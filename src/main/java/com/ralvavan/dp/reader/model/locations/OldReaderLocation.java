/*
 * Keeps the location as an opaque string under LOCATION_TYPE_OLD_READER (-2) with no reader id, so
 * encode and decode carry the string unchanged.
 */
package com.ralvavan.dp.reader.model.locations;

public class OldReaderLocation extends ReaderLocation
{
    private String _location;
    public OldReaderLocation()
    {
        super(ReaderLocation.LOCATION_TYPE_OLD_READER);
    }

    @Override
    public String getLocation()
    {
        return _location;
    }

    @Override
    public void setLocation(String location)
    {
        _location = location;
    }
}
