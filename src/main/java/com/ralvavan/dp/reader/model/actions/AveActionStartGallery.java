/*
 * Describes a gallery action built with the constant 825, holding an AVEGallery, an optional
 * starting image name and an int mode that default to null, null and 0.
 */
package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.gallery.AVEGallery;

public class AveActionStartGallery extends AveActionDescription
{
    private static final long serialVersionUID = 1L;

    /**
     * getTypeId and setTypeId are overridden to read and write this field, so each new instance
     * reports action.showGallery until setTypeId replaces it.
     */
    private String _typeId = "action.showGallery";
    private AVEGallery _gallery;
    private String _imageStarter = null;
    private int _mode = 0;

    public AveActionStartGallery()
    {
        super(825);
    }

    public String getImageStarter()
    {
        return _imageStarter;
    }

    public void setImageStarter(String thiImageStarter)
    {
        _imageStarter = thiImageStarter;
    }

    public int getMode()
    {
        return _mode;
    }

    public void setMode(int _mode)
    {
        this._mode = _mode;
    }

    @Override
    public String getTypeId()
    {
        return _typeId;
    }

    @Override
    public void setTypeId(String typeId)
    {
        _typeId = typeId;
    }

    public AVEGallery getGallery()
    {
        return _gallery;
    }

    public void setGallery(AVEGallery gallery)
    {
        _gallery = gallery;
    }
}
