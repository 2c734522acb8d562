/*
 * Maps a touch point in device coordinates to a character index while a text selection is being
 * extended. getIndex takes the character box at the selection's anchor end as the reference. A
 * subclass then builds search rectangles around the cursor with buildRects and ranks them with
 * order; the two results are kept in instance fields that findInWidenedRect reads. Each
 * rectangle's text segments go to the subclass's findIndex, and the first index found wins. An
 * instance must not run two getIndex calls at once, since both calls would share those fields.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ZalteroTextSelectionSegmentFinder implements SelectionFinder {

    /**
     * Rectangles keyed by the TOP_LEFT..BOTTOM_RIGHT constants and their visiting order; getIndex
     * replaces both on every call.
     */
    private SparseArray<Rect> _surroundingRects;
    private List<Integer> _order;

    @Override
    public int getIndex(TextExcerpt excerpt, PointF point, PDFTextSelector.SelectionDirection direction, PDFTextHelper textHelper) {
        if(excerpt == null){
            return -1;
        }

        SegmentFinderInfo segmentFinderInfo = new SegmentFinderInfo();
        segmentFinderInfo.direction = direction;
        segmentFinderInfo.helper = textHelper;
        segmentFinderInfo.excerpt = excerpt;

        RectF referenceCharPdfRect = null;

        // A forward selection measures from the start character and a backward one from the end
        // character.
        if(direction == PDFTextSelector.SelectionDirection.FORWARD) {
            referenceCharPdfRect = textHelper.getCharBox(excerpt.getStartIndex());
        }else{
            referenceCharPdfRect = textHelper.getCharBox(excerpt.getEndIndex());
        }

        if(referenceCharPdfRect == null){
            return -1;
        }

        // The box's top-left and bottom-right corners become the left and right reference points.
        // The conversion results below are ignored, so they take effect only if the helper updates
        // the points it is passed.
        segmentFinderInfo.pdfLeftReference = new PointF(referenceCharPdfRect.left, referenceCharPdfRect.top);
        segmentFinderInfo.pdfRightReference = new PointF(referenceCharPdfRect.right, referenceCharPdfRect.bottom);

        //Convert the reference points to device coordinates
        textHelper.convertFromPDFToDevicePosition(segmentFinderInfo.pdfLeftReference);
        textHelper.convertFromPDFToDevicePosition(segmentFinderInfo.pdfRightReference);

        // The forward reference is the top-left corner of the start character; the backward one is
        // the bottom-right corner of the end character. Both are truncated to whole pixels, as is
        // the cursor.
        if(direction == PDFTextSelector.SelectionDirection.FORWARD) {
            segmentFinderInfo.reference = new Point((int)segmentFinderInfo.pdfLeftReference.x, (int)segmentFinderInfo.pdfLeftReference.y);
        }else{
            segmentFinderInfo.reference = new Point((int)segmentFinderInfo.pdfRightReference.x, (int)segmentFinderInfo.pdfRightReference.y);
        }
        segmentFinderInfo.cursorPosition = new Point((int)point.x, (int)point.y);

        // buildRects must run before order, and both before findInWidenedRect, which reads the two
        // fields they fill.
        _surroundingRects = buildRects(segmentFinderInfo);
        _order = order(segmentFinderInfo);

        if(_order == null){
            return -1;
        }

        return findInWidenedRect(segmentFinderInfo);
    }

    /**
     * Visits rectangle keys in ranked order and skips keys without a rectangle and rectangles with
     * null segments. It returns the first index findIndex reports, or -1.
     */
    private int findInWidenedRect(SegmentFinderInfo segmentFinderInfo) {
        for (int i = 0; i < _order.size(); i++) {
            int index = _order.get(i);

            Rect rect = _surroundingRects.get(index, null);
            if(rect == null){
                continue;
            }

            SegmentHelper.Segment[] segments = segmentFinderInfo.helper.getSegments(rect);
            if(segments == null){
                continue;
            }

            int detectedIndex = findIndex(segmentFinderInfo, index, segments);

            if(detectedIndex != -1){
                return detectedIndex;
            }
        }

        return -1;
    }

    protected abstract SparseArray<Rect> buildRects(SegmentFinderInfo segmentFinderInfo);
    protected abstract List<Integer> order(SegmentFinderInfo segmentFinderInfo);
    protected abstract int findIndex(SegmentFinderInfo segmentFinderInfo, int rectDirection, SegmentHelper.Segment[] segments);

    /**
     * Keys for the quadrants around the cursor, used both in the rectangle map and in the order
     * lists.
     */
    protected final int TOP_LEFT = 0;
    protected final int TOP_RIGHT = 1;
    protected final int BOTTOM_LEFT = 2;
    protected final int BOTTOM_RIGHT = 3;

    /**
     * Searches four horizontal strips, each 20 pixels tall, on either side of and just above or
     * below the cursor.
     */
    public static class HorizontalIndexFinder extends ZalteroTextSelectionSegmentFinder{
        protected final int RECT_HEIGHT = 20;
        protected final int MIN_RECT_WIDTH = 30;

        @Override
        protected SparseArray<Rect> buildRects(SegmentFinderInfo segmentFinderInfo) {

            // The width spans the horizontal gap to the right reference plus 30. Cursor x 200 and
            // reference x 150 give 80, so TOP_LEFT runs from x 120 to 200, over the 20 pixels
            // above the cursor.
            int width = (int)Math.abs(segmentFinderInfo.cursorPosition.x - segmentFinderInfo.pdfRightReference.x) + MIN_RECT_WIDTH;

            SparseArray<Rect> surroundingRects = new SparseArray<Rect>();
            surroundingRects.append(TOP_LEFT, new Rect(segmentFinderInfo.cursorPosition.x - width, segmentFinderInfo.cursorPosition.y - RECT_HEIGHT, segmentFinderInfo.cursorPosition.x, segmentFinderInfo.cursorPosition.y));
            surroundingRects.append(TOP_RIGHT, new Rect(segmentFinderInfo.cursorPosition.x, segmentFinderInfo.cursorPosition.y - RECT_HEIGHT, segmentFinderInfo.cursorPosition.x + width, segmentFinderInfo.cursorPosition.y));
            surroundingRects.append(BOTTOM_LEFT, new Rect(segmentFinderInfo.cursorPosition.x - width, segmentFinderInfo.cursorPosition.y, segmentFinderInfo.cursorPosition.x, segmentFinderInfo.cursorPosition.y + RECT_HEIGHT));
            surroundingRects.append(BOTTOM_RIGHT, new Rect(segmentFinderInfo.cursorPosition.x, segmentFinderInfo.cursorPosition.y, segmentFinderInfo.cursorPosition.x + width, segmentFinderInfo.cursorPosition.y + RECT_HEIGHT));

            return surroundingRects;
        }

        @Override
        protected List<Integer> order(SegmentFinderInfo segmentFinderInfo) {
            //CASE DOWN RIGHT
            Point reference = segmentFinderInfo.reference;
            Point cursor = segmentFinderInfo.cursorPosition;
            // The reference lies up and left of the cursor, so the left strips, between the two,
            // are searched first. On ties, the first matching test wins.
            if(reference.x <= cursor.x && reference.y <= cursor.y){
                return new ArrayList<Integer>(Arrays.asList(TOP_LEFT, BOTTOM_LEFT, TOP_RIGHT, BOTTOM_RIGHT));
            }

            //CASE DOWN LEFT
            if(reference.x >= cursor.x && reference.y <= cursor.y){
                return new ArrayList<Integer>(Arrays.asList(TOP_RIGHT, BOTTOM_RIGHT, TOP_LEFT, BOTTOM_LEFT));
            }

            //CASE UP LEFT
            if(reference.x >= cursor.x && reference.y >= cursor.y){
                return new ArrayList<Integer>(Arrays.asList(BOTTOM_RIGHT, TOP_RIGHT, BOTTOM_LEFT, TOP_LEFT));
            }

            //CASE UP RIGHT
            if(reference.x <= cursor.x && reference.y >= cursor.y){
                return new ArrayList<Integer>(Arrays.asList(BOTTOM_LEFT, TOP_LEFT, BOTTOM_RIGHT, TOP_RIGHT));
            }

            return null;
        }

        @Override
        protected int findIndex(SegmentFinderInfo segmentFinderInfo, int rectDirection, SegmentHelper.Segment[] segments){
            int detectedIndex = -1;

            for (SegmentHelper.Segment segment : segments) {
                int index = -1;
                // Left strips keep the largest segment end, e.g. segments (10, length 3) and (20,
                // length 2) give 21. Right strips keep the smallest segment start.
                if(rectDirection == TOP_LEFT || rectDirection == BOTTOM_LEFT){
                    index = segment.getIndex() + segment.getLength() - 1;
                    // Retain the maximum
                    if (index <= detectedIndex) {
                        continue;
                    }
                }else{
                    index = segment.getIndex();
                    // Retain the minimum
                    if ((index >= detectedIndex || index < 0) && detectedIndex >= 0) {
                        continue;
                    }
                }

                detectedIndex = index;
            }


            // A forward drag found left of the cursor snaps to the end of that line. A backward
            // drag found to the right snaps to the line start.
            if(detectedIndex != -1){
                if(rectDirection == TOP_LEFT || rectDirection == BOTTOM_LEFT){
                    if(segmentFinderInfo.direction == PDFTextSelector.SelectionDirection.FORWARD){
                        detectedIndex = segmentFinderInfo.helper.getLineLastIndexFor(detectedIndex);
                    }
                }else{
                    if(segmentFinderInfo.direction == PDFTextSelector.SelectionDirection.BACKWARD){
                        detectedIndex = segmentFinderInfo.helper.getLineStartIndexFor(detectedIndex);
                    }
                }
            }

            if (segmentFinderInfo.direction == PDFTextSelector.SelectionDirection.FORWARD) {
                if(detectedIndex >= segmentFinderInfo.excerpt.getStartIndex()){
                    return detectedIndex;
                }
            } else {
                if(detectedIndex <= segmentFinderInfo.excerpt.getEndIndex()){
                    return detectedIndex;
                }
            }

            return detectedIndex;
        }
    }

    /**
     * Searches two 20-pixel-wide columns directly above the cursor, one on each side of its x
     * position.
     */
    public static class VerticalIndexFinder extends ZalteroTextSelectionSegmentFinder{
        protected final int MIN_RECT_HEIGHT = 30;
        protected final int RECT_WIDTH = 20;

        @Override
        protected SparseArray<Rect> buildRects(SegmentFinderInfo segmentFinderInfo) {

            // Height spans the vertical gap to the right reference plus 30. Reference y 50 and
            // cursor y 200 give 180, so each column covers y 20 to 200.
            int height = (int)Math.abs(segmentFinderInfo.cursorPosition.y - segmentFinderInfo.pdfRightReference.y) + MIN_RECT_HEIGHT;

            SparseArray<Rect> surroundingRects = new SparseArray<Rect>();
            surroundingRects.append(TOP_LEFT, new Rect(segmentFinderInfo.cursorPosition.x - RECT_WIDTH, segmentFinderInfo.cursorPosition.y - height, segmentFinderInfo.cursorPosition.x, segmentFinderInfo.cursorPosition.y));
            surroundingRects.append(TOP_RIGHT, new Rect(segmentFinderInfo.cursorPosition.x, segmentFinderInfo.cursorPosition.y - height, segmentFinderInfo.cursorPosition.x + RECT_WIDTH, segmentFinderInfo.cursorPosition.y));

            return surroundingRects;
        }

        @Override
        protected List<Integer> order(SegmentFinderInfo segmentFinderInfo) {
            Point reference = segmentFinderInfo.reference;
            Point cursor = segmentFinderInfo.cursorPosition;
            // Only a cursor level with or below the reference is ranked; for a cursor above it,
            // order returns null and getIndex gives -1.
            if(reference.x <= cursor.x && reference.y <= cursor.y){
                return new ArrayList<Integer>(Arrays.asList(TOP_LEFT, TOP_RIGHT));
            }
            if(reference.x >= cursor.x && reference.y <= cursor.y){
                return new ArrayList<Integer>(Arrays.asList(TOP_RIGHT, TOP_LEFT));
            }
            return null;
        }

        @Override
        protected int findIndex(SegmentFinderInfo segmentFinderInfo, int rectDirection, SegmentHelper.Segment[] segments) {
            // Expands each segment into every character index it covers, e.g. (8, length 3) gives
            // 8, 9, 10.
            List<Integer> indexes = new ArrayList<Integer>();
            for (SegmentHelper.Segment segment : segments) {
                int index = segment.getIndex();
                for (int i = 0; i < segment.getLength(); i++, index++) {
                    indexes.add(index);
                }
            }

            if(indexes.size() == 0){
                return -1;
            }

            int indexWithLessDistanceValue = -1;
            double distance = 0;
            for (Integer index : indexes) {
                int charAtIndexPosition = index;

                if(!isValidIndex(segmentFinderInfo, charAtIndexPosition)){
                    continue;
                }

                RectF rect = segmentFinderInfo.helper.getCharBox(charAtIndexPosition);
                if(rect == null){
                    continue;
                }

                //==> Convert from PDF RectF to device RectF
                rect = segmentFinderInfo.helper.convertRectFFromPageToDevice(rect);

                // Distance is measured to the bottom centre of the character box: left 10, right
                // 20, bottom 40 gives (15, 40). A cursor at (18, 44) is then 5 away.
                PointF position = new PointF(rect.left + ((rect.right - rect.left) / 2), rect.bottom);

                double newDistance = Math.sqrt(((segmentFinderInfo.cursorPosition.x - position.x) * (segmentFinderInfo.cursorPosition.x - position.x)) + ((segmentFinderInfo.cursorPosition.y - position.y) * (segmentFinderInfo.cursorPosition.y - position.y)));

                // A strict comparison keeps the earlier index on a tie in distance.
                if(indexWithLessDistanceValue == -1 || distance > newDistance){
                    distance = newDistance;
                    indexWithLessDistanceValue = charAtIndexPosition;
                }
            }

            // Gives -1 when no candidate passed the checks, because the index then is still -1.
            if(!isValidIndex(segmentFinderInfo, indexWithLessDistanceValue)){
                return -1;
            }

            return indexWithLessDistanceValue;
        }

        /**
         * A forward index must not lie before the excerpt start and a backward one must not lie
         * after its end. Any other direction, null included, is rejected.
         */
        private boolean isValidIndex(SegmentFinderInfo segmentFinderInfo, int index){
            if(index == -1){
                return false;
            }

            if (segmentFinderInfo.direction == PDFTextSelector.SelectionDirection.FORWARD) {
                if(index < segmentFinderInfo.excerpt.getStartIndex()){
                    return false;
                }
            } else if (segmentFinderInfo.direction == PDFTextSelector.SelectionDirection.BACKWARD) {
                if(index > segmentFinderInfo.excerpt.getEndIndex()){
                    return false;
                }
            } else {
                return false;
            }

            return true;
        }
    }

    /**
     * Per-call bundle that getIndex fills and passes to each subclass hook, holding reference
     * points both in converted form and as whole pixels.
     */
    public static class SegmentFinderInfo{
        public TextExcerpt excerpt;
        public PDFTextHelper helper;
        public PDFTextSelector.SelectionDirection direction;
        public PointF pdfLeftReference;
        public PointF pdfRightReference;
        public Point reference;
        public Point cursorPosition;
    }
}
