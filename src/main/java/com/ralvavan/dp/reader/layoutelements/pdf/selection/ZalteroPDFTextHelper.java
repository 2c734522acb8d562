/*
 * Implements PDFTextHelper by answering every query with a fixed value and ignoring its arguments:
 * boolean queries give false, counts, sizes, indexes and page numbers give 0, object results are
 * null and array results are empty arrays. It keeps no state, so pushContext, popContext and
 * getDisplayContext give null in any call order.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

public class ZalteroPDFTextHelper implements PDFTextHelper{
    @Override
    public boolean isReady(DisplayContext context) {
        return false;
    }

    @Override
    public DisplayContext pushContext(DisplayContext context) {
        return null;
    }

    @Override
    public DisplayContext popContext() {
        return null;
    }

    @Override
    public DisplayContext getDisplayContext() {
        return null;
    }

    @Override
    public int getDeviceWidth() {
        return 0;
    }

    @Override
    public int getDeviceHeight() {
        return 0;
    }

    @Override
    public int getTextLength() {
        return 0;
    }

    @Override
    public Character getCharAtPos(int index) {
        return null;
    }

    @Override
    public PointF convertFromDeviceToPDFPosition(PointF point) {
        return null;
    }

    @Override
    public PointF convertFromPDFToDevicePosition(PointF point) {
        return null;
    }

    /**
     * Always null, so ZalteroTextSelectionSegmentFinder.getIndex returns -1 with this helper
     * before it builds any search rectangle.
     */
    @Override
    public RectF getCharBox(int index) {
        return null;
    }

    @Override
    public String getText(int startPos, int endPos) {
        return null;
    }

    @Override
    public TextExcerpt getWord(int index) {
        return null;
    }

    /**
     * Returns an empty array rather than null; findInWidenedRect skips only null results, so it
     * passes this empty array to findIndex, which then yields -1 for that rectangle.
     */
    @Override
    public SegmentHelper.Segment[] getSegments(Rect bounds) {
        return new SegmentHelper.Segment[0];
    }

    /**
     * Both line-boundary queries return 0, so HorizontalIndexFinder.findIndex would turn any index
     * it widens to a line start or end into 0.
     */
    @Override
    public int getLineStartIndexFor(int index) {
        return 0;
    }

    @Override
    public int getLineLastIndexFor(int index) {
        return 0;
    }

    /**
     * Returns 0, which is also the index of the first character, so a caller cannot tell a miss
     * from a hit on that character.
     */
    @Override
    public int getCharIndex(PointF point, int tolerance, int coefficient) {
        return 0;
    }

    @Override
    public Character getCharAtPos(PointF point) {
        return null;
    }

    @Override
    public TextExcerpt getWord(PointF point) {
        return null;
    }

    @Override
    public RectF convertRectFFromDeviceToPage(RectF documentRect) {
        return null;
    }

    @Override
    public RectF convertRectFFromPageToDevice(RectF pdfRect) {
        return null;
    }

    @Override
    public String getFullText(boolean withNewLine) {
        return null;
    }

    @Override
    public int getPageNumber() {
        return 0;
    }

    /**
     * Does nothing with the context or the selection.
     */
    @Override
    public void copyToClipboard(Context context, TextExcerpt selection) {

    }

    @Override
    public int getCharIndex(PointF point) {
        return 0;
    }

    @Override
    public TextExcerpt getExcerpt(PointF startPoint, PointF endPoint) {
        return null;
    }

    @Override
    public String getFullText() {
        return null;
    }

    @Override
    public RectF[] getExcerptSurroundingRectF(TextExcerpt excerpt) {
        return new RectF[0];
    }
}
