/*
 * Holds one annotation's data (kind, color, selection points, text, title, note, deletion flag,
 * metadata, owner and issue ids, timestamps and location parts) in plain fields behind getters and
 * setters. getLocation builds a ReaderLocation from those fields only when it is first asked for,
 * then keeps it. It prefers the location id, location type and reader id, and falls back to the
 * reference path. equals counts any IAnnotation with the same id as equal.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.graphics.PointF;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

public class Annotation implements IAnnotation{

    protected String _id;

    protected String _userId;

    protected String _issueId;

    protected String _reference;

    protected AnnotationTypeEnum _type;

    /**
     * Starts as two zero points rather than null, so a new annotation always returns a two-element
     * array. setSelectionPoints replaces this array reference with the one it is given.
     */
    protected PointF[] _selectionPoints = new PointF[]{new PointF(), new PointF()};

    private int _color;

    protected String _text;

    protected String _title;

    protected String _note;

    protected boolean _isDeleted;

    protected String _metadata;

    protected Long _creationDate;

    protected Long _modificationDate;

    private ReaderLocation _readerLocation;

    private String _locationId;

    private String _locationType;

    private String _readerId;

    public Annotation() {
    }

    public Annotation(AnnotationTypeEnum type) {
        _type = type;
    }

    public AnnotationTypeEnum getType() {
        return _type;
    }

    public void setType(AnnotationTypeEnum type) {
        _type = type;
    }

    public int getColor() {
        return _color;
    }

    public void setColor(int color) {
        _color = color;
    }

    public PointF[] getSelectionPoints(){
        return _selectionPoints;
    }

    public void setSelectionPoints(PointF[] selectionPoints){
        _selectionPoints = selectionPoints;
    }

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        _text = text;
    }

    /**
     * The path and _reference are the same field, and getLocation uses it as a fallback when the
     * id, type and reader id are not all set.
     */
    public String getPath() {
        return _reference;
    }

    public void setPath(String path) {
        _reference = path;
    }

    @Override
    public ReaderLocation getLocation() {

        // The built location is cached. Changing the location id, type, reader id or path through
        // the setters afterwards does not change what is returned. If neither branch applies, null
        // is returned and the build is tried again on the next call.
        if (_readerLocation == null) {

            // All three values must be non-empty for this branch. If even one is empty or null,
            // the path branch below is tried instead.
            if (!TextUtils.isEmpty(_locationId) && !TextUtils.isEmpty(_locationType) && !TextUtils.isEmpty(_readerId)) {

                // The location type string picks which kind of ReaderLocation is created. The
                // location id and reader id are then set on it.
                _readerLocation = ReaderLocation.createReaderLocationFromInteger(_locationType);
                _readerLocation.setLocation(_locationId);
                _readerLocation.setReaderId(_readerId);

            } else if (!TextUtils.isEmpty(_reference)) {

                // The path fallback uses type code 0 and sets no reader id, so the location's
                // reader id stays at whatever the created instance defaults to.
                _readerLocation = ReaderLocation.createReaderLocationFromInteger(0);
                _readerLocation.setLocation(_reference);

            }
        }
        return _readerLocation;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    @Override
    public boolean isDeleted() {
        return _isDeleted;
    }

    /**
     * This setter has the same name as the getter and differs only by its boolean parameter.
     */
    @Override
    public void isDeleted(boolean isDeleted) {
        _isDeleted = isDeleted;
    }

    @Override
    public String getMetadata() {
        return _metadata;
    }

    @Override
    public void setMetadata(String metadata) {
        _metadata = metadata;
    }

    @Override
    public String getUserId() {
        return _userId;
    }

    @Override
    public void setUserId(String userId) {
        _userId = userId;
    }

    @Override
    public String getIssueId() {
        return _issueId;
    }

    @Override
    public void setIssueId(String issueId) {
        _issueId = issueId;
    }

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public void setId(String id) {
        _id = id;
    }

    @Override
    public Long getCreationDate() {
        return _creationDate;
    }

    @Override
    public void setCreationDate(Long creationDate) {
        _creationDate = creationDate;
    }

    @Override
    public Long getModificationDate() {
        return _modificationDate;
    }

    @Override
    public void setModificationDate(Long modificationDate) {
        _modificationDate = modificationDate;
    }

    @Override
    public String getNote() {
        return _note;
    }

    @Override
    public void setNote(String note) {
        _note = note;
    }

    @Override
    public String getLocationType() {
        return _locationType;
    }

    @Override
    public void setLocationType(String locationType) {
        _locationType = locationType;
    }

    @Override
    public String getLocationId() {
        return _locationId;
    }

    @Override
    public void setLocationId(String locationId) {
        _locationId = locationId;
    }

    @Override
    public String getReaderId() {
        return _readerId;
    }

    @Override
    public void setReaderId(String readerId) {
        _readerId = readerId;
    }

    @Override
    public boolean equals(Object o) {

        // Identity is checked first through Object.equals. Otherwise the ids are compared as
        // strings. An annotation with id "a1" therefore equals a different IAnnotation instance,
        // even of another class, whose id is also "a1".
        boolean isEqual = super.equals(o);

        if (!isEqual && o instanceof IAnnotation) {
            IAnnotation annotation = (IAnnotation) o;
            return this.getId().equals(annotation.getId());
        }
        return isEqual;
    }
}
