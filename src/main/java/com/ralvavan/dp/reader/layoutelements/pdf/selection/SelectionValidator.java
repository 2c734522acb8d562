/*
 * Checks a candidate selection against the current one, the moving edge and the new detector state
 * before it is accepted.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

/**
 * A rule every new selection must pass; getError says which rule failed.
 */
public interface SelectionValidator {

    boolean isValid(TextExcerpt currentSelection, TextExcerpt selection, PDFTextSelector.SelectionDirection direction, SelectionDetector.SelectingState newState);

    String getError();
}
