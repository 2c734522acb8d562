/*
 * Single callback passing the id of the annotation now displayed, or null.
 */
package com.ralvavan.dp.reader.layoutelements.translation;

/**
 * Told by the comics annotation bar which annotation (translation) is now shown; null when none.
 */
public interface ComicsAnnotationListener
{
    void annotationChanged(String annotationId);
}
