/*
 * Describes a color picker by an image source, an int color channel and a flag for continuous
 * updates. The two-argument constructor sets the channel and the flag. The empty constructor
 * leaves the channel at 0, the flag false and the image null, to be filled through the setters.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LEColorPickerDescription extends LayoutElementDescription
{

    private static final long serialVersionUID = 3526816321587290928L;

    private FileSource _image;
    private int _colorChannel;
    private boolean _continuouslyUpdated;

    public LEColorPickerDescription(int colorChannel, boolean continuouslyUpdated)
    {
        _colorChannel = colorChannel;
        _continuouslyUpdated = continuouslyUpdated;
    }

    public LEColorPickerDescription()
    {

    }

    public int getColorChannel()
    {
        return _colorChannel;
    }

    public void setColorChannel(int colorChannel)
    {
        _colorChannel = colorChannel;
    }

    public boolean isContinuouslyUpdated()
    {
        return _continuouslyUpdated;
    }

    public void setContinuouslyUpdated(boolean continuouslyUpdated)
    {
        _continuouslyUpdated = continuouslyUpdated;
    }

    public FileSource getImage()
    {
        return _image;
    }

    public void setImage(FileSource image)
    {
        _image = image;
    }
}
