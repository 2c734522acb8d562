/*
 * Text and geometry queries over one PDF page, answered for the display context on top of a
 * push/pop stack. They cover char lookup by index or point, char boxes, words, line bounds, text
 * ranges, excerpts with their surrounding rectangles, clipboard copy, and point and rect
 * conversion between device and PDF space. It also gives the runs of text under a device rect.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Text access to one PDF page, answering for the display context last pushed.
 */
public interface PDFTextHelper extends SegmentHelper {

    boolean isReady(DisplayContext context);

    /**
     * Code that pushes a temporary context should pop it afterwards, so later queries answer for
     * the previous context again.
     */
    DisplayContext pushContext(DisplayContext context);

    DisplayContext popContext();

    DisplayContext getDisplayContext();

    int getDeviceWidth();

    int getDeviceHeight();

    int getTextLength();

    Character getCharAtPos(int index);

    Character getCharAtPos(PointF point);

    int getCharIndex(PointF point);

    int getCharIndex(PointF point, int tolerance, int coefficient);

    RectF getCharBox(int index);

    PointF convertFromDeviceToPDFPosition(PointF point);

    PointF convertFromPDFToDevicePosition(PointF point);

    RectF convertRectFFromDeviceToPage(RectF documentRect);

    RectF convertRectFFromPageToDevice(RectF pdfRect);

    String getText(int startPos, int endPos);

    TextExcerpt getWord(int index);

    TextExcerpt getWord(PointF point);

    int getLineStartIndexFor(int index);

    int getLineLastIndexFor(int index);

    String getFullText();

    String getFullText(boolean withNewLine);

    int getPageNumber();

    void copyToClipboard(Context context, TextExcerpt selection);

    TextExcerpt getExcerpt(PointF startPoint, PointF endPoint);

    RectF[] getExcerptSurroundingRectF(TextExcerpt excerpt);
}
