/*
 * Turns a touch point into a new selection excerpt, using a strategy, the previous excerpt and the
 * moving edge, within a display context set through setContext. Because it is also a
 * SelectionFinder and a SelectionPolisher, one object both finds char indexes and corrects
 * excerpts.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.PointF;

/**
 * Turns touch points into text excerpts of a PDF page.
 */
public interface PDFTextSelector extends SelectionFinder, SelectionPolisher {

    /**
     * WORD selects whole words, STRICT single chars.
     */
    enum SelectStrategy {
        WORD, STRICT
    }

    /**
     * The edge of the selection that moves: FORWARD its end, BACKWARD its start.
     */
    enum SelectionDirection {
        FORWARD, BACKWARD
    }

    TextExcerpt select(SelectStrategy strategy, PointF point, TextExcerpt old, SelectionDirection direction);

    void setContext(DisplayContext context);
}
