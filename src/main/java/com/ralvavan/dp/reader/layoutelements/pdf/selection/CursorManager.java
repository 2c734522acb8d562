/*
 * Manages the selection cursors of a text annotation. showCarets takes the parent group, text
 * helper and display context and returns the cursor views, hideCarets takes away an annotation's
 * cursors, and getDirection tells which edge of the selection moves.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;

/**
 * Shows and hides the selection handles of an annotation and reports which edge is dragged.
 */
public interface CursorManager {

    PDFTextSelector.SelectionDirection getDirection();

    void setCursorListener(CursorListener cursorListener);

    View[] showCarets(PDFTextAnnotation annotation, ViewGroup parent, PDFTextHelper pdfTextHelper, DisplayContext displayContext);

    void hideCarets(PDFTextAnnotation annotation, ViewGroup parent, PDFTextHelper pdfTextHelper);

    void desactivate();
}
