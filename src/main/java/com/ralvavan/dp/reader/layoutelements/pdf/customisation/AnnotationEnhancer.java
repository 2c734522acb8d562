/*
 * Supplies marking styles for text annotations. Each method takes an annotation, the page's text
 * helper and draw options, and returns the annotation wrapped in that style's decorator.
 * getDefaultOptions gives the options to use when none are chosen.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.customisation;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;

/**
 * Wraps a text annotation in the decorator of a kind of marking.
 */
public interface AnnotationEnhancer {

    PDFTextAnnotation hilghlight(PDFTextAnnotation in, PDFTextHelper helper, AnnotationDrawOptions option);

    PDFTextAnnotation underline(PDFTextAnnotation in, PDFTextHelper helper, AnnotationDrawOptions option);

    PDFTextAnnotation crossOut(PDFTextAnnotation in, PDFTextHelper helper, AnnotationDrawOptions option);

    AnnotationDrawOptions getDefaultOptions();
}
