/*
 * Service contract over the document's annotations. The nested Annotation type carries a type
 * code, a rectangle, an identifier, editable title, text and colour, a location, a thumbnail and
 * timestamps. The service looks annotations up by type, location, reader or location type, and
 * creates, updates and deletes them. AnnotationListeners register with addListener and receive the
 * four events that the public dispatch methods fire.
 */
package com.ralvavan.dp.reader.sdk;

import android.graphics.Rect;

import java.io.File;
import java.util.Collection;

/**
 * The annotations (notes, highlights, bookmarks...) of the open document.
 */
public interface AnnotationService extends Service {

    interface Annotation {

        int getType();

        Rect getCoords();

        String getID();

        String getTitle();

        void setTitle(String title);

        String getText();

        void setText(String text);

        int getColor();

        void setColor(int color);

        Location getLocation();

        File getThumbnail();

        long getCreationTimestamp();

        long getModificationTimestamp();
    }

    interface AnnotationListener {

        void onAnnotationsLoaded(Collection<Annotation> annotations);

        void onAnnotationCreated(Annotation annotation);

        void onAnnotationUpdated(Annotation annotation);

        void onAnnotationDeleted(Annotation annotation);
    }

    Collection<Annotation> getAnnotations();

    /**
     * Filters take an int array, so several type codes can be matched in one call.
     */
    Collection<Annotation> getAnnotationsByTypes(int[] annotationType);

    Collection<Annotation> getAnnotationsByLocation(Location location);

    Collection<Annotation> getAnnotationsByReader(String readerID);

    Collection<Annotation> getAnnotationsByLocationTypes(int[] locationType);

    Annotation createAnnotation(int type, Location location, String title, String comment, int color, Rect coords);

    void updateAnnotation(Annotation annotation);

    /**
     * Deletion takes only the identifier that getID returns, while update takes the whole
     * Annotation.
     */
    void deleteAnnotation(String id);

    boolean isBookmarked(Location location);

    Collection<Annotation> bookmark(Location location);

    /**
     * Takes two flags: whether annotations are shown, and whether that visibility is inverted.
     */
    void setAnnotationVisibility(boolean visible, boolean bIsAnnotationsInverted);

    void addListener(AnnotationListener listener);

    void removeListener(AnnotationListener listener);

    void dispatchAnnotationsLoaded(Collection<Annotation> annotations);

    void dispatchAnnotationCreated(Annotation annotation);

    void dispatchAnnotationUpdated(Annotation annotation);

    void dispatchAnnotationDeleted(Annotation annotation);
}
