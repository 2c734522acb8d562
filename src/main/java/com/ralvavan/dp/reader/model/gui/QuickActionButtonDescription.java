package com.ralvavan.dp.reader.model.gui;

/**
 * Model class defining a quick action for the thumbnail screen view in the AVE
 */
public class QuickActionButtonDescription
{
    /**
     * These fields have package access, so other classes in this package can set them without the
     * setters.
     */
    String _uncheckedImagePath;
    String _checkedImagePath;
    int _x;
    int _y;
    int _width;
    int _height;
    /**
     * Null until set; no default alignment is applied.
     */
    private AlignmentEnum _alignment;

    public String getUncheckedImagePath()
    {
        return _uncheckedImagePath;
    }

    public void setUncheckedImagePath(String uncheckedImageFilePath)
    {
        _uncheckedImagePath = uncheckedImageFilePath;
    }

    public String getCheckedImagePath()
    {
        return _checkedImagePath;
    }

    public void setCheckedImagePath(String checkedImageFilePath)
    {
        _checkedImagePath = checkedImageFilePath;
    }

    /**
     * The x coordinate of the button relative to the top left corner of the
     * page's bounding box.
     * 
     * @return The x coordinate of the button relative to the top left corner of
     *         the page's bounding box.
     */
    public int getX()
    {
        return _x;
    }

    public void setX(int x)
    {
        _x = x;
    }

    /**
     * The y coordinate of the button relative to the top left corner of the
     * page's bounding box.
     * 
     * @return The y coordinate of the button relative to the top left corner of
     *         the page's bounding box.
     */
    public int getY()
    {
        return _y;
    }

    public void setY(int y)
    {
        _y = y;
    }

    /**
     * The width of the button.
     * 
     * @return The width of the button.
     */
    public int getWidth()
    {
        return _width;
    }

    public void setWidth(int width)
    {
        _width = width;
    }

    /**
     * The height of the button.
     * 
     * @return The height of the button.
     */
    public int getHeight()
    {
        return _height;
    }

    public void setHeight(int height)
    {
        _height = height;
    }

    public AlignmentEnum getAlignment()
    {
        return _alignment;
    }

    public void setAlignment(AlignmentEnum alignment)
    {
        _alignment = alignment;
    }

    public enum AlignmentEnum
    {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
    }
}
