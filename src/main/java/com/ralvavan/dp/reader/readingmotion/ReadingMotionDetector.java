/*
 * Works out which reading motion and reading zone of a page is visible on screen or has been
 * tapped. Zone rectangles in the page model are fractions of the page. Every method maps them to
 * screen space by scaling with frameToScreen's size and offsetting by its origin; the point-based
 * methods also add the scroll offset stored in a Size's width and height. The visibility overload
 * picks the zone with the largest visible share, and the point overload picks the last zone
 * containing the point. Both build their result through createReadingMotionDetectEvent and return
 * null on no match, while detectSceneId returns a scene id instead.
 */
package com.ralvavan.dp.reader.readingmotion;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;

import java.util.List;

abstract public class ReadingMotionDetector
{

    private static final String LOG_TAG = "ReadingMotionDetector";
    private static final boolean DEBUG_ENABLE = true;

    /**
     * Scores each zone of each motion by the percentage of its screen area lying inside
     * visibleRectF and keeps the best. The score is read from areaOfVisibleIntersectingReadingZone
     * after the intersect call, so that call must leave the overlap in its argument.
     */
    public static ReadingMotionDetectEvent detectReadingMotion(LayoutContainer layoutContainer, Constants.Rect frameToScreen, Constants.Rect visibleRectF, Constants.Size scrollView)
    {

        // Only meaningful once a zone wins; with no winner the method returns null and this
        // default is never handed out.
        Constants.Point pTarget = new Constants.Point(0, 0);

        // Unlike the point overload, there is no null check on the page model, the list or its
        // entries.
        List<ReadingMotion> lstReadingMotion = layoutContainer.getPageModel().getReadingMotions();

        int numberOfReadingMotion = lstReadingMotion.size();
        int numberOfReadingZones;

        Constants.Rect newReadingZoneArea = new Constants.Rect();
        Constants.Rect areaOfVisibleIntersectingReadingZone = new Constants.Rect();

        double currentPercentageIntersection = 0;
        double greatestIntersectionPercentage = 0;

        int currentIndexRM = -1;
        int currentIndexRZ = -1;

        // On parcourt les ReadingMotions
        for (int indexRM = 0; indexRM < numberOfReadingMotion; ++indexRM)
        {

            ReadingMotion currentReadingMotion = lstReadingMotion.get(indexRM);

            numberOfReadingZones = currentReadingMotion.getReadingZones().size();

            // On parcourt les ReadingZones
            for (int indexRZ = 0; indexRZ < numberOfReadingZones; ++indexRZ)
            {

                ReadingZone readingZone = currentReadingMotion.getReadingZones().get(indexRZ);

                // On determine la zone de push absolue
                newReadingZoneArea.origin.x = frameToScreen.origin.x + (readingZone.getZone().origin.x * frameToScreen.size.width);
                newReadingZoneArea.origin.y = frameToScreen.origin.y + (readingZone.getZone().origin.y * frameToScreen.size.height);
                newReadingZoneArea.size.width = readingZone.getZone().size.width * frameToScreen.size.width;
                newReadingZoneArea.size.height = readingZone.getZone().size.height * frameToScreen.size.height;

                // Copy first so the intersection shrinks only the copy, leaving newReadingZoneArea
                // as the full zone for the denominator.
                areaOfVisibleIntersectingReadingZone.set(newReadingZoneArea);

                visibleRectF.intersect(areaOfVisibleIntersectingReadingZone);

                // Visible share in percent. For example, a 400x200 zone whose visible part is
                // 400x100 scores 40000 / 80000 * 100 = 50.
                currentPercentageIntersection = areaOfVisibleIntersectingReadingZone.size.width * areaOfVisibleIntersectingReadingZone.size.height / (newReadingZoneArea.size.width * newReadingZoneArea.size.height) * 100;

                // Strict comparison: among equal scores the first zone in list order wins, and a
                // score of 0 never wins, so a page with nothing visible gives null.
                if (currentPercentageIntersection > greatestIntersectionPercentage)
                {
                    // The centre is taken before the origin is shifted below, so pTarget stays in
                    // screen coordinates.
                    pTarget = areaOfVisibleIntersectingReadingZone.getCenter();

                    // pTarget is the center of the intersection area
                    areaOfVisibleIntersectingReadingZone.origin.x = (areaOfVisibleIntersectingReadingZone.origin.x - frameToScreen.origin.x) + scrollView.width;
                    areaOfVisibleIntersectingReadingZone.origin.y = (areaOfVisibleIntersectingReadingZone.origin.y - frameToScreen.origin.y) + scrollView.height;

                    // Cloned because this rect object is reused and overwritten for the next zone.
                    layoutContainer.setDebugReadingMotion((Constants.Rect) areaOfVisibleIntersectingReadingZone.clone());

                    currentIndexRM = indexRM;
                    currentIndexRZ = indexRZ;

                    greatestIntersectionPercentage = currentPercentageIntersection;
                }
            }
        }

        if (currentIndexRM == -1 || currentIndexRZ == -1)
        {
            return null;
        }

        // Invalidation happens only when a zone was found.
        layoutContainer.invalidate();

        ReadingMotion readingMotion = lstReadingMotion.get(currentIndexRM);

        return ReadingMotionDetector.createReadingMotionDetectEvent(layoutContainer, pTarget, currentIndexRM, currentIndexRZ, readingMotion);
    }

    /**
     * Point overload: finds a zone whose scrolled screen rectangle contains p. The loops never
     * break, so when zones overlap the last match in list order wins, and p itself becomes the
     * event's target.
     */
    public static ReadingMotionDetectEvent detectReadingMotion(LayoutContainer pageContainer, Constants.Rect frameToScreen, Constants.Point p, Constants.Size scrollVieww)
    {

        if (pageContainer == null || pageContainer.getPageModel() == null)
        {
            return null;
        }

        List<ReadingMotion> readingMotions = pageContainer.getPageModel().getReadingMotions();

        int indexRM = -1;
        int indexRZ = -1;

        Constants.Rect rzr = new Constants.Rect();

        if (readingMotions != null)
        {

            int readingMotionIdx = 0;

            for (ReadingMotion rm : readingMotions)
            {

                if (rm == null || rm.getReadingZones() == null)
                {
                    // The index still advances for a skipped motion, so readingMotionIdx keeps
                    // matching the position used by readingMotions.get below.
                    readingMotionIdx++;
                    continue;
                }

                int readingZoneIdx = 0;

                for (ReadingZone rz : rm.getReadingZones())
                {

                    // Same mapping as the visibility overload, plus the scroll offset held in
                    // scrollVieww's width and height.
                    rzr.origin.x = frameToScreen.origin.x + (rz.getZone().origin.x * frameToScreen.size.width) + scrollVieww.width;
                    rzr.origin.y = frameToScreen.origin.y + (rz.getZone().origin.y * frameToScreen.size.height) + scrollVieww.height;

                    rzr.size.width = rz.getZone().size.width * frameToScreen.size.width;
                    rzr.size.height = rz.getZone().size.height * frameToScreen.size.height;

                    if (rzr.contains(p))
                    {

                        indexRZ = readingZoneIdx;
                        indexRM = readingMotionIdx;

                    }

                    readingZoneIdx++;
                }

                readingMotionIdx++;
            }
        }

        if (indexRM == -1 || indexRZ == -1)
        {
            return null;
        }

        pageContainer.invalidate();

        ReadingMotion readingMotion = readingMotions.get(indexRM);

        return ReadingMotionDetector.createReadingMotionDetectEvent(pageContainer, p, indexRM, indexRZ, readingMotion);

    }

    /**
     * Returns the scene id of the first motion, in list order, with a zone containing tappedPoint,
     * or null if none is found. It reads the page through getPage() rather than getPageModel() and
     * checks nothing for null.
     */
    public static String detectSceneId(LayoutContainer pageContainer, Constants.Rect frameToScreen, Constants.Point tappedPoint, Constants.Size scrollViewScroll)
    {

        String sceneId = null;

        for (ReadingMotion rm : pageContainer.getPage().getReadingMotions())
        {

            for (ReadingZone rz : rm.getReadingZones())
            {

                double x = frameToScreen.origin.x + (rz.getZone().origin.x * frameToScreen.size.width) + scrollViewScroll.width;
                double y = frameToScreen.origin.y + (rz.getZone().origin.y * frameToScreen.size.height) + scrollViewScroll.height;
                double width = rz.getZone().size.width * frameToScreen.size.width;
                double height = rz.getZone().size.height * frameToScreen.size.height;

                Constants.Rect rzr = new Constants.Rect(x, y, width, height);

                if (rzr.contains(tappedPoint))
                {

                    // The id always comes from the motion's first zone, whichever of its zones was
                    // hit.
                    sceneId = rm.getReadingZones().get(0).getSceneID();

                    // This ends only the zone loop; the check below decides whether the motion
                    // loop stops too.
                    break;
                }

            }

            // a motion without scene id lets the search go on with the next one
            if (sceneId != null)
            {
                return sceneId;
            }
        }

        // Reached only with null: either no zone contained the point, or every hit motion's first
        // zone had no id.
        return sceneId;

    }

    /**
     * Fills a new event from its arguments without copying, so the event shares pTarget and
     * readingMotion with the caller.
     */
    public static ReadingMotionDetectEvent createReadingMotionDetectEvent(LayoutContainer layoutContainer, Constants.Point pTarget, int indexRM, int indexRZ, ReadingMotion readingMotion)
    {
        ReadingMotionDetectEvent readingMotionDetectEvent = new ReadingMotionDetectEvent(layoutContainer);
        readingMotionDetectEvent.setPTarget(pTarget);
        readingMotionDetectEvent.setIndexRM(indexRM);
        readingMotionDetectEvent.setIndexRZ(indexRZ);
        readingMotionDetectEvent.setReadingMotion(readingMotion);
        return readingMotionDetectEvent;
    }
}
