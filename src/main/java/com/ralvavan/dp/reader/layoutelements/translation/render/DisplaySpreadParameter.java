/*
 * Mutable holder for one spread display request: container width and height, spread index, and the
 * left and right page URLs. DisplaySpreadTask carries one of these, and its equality check
 * compares only the spread index.
 */
package com.ralvavan.dp.reader.layoutelements.translation.render;

public class DisplaySpreadParameter {
    private int     _containerWidth;
    private int     _containerHeight;
    /**
     * The index that identifies this spread; tasks with the same index count as equal.
     */
    private int     _spreadIndex;
    private String  _leftPageUrl;
    private String  _rightPageUrl;

    /**
     * The values are stored as given, with no checks, so either URL may be null.
     */
    public DisplaySpreadParameter(int containerWidth, int containerHeight, int spreadIndex, String leftPageUrl, String rightPageurl) {
        this._containerWidth    = containerWidth;
        this._containerHeight   = containerHeight;
        this._spreadIndex       = spreadIndex;
        this._leftPageUrl       = leftPageUrl;
        this._rightPageUrl      = rightPageurl;
    }

    public int getContainerWidth() {
        return _containerWidth;
    }

    public void setContainerWidth(int containerWidth) {
        this._containerWidth = containerWidth;
    }

    public int getContainerHeight() {
        return _containerHeight;
    }

    public void setContainerHeight(int containerHeight) {
        this._containerHeight = containerHeight;
    }

    public int getSpreadIndex() {
        return _spreadIndex;
    }

    public void setSpreadIndex(int spreadIndex) {
        this._spreadIndex = spreadIndex;
    }

    public String getLeftPageUrl() {
        return _leftPageUrl;
    }

    public void setLeftPageUrl(String leftPageUrl) {
        this._leftPageUrl = leftPageUrl;
    }

    public String getRightPageUrl() {
        return _rightPageUrl;
    }

    public void setRightPageUrl(String rightPageUrl) {
        this._rightPageUrl = rightPageUrl;
    }
}
