/*
 * Holds a file source plus a reader location type and location for an action, passing the constant
 * 810 to the AveActionDescription constructor; every field is a plain value set through its
 * setter.
 */
package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.FileSource;

public class AveActionReadModalAVE extends AveActionDescription
{
    private static final long serialVersionUID = 6341847096505163143L;
    private FileSource _fileSource;
    private String _locationType;
    private String _location;

    public AveActionReadModalAVE()
    {
        super(810);
    }

    public FileSource getFileSource()
    {
        return _fileSource;
    }

    public void setFileSource(FileSource fileSource)
    {
        _fileSource = fileSource;
    }

    /**
     * Returns the value stored by setReaderLocationType, which is kept in _locationType, so the
     * getter and field names differ.
     */
    public String getReaderLocationType()
    {
        return _locationType;

    }

    public void setReaderLocationType(String type)
    {
        _locationType = type;
    }

    public String getReaderLocation()
    {
        return _location;
    }

    public void setReaderLocation(String location)
    {
        _location = location;
    }
}
