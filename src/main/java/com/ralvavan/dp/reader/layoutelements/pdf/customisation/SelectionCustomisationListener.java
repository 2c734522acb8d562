/*
 * Callbacks for each outcome of customising an annotation; saved takes a boxed Boolean, so its
 * success flag may be null.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.customisation;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;

/**
 * Told of what is done to the annotation being customised.
 */
public interface SelectionCustomisationListener {

    void saved(Annotation annotation, Boolean success);

    void copied();

    void customized();

    void deleted(Annotation annotation);

    void closed(Annotation annotation);
}
