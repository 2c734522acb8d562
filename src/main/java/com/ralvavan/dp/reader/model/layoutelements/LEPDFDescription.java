/*
 * Describes a PDF page layout element: its page index, a source rectangle in absolute and relative
 * form, the parent spread, the PDF page size, background image and thumbnail paths, a file source,
 * and a flag about tiling. There are two ways to duplicate it. The copy constructor copies only
 * the relative frame, source rectangle, hidden state and interaction flag. clone starts from
 * super.clone() and then gives the copy its own clones of the two source rectangles, leaving every
 * other field as super.clone() set it.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Spread;

/**
 * Description for a PDF layout element.
 */
public class LEPDFDescription extends LayoutElementDescription implements Cloneable {

    /**
     * serial version UID
     */
    private static final long serialVersionUID = -2789130308363614097L;

    private Constants.Rect _srcRect;
    private Constants.Rect _srcRectRelative;
    private int _pageIndex;
    private Spread _parentSpread;

    // Whether tiling is only enabled when the page is scaled
    private boolean _isTileOnlyWhenScaledEnabled;

    private Constants.Size _pdfPageSize;
    private String _backgroundImagePath;
    private String _backgroundThumbPath;
    private FileSource _fileSource;

    public LEPDFDescription() {
        super();
        _pageIndex = 0;
    }

    /**
     * Fields not listed here, including page index, parent spread, file source, paths, page size
     * and relative source rectangle, keep their defaults. The source rectangle is shared by
     * reference, not cloned. A null argument yields a description with default values only.
     */
    public LEPDFDescription(LEPDFDescription toCopy) {
        super();

        if (toCopy != null) {
            // The relative frame is passed together with the source's original page size, so the
            // frame keeps the page size it was defined against.
            this.setRelativeFrame(toCopy.getRelativeFrame(),
                    toCopy.getOriginalPageSize());
            this.setSrcRect(toCopy.getSrcRect());
            this.setHidden(toCopy.isHidden());
            this.setUserInteractionEnable(toCopy.isUserInteractionEnable());
        }
    }

    public Constants.Rect getSrcRect() {
        return _srcRect;
    }

    public void setSrcRect(Constants.Rect srcRect) {
        this._srcRect = srcRect;
    }

    public void setSrcRectRelative(Constants.Rect srcRect) {
        this._srcRectRelative = srcRect;
    }

    /**
     * Despite its name, this overload takes no argument and returns the stored relative source
     * rectangle; it is this class's accessor for _srcRectRelative.
     */
    public Constants.Rect setSrcRectRelative() {
        return this._srcRectRelative;
    }

    public int getPageIndex() {
        return this._pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this._pageIndex = pageIndex;
    }

    public Spread getParentSpread() {
        return this._parentSpread;
    }

    public void setParentSpread(Spread _parentSpread) {
        this._parentSpread = _parentSpread;
    }

    public FileSource getFileSource() {
        return _fileSource;
    }

    public void setFileSource(FileSource fileSource) {
        this._fileSource = fileSource;
    }

    public boolean isTileOnlyWhenScaledEnabled() {
        return _isTileOnlyWhenScaledEnabled;
    }

    public void setTileOnlyWhenScaledEnabled(boolean _isTileOnlyWhenScaledEnabled) {
        this._isTileOnlyWhenScaledEnabled = _isTileOnlyWhenScaledEnabled;
    }

    /**
     * The rectangles are cloned so that changing one copy's rectangles does not change the
     * other's; a rectangle that is null stays null in the clone.
     */
    @Override
    public Object clone() {
        // Shallow copy
        LEPDFDescription cloned = (LEPDFDescription) super.clone();
        // Deep copy
        cloned._uniqueId = _uniqueId;
        if (_srcRect != null) {
            cloned._srcRect = (Constants.Rect) _srcRect.clone();
        }

        if (_srcRectRelative != null) {
            cloned._srcRectRelative = (Constants.Rect) _srcRectRelative.clone();
        }

        return cloned;
    }

    /**
     * @return the _pdfPageSize
     */
    public Constants.Size getPdfPageSize() {
        return _pdfPageSize;
    }

    /**
     * @param pdfPageSize
     *            the PDF page size to set
     */
    public void setPdfPageSize(Constants.Size pdfPageSize) {
        this._pdfPageSize = pdfPageSize;
    }

    public String getBackgroundImagePath() {
        return _backgroundImagePath;
    }

    public void setBackgroundImagePath(String _backgroundImagePath) {
        this._backgroundImagePath = _backgroundImagePath;
    }

    public String getBackgroundThumbPath() {
        return _backgroundThumbPath;
    }

    public void setBackgroundThumbPath(String _backgroundThumbPath) {
        this._backgroundThumbPath = _backgroundThumbPath;
    }

}
