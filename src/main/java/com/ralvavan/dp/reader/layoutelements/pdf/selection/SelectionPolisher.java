/*
 * Adjusts an excerpt in place after a step, given the strategy, the moving edge and the page
 * helper.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

/**
 * Corrects an excerpt in place after a selection step.
 */
public interface SelectionPolisher {

    void polish(PDFTextSelector.SelectStrategy strategy, TextExcerpt excerpt, PDFTextSelector.SelectionDirection direction, PDFTextHelper textHelper);
}
