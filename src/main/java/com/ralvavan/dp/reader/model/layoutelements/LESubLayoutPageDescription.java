/*
 * A page inside a sub-layout that also carries a fade size, default 5, and its own scroll
 * direction coded with LESubLayoutDescription's constants. LESubLayoutDescription.addPage copies
 * the direction of the first page added onto the container.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Page;

public class LESubLayoutPageDescription extends Page {

    public static final float FADE_SIZE_DEFAULT = 5;
    public static final int MODE_ZOOM_FILL = 3;
    public static final int MODE_ZOOM_FIT = 4;

    private float _fadeSize = FADE_SIZE_DEFAULT;
    private int _scrollDirection = LESubLayoutDescription.SCROLL_DIRECTION_DEFAULT;

    public float getFadeSize() {
        return _fadeSize;
    }

    public void setFadeSize(float fadeSize) {
        this._fadeSize = fadeSize;
    }

    public int getScrollDirection() {
        return _scrollDirection;
    }

    public void setScrollDirection(int scrollDirection) {
        this._scrollDirection = scrollDirection;
    }

    /**
     * Decodes the same way as the container: codes 1 and 5 are vertical, and codes 3 and 5 are
     * flipped.
     */
    public boolean isVertical() {
        return _scrollDirection == LESubLayoutDescription.SCROLL_DIRECTION_VERTICAL || _scrollDirection == LESubLayoutDescription.SCROLL_DIRECTION_VERTICAL_FLIPPED;
    }

    public boolean isFlipped() {
        return _scrollDirection == LESubLayoutDescription.SCROLL_DIRECTION_HORIZONTAL_FLIPPED || _scrollDirection == LESubLayoutDescription.SCROLL_DIRECTION_VERTICAL_FLIPPED;
    }

}
