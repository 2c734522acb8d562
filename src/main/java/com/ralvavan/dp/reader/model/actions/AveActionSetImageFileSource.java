/*
 * Carries one FileSource for an action that passes the constant -27 to the AveActionDescription
 * constructor; the source stays null until setFileSource is called.
 */
package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.FileSource;

/**
 * Action used to modify an existing image
 *
 */
public class AveActionSetImageFileSource extends AveActionDescription
{
    private FileSource _fileSource;
    
    public AveActionSetImageFileSource()
    {
        super(-27);
    }
    
    public FileSource getFileSource()
    {
        return _fileSource;
    }
    
    public void setFileSource(FileSource fileSource)
    {
        _fileSource = fileSource;
    }
}
