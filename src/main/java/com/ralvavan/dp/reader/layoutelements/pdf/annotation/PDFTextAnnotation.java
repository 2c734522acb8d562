/*
 * Narrows the annotation contract to marked PDF text. The annotation keeps a text excerpt and the
 * display context it was laid out in, can be updated with both, and gives the device rectangles
 * enclosing it. getOriginal and deepCopy return this text type.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextExcerpt;

/**
 * An annotation over an excerpt of PDF text, laid out in a display context.
 */
public interface PDFTextAnnotation extends Annotation {

    TextExcerpt getExcerpt();

    DisplayContext getContext();

    void setContext(DisplayContext context);

    void setHelper(PDFTextHelper helper);

    void update(TextExcerpt excerpt, DisplayContext ctx);

    RectF[] getEnclosingRects();

    PDFTextAnnotation getDecorated();

    @Override
    PDFTextAnnotation getOriginal();

    @Override
    PDFTextAnnotation deepCopy();
}
