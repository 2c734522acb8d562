/*
 * Single callback that receives the list of annotations matched by one of the service's term
 * searches.
 */
package com.ralvavan.dp.reader.model.annotations.service.interfaces;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;

import java.util.List;

/**
 * Receives the annotations an annotation search found.
 */
public interface AnnotationServiceRequestListener {

    public void onRequestAnnotationGot(List<IAnnotation> annotations);
}
