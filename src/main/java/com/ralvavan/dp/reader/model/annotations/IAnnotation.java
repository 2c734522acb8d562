/*
 * Describes one annotation without tying it to a store: its kind, color, selection points and
 * text, where it sits in the document, and the user, issue, id, dates and deletion flag that
 * identify and track it.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.graphics.PointF;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

/**
 * An annotation of a document (note, highlight, bookmark...), wherever it is kept.
 */
public interface IAnnotation {

    public AnnotationTypeEnum getType();

    public void setType(AnnotationTypeEnum type);

    public int getColor();

    public void setColor(int color);

    /**
     * Points of the selected area the annotation covers.
     */
    public PointF[] getSelectionPoints();

    public void setSelectionPoints(PointF[] selectionPoints);

    public String getText();

    public void setText(String text);

    public String getPath();

    public void setPath(String path);

    /**
     * Read-only here: this contract has no setter for the location object, unlike the location
     * type and id strings.
     */
    public ReaderLocation getLocation();

    public String getTitle();

    public void setTitle(String title);

    /**
     * isDeleted is overloaded: the no-argument form reads the flag, and the form taking a boolean
     * sets it.
     */
    public boolean isDeleted();

    public void isDeleted(boolean isDeleted);

    public String getMetadata();

    public void setMetadata(String metadata);

    public String getUserId();

    public void setUserId(String userId);

    public String getIssueId();

    public void setIssueId(String issueId);

    public String getId();

    public void setId(String id);

    /**
     * Dates are boxed Long, so null can stand for a date that was never set.
     */
    public Long getCreationDate();

    public void setCreationDate(Long creationDate);

    public Long getModificationDate();

    public void setModificationDate(Long modificationDate);

    public String getNote();

    public void setNote(String note);

    public String getLocationType();

    public void setLocationType(String locationType);

    public String getLocationId();

    public void setLocationId(String locationId);

    public String getReaderId();

    public void setReaderId(String readerId);

}
