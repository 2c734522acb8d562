/*
 * Holds one rectangle of a page together with ordered shot IDs and annotation IDs, plus maps from
 * those IDs to rectangles and points given relative to that rectangle. The absolute methods place
 * a relative value into the zone's frame by adding the zone origin to the fraction times the zone
 * size. Next, previous, first and last lookups step through the shot and annotation lists by
 * position. clone gives the copy its own zone rectangle but shares all lists and maps with the
 * source.
 */
package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.model.Constants.ReadingZoneType;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.layoutelements.translation.AnnotationCoordinate;
import com.ralvavan.dp.reader.model.layoutelements.translation.AnnotationTranslation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link ReadingZone} is an area of a page with its shots and annotations.
 */
public class ReadingZone implements Cloneable {

    private static final String LOG_TAG = "ReadingZone";

    private Rect _zone;

    private ReadingZoneType _type;

    private String _sceneID;

    /**
     * The order of shot IDs is the navigation order; each ID is also the key into _shotRects.
     */
    private List<String> _shots = new ArrayList<String>();

    private Map<String, Rect> _shotRects = new HashMap<String, Rect>();

    private List<String> _annotations = new ArrayList<String>();

    private Map<String, AnnotationCoordinate> _annotationCoordinates = new HashMap<String, AnnotationCoordinate>();

    private Map<String, AnnotationTranslation> _annotationTranslations = new HashMap<String, AnnotationTranslation>();

    public Rect getZone() {
        return _zone;
    }

    public void setZone(Rect zone) {
        _zone = zone;
    }

    public ReadingZoneType getType() {
        return _type;
    }

    public void setType(ReadingZoneType type) {
        _type = type;
    }

    public String getSceneID() {
        return _sceneID;
    }

    public void setSceneID(String sceneID) {
        _sceneID = sceneID;
    }

    public List<String> getShots() {
        return _shots;
    }

    /**
     * Appends to the existing list rather than replacing it, so calling it twice keeps both lists,
     * duplicates included; a null argument throws NullPointerException.
     */
    public void setShots(List<String> shots) {
        _shots.addAll(shots);
    }

    public Map<String, Rect> getShotRects() {
        return _shotRects;
    }

    public void setShotRects(Map<String, Rect> shotRects) {
        // getShotRect tolerates a null map here and then returns null.
        _shotRects = shotRects;
    }

    public List<String> getAnnotations() {
        return _annotations;
    }

    public void setAnnotations(List<String> annotations) {
        _annotations = annotations;
    }

    public Map<String, AnnotationCoordinate> getAnnotationCoordinates() {
        return _annotationCoordinates;
    }

    public void setAnnotationCoordinates(Map<String, AnnotationCoordinate> annotationCoordinates) {
        _annotationCoordinates = annotationCoordinates;
    }

    public Map<String, AnnotationTranslation> getAnnotationTranslations() {
        return _annotationTranslations;
    }

    public void setAnnotationTranslations(Map<String, AnnotationTranslation> annotationTranslations) {
        _annotationTranslations = annotationTranslations;
    }

    @Override
    public Object clone() {
        ReadingZone rz = null;
        try {
            rz = (ReadingZone) super.clone();
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        } 
        if (_zone != null) {
            rz._zone = (Rect) _zone.clone();
        }
        return rz;
    }

    public Rect getShotRect(String shotId) {
        return _shotRects != null ? _shotRects.get(shotId) : null;
    }

    public AnnotationCoordinate getAnnotationPoint(String annotationId) {
        return _annotationCoordinates != null ? _annotationCoordinates.get(annotationId) : null;
    }

    public Rect getAbsoluteShotRect(String shotId) {
        Rect relativeShotRect = getShotRect(shotId);
        if (relativeShotRect == null || _zone == null)
            return null;

        // The four fields are all overwritten below; the copy only supplies a fresh Rect to fill
        // in.
        Rect absoluteShotRect = new Rect(relativeShotRect);
        // Example: zone origin (0.2, 0.1), size (0.5, 0.4) and relative shot origin (0.5, 0.25),
        // size (0.5, 0.5) give origin (0.45, 0.2) and size (0.25, 0.2).
        absoluteShotRect.origin.x = _zone.origin.x + relativeShotRect.origin.x * _zone.size.width;
        absoluteShotRect.origin.y = _zone.origin.y + relativeShotRect.origin.y * _zone.size.height;
        absoluteShotRect.size.width = _zone.size.width * relativeShotRect.size.width;
        absoluteShotRect.size.height = _zone.size.height * relativeShotRect.size.height;
        return absoluteShotRect;
    }

    public AnnotationCoordinate getAbsoluteAnnotationPoint(AnnotationCoordinate annotationCoordinate) {
        // Returns null for a missing coordinate, a coordinate without a point, or a zone without a
        // rectangle.
        if (annotationCoordinate == null || annotationCoordinate.getPoint() == null || _zone == null)
            return null;

        Point relativePoint = annotationCoordinate.getPoint();
        Point absolutePoint = new Point(relativePoint);
        absolutePoint.x = _zone.origin.x + relativePoint.x * _zone.size.width;
        absolutePoint.y = _zone.origin.y + relativePoint.y * _zone.size.height;
        // The result keeps the annotation ID but carries the absolute point.
        return new AnnotationCoordinate(annotationCoordinate.getAnnotationId(), absolutePoint);
    }

    public AnnotationCoordinate getAbsoluteAnnotationPoint(String annotationId) {
        AnnotationCoordinate relativePoint = getAnnotationPoint(annotationId);
        return getAbsoluteAnnotationPoint(relativePoint);
    }

    /**
     * Entries follow the map's unspecified iteration order, and a coordinate with a null point
     * adds a null entry.
     */
    public List<AnnotationCoordinate> getAnnotationAbsoluteCoordinates() {
        List<AnnotationCoordinate> allAnnotationCoordinates = new ArrayList<AnnotationCoordinate>();
        if (_annotationCoordinates != null && !_annotationCoordinates.isEmpty()) {
            for (AnnotationCoordinate annotationCoordinate : _annotationCoordinates.values()) {
                allAnnotationCoordinates.add(getAbsoluteAnnotationPoint(annotationCoordinate));
            }
        }
        return allAnnotationCoordinates;
    }

    /**
     * Compares ignoring case, unlike the next and previous shot lookups, which use exact equals; a
     * null shot throws NullPointerException.
     */
    public int getIndexOf(String shot) {
        for (int i = 0; i < _shots.size(); i++) {
            if (shot.equalsIgnoreCase(_shots.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An unknown ID or the last shot both give null.
     */
    public String getNextShotId(String shotId) {
        int index = _shots.indexOf(shotId);
        if (index < 0 || index + 1 >= _shots.size()) {
            return null;
        }
        else {
            return _shots.get(index + 1);
        }
    }

    public String getPreviousShotId(String shotId) {
        int index = _shots.indexOf(shotId);
        // The test index <= 0 covers both an unknown ID and the first shot.
        if (index <= 0) {
            return null;
        }
        else {
            return _shots.get(index - 1);
        }
    }

    public String getFirstShotId() {
        if (_shots.size() <= 0) {
            return null;
        }

        return _shots.get(0);
    }

    public String getLastShotId() {
        if (_shots.size() <= 0) {
            return null;
        }

        return _shots.get(_shots.size() - 1);
    }

    public String getNextAnnotationId(String annotationId) {
        int index = _annotations.indexOf(annotationId);
        if (index < 0 || index + 1 >= _annotations.size()) {
            return null;
        }
        else {
            return _annotations.get(index + 1);
        }
    }

    public String getPreviousAnnotationId(String annotationId) {
        int index = _annotations.indexOf(annotationId);
        if (index <= 0) {
            return null;
        }
        else {
            return _annotations.get(index - 1);
        }
    }

    public String getFirstAnnotationId() {
        if (_annotations.size() <= 0) {
            return null;
        }

        return _annotations.get(0);
    }

    public String getLastAnnotationId() {
        if (_annotations.size() <= 0) {
            return null;
        }

        return _annotations.get(_annotations.size() - 1);
    }

    @Override
    public String toString() {
        // Shot rectangles and annotation points are looked up by ID, so IDs without an entry print
        // as null.
        String infos = "ReadingZone [scene ID (" + _sceneID + "); " + "zone (" + _zone + "); type (" + _type + "); "
                + "shots (" + _shots + ")]";

        for (String shotId : _shots) {
            infos += "\n\tShot " + shotId + " - Rect (" + _shotRects.get(shotId) + ")";
        }

        for (String annotationId : _annotations) {
            infos += "\n\tAnnotation " + annotationId + " - Point (" + _annotationCoordinates.get(annotationId) + ")";
        }

        return infos;
    }
}
