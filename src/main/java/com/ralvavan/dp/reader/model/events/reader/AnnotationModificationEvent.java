/*
 * Reader event announcing that one annotation changed, pairing the annotation with the kind of
 * modification from the annotations manager; both are fixed at construction.
 */
package com.ralvavan.dp.reader.model.events.reader;

import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;

public class AnnotationModificationEvent extends ReaderEvent
{
    private IAnnotation _annotation;
    private AnnotationsManager.ModificationType _modificationType;

    public AnnotationModificationEvent(IAnnotation annotation, AnnotationsManager.ModificationType modificationType)
    {
        super();
        _annotation = annotation;
        _modificationType = modificationType;
    }

    public IAnnotation getAnnotation()
    {
        return _annotation;
    }

    public AnnotationsManager.ModificationType getModificationType()
    {
        return _modificationType;
    }

    /**
     * Dereferences the annotation, its location and the modification type, so all three must be
     * non-null for the event to be printed or logged.
     */
    @Override
    public String toString()
    {
        return "AnnotationModificationEvent: " + _annotation.getLocation().toString() + " modification type: " + _modificationType.toString();
    }
}
