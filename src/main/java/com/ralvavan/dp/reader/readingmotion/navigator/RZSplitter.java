/*
 * Static helpers for the split zones of a reading motion. One asks the motion for its zones split
 * at the container's original size and a rolling phase. The other maps a list of zones to screen
 * space and finds which one contains a point.
 */
package com.ralvavan.dp.reader.readingmotion.navigator;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;

import java.util.List;

public abstract class RZSplitter
{

    public static List<ReadingZone> getSplitReadingZonesOriginalSize(LayoutContainer layoutContainer, ReadingMotion readingMotion, float rollingphase)
    {
        // The splitting is done entirely by the motion; this only supplies the container's
        // original size.
        return readingMotion.splitedReadingZonesOriginalSize(layoutContainer.getOriginalSize(), rollingphase);
    }

    /**
     * Returns the index of the first zone whose screen rectangle, computed as frameToScreen origin
     * plus fraction times size plus the scroll offset, contains point. With no match or an empty
     * list it returns 0, the same value as a hit on the first zone.
     */
    public static int findSplitReadingZone(List<ReadingZone> lstReadingZone, Constants.Rect frameToScreen, Constants.Point point, Constants.Size scrollView)
    {
        int indexRZ = 0;
        int indexRZCurrent = 0;

        for (ReadingZone rz : lstReadingZone)
        {
            double x = frameToScreen.origin.x + (rz.getZone().origin.x * frameToScreen.size.width) + scrollView.width;
            double y = frameToScreen.origin.y + (rz.getZone().origin.y * frameToScreen.size.height) + scrollView.height;
            double width = rz.getZone().size.width * frameToScreen.size.width;
            double height = rz.getZone().size.height * frameToScreen.size.height;

            Constants.Rect rzr = new Constants.Rect(x, y, width, height);

            if (rzr.contains(point))
            {
                indexRZ = indexRZCurrent;
                break;
            }

            indexRZCurrent++;
        }

        return indexRZ;
    }

}
