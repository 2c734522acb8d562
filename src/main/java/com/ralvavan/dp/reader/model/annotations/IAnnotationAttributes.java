/*
 * Defines the CQEngine attributes that read annotation fields, so the annotations manager can
 * index, filter and sort annotations by them. Each attribute is a stateless constant that calls
 * one getter. The article, spread and page attributes read numbers from a PagePositionLocation and
 * yield 0 for any other location or none. With ascending article and spread sorting, an annotation
 * without page positions therefore sorts before one at section 1, spread 1. The reference
 * attribute reads the annotation's path, which is the location string given when bookmarks and
 * notes are created.
 */
package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.googlecode.cqengine.attribute.Attribute;
import com.googlecode.cqengine.attribute.SimpleAttribute;

public abstract class IAnnotationAttributes {
    public static final Attribute<IAnnotation, String> ANNOTATION_ID = new SimpleAttribute<IAnnotation, String>("annotationId") {
        public String getValue(IAnnotation annotation) {
            return annotation.getId();
        }
    };

    public static final Attribute<IAnnotation, String> ANNOTATION_ISSUE_ID = new SimpleAttribute<IAnnotation, String>("annotationIssueId") {
        public String getValue(IAnnotation annotation) {
            return annotation.getIssueId();
        }
    };

    /**
     * Compares the numeric value of the type enum, matching the getValue() comparisons in the
     * manager's queries.
     */
    public static final Attribute<IAnnotation, Integer> ANNOTATION_TYPE = new SimpleAttribute<IAnnotation, Integer>("annotationType") {
        public Integer getValue(IAnnotation annotation) {
            return annotation.getType().getValue();
        }
    };

    public static final Attribute<IAnnotation, String> ANNOTATION_REFERENCE = new SimpleAttribute<IAnnotation, String>("annotationReference") {
        public String getValue(IAnnotation annotation) {
            return annotation.getPath();
        }
    };

    public static final Attribute<IAnnotation, ReaderLocation> ANNOTATION_LOCATION = new SimpleAttribute<IAnnotation, ReaderLocation>("annotationLocation") {
        public ReaderLocation getValue(IAnnotation annotation) {
            return annotation.getLocation();
        }
    };

    /**
     * Gives 0 for a null location or any location that is not a PagePositionLocation, so such
     * annotations group together at the start of ascending orderings.
     */
    public static final Attribute<IAnnotation, Integer> ANNOTATION_ARTICLE_LOCATION = new SimpleAttribute<IAnnotation, Integer>("articleLocation") {
        public Integer getValue(IAnnotation annotation) {
            ReaderLocation location = annotation.getLocation();
            if (location != null && location instanceof PagePositionLocation)    {
               return ((PagePositionLocation) location).getNumSection();
            }
            return 0;
        }
    };

    public static final Attribute<IAnnotation, Integer> ANNOTATION_SPREAD_LOCATION = new SimpleAttribute<IAnnotation, Integer>("spreadLocation") {
        public Integer getValue(IAnnotation annotation) {
            ReaderLocation location = annotation.getLocation();
            if (location != null && location instanceof PagePositionLocation)    {
                return ((PagePositionLocation) location).getNumSpread();
            }
            return 0;
        }
    };

    public static final Attribute<IAnnotation, Integer> ANNOTATION_PAGE_LOCATION = new SimpleAttribute<IAnnotation, Integer>("pageLocation") {
        public Integer getValue(IAnnotation annotation) {
            ReaderLocation location = annotation.getLocation();
            if (location != null && location instanceof PagePositionLocation)    {
                return ((PagePositionLocation) location).getNumPage();
            }
            return 0;
        }
    };

    public static final Attribute<IAnnotation, Boolean> ANNOTATION_DELETED = new SimpleAttribute<IAnnotation, Boolean>("annotationDeleted") {
        public Boolean getValue(IAnnotation annotation) {
            return annotation.isDeleted();
        }
    };

    public static final Attribute<IAnnotation, String> ANNOTATION_TITLE = new SimpleAttribute<IAnnotation, String>("annotationTitle") {
        public String getValue(IAnnotation annotation) {
            return annotation.getTitle();
        }
    };
}
