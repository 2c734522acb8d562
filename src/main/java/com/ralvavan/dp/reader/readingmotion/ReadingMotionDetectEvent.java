/*
 * Mutable result of a reading-motion detection. It names the chosen reading motion, the index of
 * that motion and of one of its zones, the point to aim at, and the layout container the detection
 * ran on. Only the container is fixed at construction; the other fields are filled afterwards
 * through setters by ReadingMotionDetector.createReadingMotionDetectEvent.
 */
package com.ralvavan.dp.reader.readingmotion;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;

public class ReadingMotionDetectEvent
{

    /**
     * Position of the chosen motion in the page model's reading-motion list. The detector never
     * builds an event for a miss, so this is not -1 on events it returns.
     */
    private int _indexRM;
    /**
     * Position within the chosen motion's own zone list, not a page-wide index.
     */
    private int _indexRZ;
    private ReadingMotion _readingMotion;
    /**
     * Screen-space target: the centre of the zone's visible part for visibility detection, or the
     * tapped point itself for tap detection.
     */
    private Constants.Point _pTarget;
    private LayoutContainer _layoutContainer;

    public ReadingMotionDetectEvent(LayoutContainer layoutContainer)
    {
        _layoutContainer = layoutContainer;
    }

    public LayoutContainer getLayoutContainer()
    {
        return _layoutContainer;
    }

    public Constants.Point getPTarget()
    {
        return _pTarget;
    }

    public void setPTarget(Constants.Point ptarget)
    {
        _pTarget = ptarget;
    }

    public int getIndexRM()
    {
        return _indexRM;
    }

    public void setIndexRM(int indexRM)
    {
        _indexRM = indexRM;
    }

    public int getIndexRZ()
    {
        return _indexRZ;
    }

    public void setIndexRZ(int indexRZ)
    {
        _indexRZ = indexRZ;
    }

    public ReadingMotion getReadingMotion()
    {
        return _readingMotion;
    }

    public void setReadingMotion(ReadingMotion readingMotion)
    {
        this._readingMotion = readingMotion;
    }
}
