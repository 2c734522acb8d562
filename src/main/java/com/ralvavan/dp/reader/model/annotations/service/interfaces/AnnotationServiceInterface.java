/*
 * Query contract over stored annotations. Each list method comes in widening overloads: no
 * argument, a user id, then a user and a zave id. The typed variants take an array of annotation
 * types. The zave-id methods return which issues hold annotations, bookmarks or notes. Term
 * searches return nothing and deliver their matches through an AnnotationServiceRequestListener.
 */
package com.ralvavan.dp.reader.model.annotations.service.interfaces;

import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;

import java.util.List;

/**
 * Lists, searches and deletes the stored annotations of a user, by issue and type.
 */
public interface AnnotationServiceInterface {

    public List<IAnnotation> getAnnotationList();

    public List<IAnnotation> getAnnotationList(String userID);

    public List<IAnnotation> getAnnotationList(String userID, String zaveId);

    /**
     * The list holds the IAnnotation objects to delete.
     */
    public void deleteAnnotationList(List<IAnnotation> annotationIdList);

    public List<IAnnotation> getBookmarkList();

    public List<IAnnotation> getBookmarkList(String userID);

    public List<IAnnotation> getBookmarkList(String userID, String zaveId);

    public List<IAnnotation> getNoteList();

    public List<IAnnotation> getNoteList(String userID);

    public List<IAnnotation> getNoteList(String userID, String zaveId);

    /**
     * General typed query: the array names the annotation types to include for that user and zave
     * id.
     */
    public List<IAnnotation> getAnnotationList(String userID, String zaveId, AnnotationTypeEnum[] annotationTypes);

    public List<String> getAnnotatedZaveIdList();

    public List<String> getAnnotatedZaveIdList(String userID);

    public List<String> getBookmarkedZaveIdList();

    public List<String> getBookmarkedZaveIdList(String userID);

    public List<String> getNoteZaveIdList();

    public List<String> getNoteZaveIdList(String userID);

    /**
     * Typed form of the zave-id lookups, filtered by the given annotation types.
     */
    public List<String> getAnnotatedZaveIdList(String userID, AnnotationTypeEnum[] annotationTypes);

    /**
     * The result comes through listener.onRequestAnnotationGot rather than as a return value.
     */
    public void retrieveNotesWithTerm(String searchTerm, AnnotationServiceRequestListener listener);

    public void retrieveBookmarksWithTerm(String searchTerm, AnnotationServiceRequestListener listener);

    public void retrieveHighlightsWithTerm(String searchTerm, AnnotationServiceRequestListener listener);

}
