/*
 * Reports which runs of page text a device rectangle covers; each run is an immutable pair of
 * start index and length.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.Rect;

/**
 * Gives the runs of text a device rect crosses, as char segments.
 */
public interface SegmentHelper {

    Segment[] getSegments(Rect bounds);

    /**
     * A run of consecutive chars: its first char index and its char count.
     */
    class Segment {
        /**
         * For example, a segment with index 10 and length 3 covers chars 10, 11 and 12.
         */
        private final int _index;
        private final int _length;

        public Segment(int index, int length) {
            _index = index;
            _length = length;
        }

        public int getIndex() {
            return _index;
        }

        public int getLength() {
            return _length;
        }
    }
}
