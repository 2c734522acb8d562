/*
 * Maps a touch point, the current excerpt and the moving edge to a char index, using the page's
 * text helper.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.PointF;

/**
 * Finds the char index a touch point selects; -1 when it finds none.
 */
public interface SelectionFinder {

    int getIndex(TextExcerpt excerpt, PointF point, PDFTextSelector.SelectionDirection direction, PDFTextHelper textHelper);
}
