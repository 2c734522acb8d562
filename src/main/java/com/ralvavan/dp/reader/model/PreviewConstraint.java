/*
 * Holds a preview size limit in public fields; the only constructor assigns all three, so the
 * declared defaults for orientation and exactly are always overwritten.
 */
package com.ralvavan.dp.reader.model;

public class PreviewConstraint
{
    public static int PREVIEW_CONSTRAINT_WIDTH_AND_HEIGHT = 2;
    public static int PREVIEW_CONSTRAINT_WIDTH = 1;
    public static int PREVIEW_CONSTRAINT_HEIGHT = 0;


    public int size;
    public int orientation = 1;
    public boolean exactly = true;

    public PreviewConstraint(int orientation, int size, boolean exactly)
    {
        this.size = size;
        this.orientation = orientation;
        this.exactly = exactly;
    }

}
