/*
 * Models a page's ordered reading zones as one node in a chain of motions linked through previous
 * and next references, which callers set with the setters. Zone navigation works by position in
 * the zone list. The two split methods build new zone lists by scaling each zone's rectangle by
 * the page size and cutting it into vertical slices of fixed height. The annotation helpers gather
 * results from every zone into one list or map. clone copies the whole chain in both directions,
 * cutting back links for a moment so each recursive clone runs only one way.
 */
package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.layoutelements.translation.AnnotationCoordinate;
import com.ralvavan.dp.reader.model.layoutelements.translation.AnnotationTranslation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.ralvavan.dp.reader.model.Constants.ReadingZoneType.ReadingZoneTypeText;
import static com.ralvavan.dp.reader.model.Constants.ReadingZoneType.ReadingZoneTypeTitle;

/**
 * {@link ReadingMotion} is a linked element that contains {@link ReadingZone}s.
 */
public class ReadingMotion implements Cloneable {

    /**
     * getType returns this value whenever no type has been set.
     */
    public static final String MOTION_TYPE_NONE = "";
    public static final String SMART_READING = "711";
    public static final String SMART_COMICS = "712";
    public static final String SMART_ZOOMING = "730";

    private String _pageID;

    /**
     * The order of this list is the reading order used by the zone navigation methods and by both
     * split methods.
     */
    private ArrayList<ReadingZone> _readingZones = new ArrayList<ReadingZone>();

    /**
     * The setters only assign their own field, so keeping previous and next links consistent
     * across two motions is left to the caller, who must set both sides.
     */
    private ReadingMotion _previousReadingMotion;

    private ReadingMotion _nextReadingMotion;

    private String _type;

    private ReadingMotionDescription _readingMotionDescription;

    public String getPageID() {
        return _pageID;
    }

    public void setPageID(String pageID) {
        _pageID = pageID;
    }

    /**
     * Returns the live list, so changes made through it change this motion.
     */
    public List<ReadingZone> getReadingZones() {
        return _readingZones;
    }

    /**
     * Stores the given list itself; a null argument leaves the null-checking helpers returning
     * empty results.
     */
    public void setReadingZones(ArrayList<ReadingZone> readingZones) {
        _readingZones = readingZones;
    }

    public ReadingMotion getPreviousReadingMotion() {
        return _previousReadingMotion;
    }

    public void setPreviousReadingMotion(ReadingMotion previousReadingMotion) {
        _previousReadingMotion = previousReadingMotion;
    }

    public ReadingMotion getNextReadingMotion() {
        return _nextReadingMotion;
    }

    public void setNextReadingMotion(ReadingMotion nextReadingMotion) {
        _nextReadingMotion = nextReadingMotion;
    }

    public String getType() {
        // A null type reads as MOTION_TYPE_NONE, so callers can compare the result without a null
        // check.
        return _type == null ? MOTION_TYPE_NONE : _type;
    }

    public void setType(String type) {
        _type = type;
    }

    /**
     * Follows previous links to the head of the chain; a motion with no previous link is its own
     * first motion.
     */
    public ReadingMotion getFirstReadingMotion() {
        ReadingMotion reading = _previousReadingMotion;
        if (reading != null) {
            while (reading.getPreviousReadingMotion() != null) {
                reading = reading.getPreviousReadingMotion();
            }
        }
        else {
            reading = this;
        }

        return reading;
    }

    public ReadingMotionDescription getReadingMotionDescription() {
        return _readingMotionDescription;
    }

    public void setReadingMotionDescription(ReadingMotionDescription readingMotionDescription) {
        _readingMotionDescription = readingMotionDescription;
    }

    /**
     * Scales each reading zone to the page size and cuts it into slices of 200 * scale in height.
     */
    public List<ReadingZone> split200pxReadingZones(float scale, Size originalPageSize) {
        // Every zone type is split, and only the type and rectangle carry over to the slices.
        // Results stay in scaled pixel units. Example: page 800 by 1000, scale 2, zone y 0.5 and
        // height 0.25 give height 500 and top 1000, sliced every 400 into heights 400 and 100 at
        // tops 1000 and 1400.
        List<ReadingZone> newReadingZones = new ArrayList<ReadingZone>();

        for (ReadingZone zone : _readingZones) {
            ReadingZone newReadingZone;

            Rect duplicateRect = new Rect(zone.getZone());
            duplicateRect.origin.x *= (originalPageSize.width * scale);
            duplicateRect.origin.y *= (originalPageSize.height * scale);
            duplicateRect.size.width *= (originalPageSize.width * scale);
            duplicateRect.size.height *= (originalPageSize.height * scale);

            double startY = 0;
            double endY = 0;
            // do-while yields at least one slice, so a zone of zero height still produces one
            // slice of height zero.
            do {
                startY = endY;
                endY += 200.0f * scale;
                // Clamps the final slice so the slices together cover exactly the scaled height.
                if (endY > duplicateRect.size.height)
                    endY = duplicateRect.size.height;

                Rect newRect = new Rect();
                newRect.origin.x = duplicateRect.origin.x;
                newRect.origin.y = duplicateRect.origin.y + startY;
                newRect.size.width = duplicateRect.size.width;
                newRect.size.height = endY - startY;

                newReadingZone = new ReadingZone();
                newReadingZone.setType(zone.getType());
                newReadingZone.setZone(newRect);

                newReadingZones.add(newReadingZone);
            } while (endY < duplicateRect.size.height);
        }

        return newReadingZones;
    }

    /**
     * Split the text zones in tiny rectangles
     * 
     * @param originalPageSize the original page size
     * @param minimumPageRatio the minimum page ratio
     * @return the splited reading zones
     */
    public List<ReadingZone> splitedReadingZonesOriginalSize(Size originalPageSize, float minimumPageRatio) {
        // Only text and title zones are split; the slice height is 200 in units of page size times
        // minimumPageRatio, then converted back to the zone's own units. Example: page height 1000
        // and ratio 0.5 give a factor of 500; zone y 0.1 and height 0.8 become 50 and 400, giving
        // two slices of relative height 0.4 at y 0.1 and 0.5.
        List<ReadingZone> newReadingZones = new ArrayList<ReadingZone>();

        for (ReadingZone zone : _readingZones) {
            ReadingZone newReadingZone;
            if (zone.getType() == ReadingZoneTypeText || zone.getType() == ReadingZoneTypeTitle) {
                Rect duplicateRect = new Rect(zone.getZone());
                duplicateRect.origin.x *= (originalPageSize.width * minimumPageRatio);
                duplicateRect.origin.y *= (originalPageSize.height * minimumPageRatio);
                duplicateRect.size.width *= (originalPageSize.width * minimumPageRatio);
                duplicateRect.size.height *= (originalPageSize.height * minimumPageRatio);

                double startY = 0;
                double endY = 0;
                do {
                    startY = endY;
                    endY += 200.0f;
                    if (endY > duplicateRect.size.height) {
                        endY = duplicateRect.size.height;
                    }

                    Rect newRect = new Rect();
                    // Dividing by the same factor returns the slice to the units of the input
                    // zone; a zero page dimension or ratio makes this divisor zero.
                    newRect.origin.x = duplicateRect.origin.x / (originalPageSize.width * minimumPageRatio);
                    newRect.origin.y = (duplicateRect.origin.y + startY) / (originalPageSize.height * minimumPageRatio);
                    newRect.size.width = duplicateRect.size.width / (originalPageSize.width * minimumPageRatio);
                    newRect.size.height = (endY - startY) / (originalPageSize.height * minimumPageRatio);

                    newReadingZone = new ReadingZone();
                    newReadingZone.setType(zone.getType());
                    newReadingZone.setZone(newRect);

                    newReadingZones.add(newReadingZone);
                } while (endY < duplicateRect.size.height);
            }
            else {
                // Other zones are added as the same objects, so the result shares them with this
                // motion.
                newReadingZones.add(zone);
            }
        }

        return newReadingZones;
    }

    @Override
    public String toString() {
        // Neighbours are printed only by page ID, which keeps toString from walking the whole
        // chain.
        String nextReadindMotion = (_nextReadingMotion == null) ? "null" : _nextReadingMotion.getPageID();
        String previousReadindMotion = (_previousReadingMotion == null) ? "null" : _previousReadingMotion.getPageID();

        String infos = "ReadingMotion [pageId=" + _pageID + ", nextReadingMotion=" + nextReadindMotion
                + ", previousReadingMotion=" + previousReadindMotion + "]\n";

        for (ReadingZone zone : getReadingZones()) {
            infos += "\n\t" + zone.toString();
        }

        return infos;
    }

    @Override
    public Object clone() {
        ReadingMotion m = null;
        try {
            m = (ReadingMotion) super.clone();
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        if (_previousReadingMotion != null) {
            // Clearing the neighbour's link back to this motion stops its clone from recursing
            // into this motion again, which would never end; the link is restored right after.
            ReadingMotion temp = _previousReadingMotion._nextReadingMotion;
            _previousReadingMotion._nextReadingMotion = null;
            m._previousReadingMotion = (ReadingMotion) _previousReadingMotion.clone();
            _previousReadingMotion._nextReadingMotion = temp;
            // The copied neighbour is linked back to the new copy instead of to the original
            // motion.
            m._previousReadingMotion._nextReadingMotion = m;
        }
        if (_nextReadingMotion != null) {
            ReadingMotion temp1 = _nextReadingMotion._previousReadingMotion;
            _nextReadingMotion._previousReadingMotion = null;
            m._nextReadingMotion = (ReadingMotion) _nextReadingMotion.clone();
            _nextReadingMotion._previousReadingMotion = temp1;
            m._nextReadingMotion._previousReadingMotion = m;
        }
        if (_readingZones != null) {
            // ArrayList.clone is shallow: the copy gets its own list, but the ReadingZone objects
            // are shared with the original.
            m._readingZones = (ArrayList<ReadingZone>) _readingZones.clone();
        }
        return m;
    }

    public ReadingZone getNextReadingZone(ReadingZone readingZone) {
        if (readingZone == null) {
            return null;
        }
        // ReadingZone does not override equals, so indexOf matches by identity; if the same zone
        // object appears twice, the first position is used.
        int index = _readingZones.indexOf(readingZone);
        if (index == -1 || index + 1 >= _readingZones.size()) {
            return null;
        }
        else {
            return _readingZones.get(index + 1);
        }
    }

    public ReadingZone getFirstReadingZone() {
        // Null-safe, unlike the next and previous lookups, which use the list directly.
        if (_readingZones == null || _readingZones.size() <= 0) {
            return null;
        }

        return _readingZones.get(0);
    }

    public ReadingZone getPreviousReadingZone(ReadingZone readingZone) {
        if (readingZone == null) {
            return null;
        }
        int index = _readingZones.indexOf(readingZone);
        // The test index <= 0 covers both a missing zone and the first zone.
        if (index == -1 || index <= 0) {
            return null;
        }
        else {
            return _readingZones.get(index - 1);
        }
    }

    public ReadingZone getLastReadingZone() {
        if (_readingZones == null || _readingZones.size() <= 0) {
            return null;
        }

        return _readingZones.get(_readingZones.size() - 1);
    }


    public boolean hasReadingZones() {
        return (_readingZones != null && !_readingZones.isEmpty());
    }

    /**
     * Concatenates each zone's annotation IDs in zone order and keeps duplicates.
     */
    public List<String> getAllAnnotation() {
        List<String> allAnnotations = new ArrayList<String>();
        if (_readingZones != null && !_readingZones.isEmpty()) {
            for (ReadingZone zone : _readingZones) {
                allAnnotations.addAll(zone.getAnnotations());
            }
        }
        return allAnnotations;
    }

    /**
     * Coordinates within one zone follow HashMap iteration order, which is unspecified.
     */
    public List<AnnotationCoordinate> getAllAnnotationAbsoluteCoordinates() {
        List<AnnotationCoordinate> allAnnotationCoordinates = new ArrayList<AnnotationCoordinate>();
        if (_readingZones != null && !_readingZones.isEmpty()) {
            for (ReadingZone zone : _readingZones) {
                allAnnotationCoordinates.addAll(zone.getAnnotationAbsoluteCoordinates());
            }
        }
        return allAnnotationCoordinates;
    }

    public Map<String, AnnotationTranslation> getAllAnnotationTranslations() {
        Map<String, AnnotationTranslation> allAnnotationTranslations = new HashMap<String, AnnotationTranslation>();
        if (_readingZones != null && !_readingZones.isEmpty()) {
            for (ReadingZone zone : _readingZones) {
                // When an annotation ID appears in more than one zone, putAll keeps the
                // translation from the later zone.
                allAnnotationTranslations.putAll(zone.getAnnotationTranslations());
            }
        }
        return allAnnotationTranslations;
    }
}
