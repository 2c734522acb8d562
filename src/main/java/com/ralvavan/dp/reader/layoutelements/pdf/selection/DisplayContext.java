package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.RectF;

/**
 * Object used to bind the informations of the text.
 */
public class DisplayContext {
    /**
     * the container's width.
     */
    private int _width;

    /**
     * the container's height.
     */
    private int _height;

    /**
     * Margin value on the x axis.
     */
    private int _leftMargin;

    /**
     * Margin value on the top most position.
     */
    private int _topMargin;

    /**
     * Rotation applied to the container.
     */
    private int _rotation;

    /**
     * True if the container is a PDF page.
     */
    private boolean _isPDF;

    /**
     * Number of the page that defines the container, for a pdf page.
     */
    private int _pageNumber;

    /**
     * Amount of scale applied to the container's x axis.
     */
    private float _scaleX;

    /**
     * Amount of scale applied to the container's y axis.
     */
    private float _scaleY;

    /**
     * Absolute path of the PDF file used.
     */
    private String _pdfPath;

    /**
     * Name of the PDF file used.
     */
    private String _pdfName;


    /**
     * Scale starts at 1 on both axes, so the scaled getters equal the raw values until setScaleX
     * or setScaleY is called. The pdf path and name stay null until set.
     */
    public DisplayContext(int width, int height, int leftMargin, int topMargin, int rotation, int pageNumber,
                          boolean isPDF) {
        super();

        this._width = width;
        this._height = height;
        this._rotation = rotation;
        this._leftMargin = leftMargin;
        this._topMargin = topMargin;
        this._isPDF = isPDF;
        this._pageNumber = pageNumber;

        this._scaleX = 1;
        this._scaleY = 1;
    }


    /**
     * Get the width of the container.
     *
     * @return the width of the container.
     */
    public int getWidth() {
        return _width;
    }


    /**
     * Sets the width of the container.
     *
     * @param width the width of the container.
     */
    public void setWidth(int width) {
        this._width = width;
    }


    /**
     * Get the height of the container.
     *
     * @return the height of the container.
     */
    public int getHeight() {
        return _height;
    }


    /**
     * Sets the height of the container.
     *
     * @param height the height of the container.
     */
    public void setHeight(int height) {
        this._height = height;
    }


    /**
     * Get the rotation applied to the container.
     *
     * @return the rotation applied to the container.
     */
    public int getRotation() {
        return _rotation;
    }


    /**
     * Sets the rotation applied to the container.
     *
     * @param rotation the rotation applied to the container.
     */
    public void setRotation(int rotation) {
        this._rotation = rotation;
    }


    /**
     * Get the margin from the left.
     *
     * @return the margin from the left.
     */
    public int getLeftMargin() {
        return _leftMargin;
    }


    /**
     * Sets the margin from the left.
     *
     * @param leftMargin the margin from the left.
     */
    public void setLeftMargin(int leftMargin) {
        this._leftMargin = leftMargin;
    }


    /**
     * Get margin from the top.
     *
     * @return margin from the top.
     */
    public int getTopMargin() {
        return _topMargin;
    }


    /**
     * Sets margin from the top.
     *
     * @param topMargin margin from the top.
     */
    public void setTopMargin(int topMargin) {
        this._topMargin = topMargin;
    }


    /**
     * Get the numero of the displayed page.
     *
     * @return the numero of the displayed page.
     */
    public int getPagetNumber() {
        return _pageNumber;
    }


    /**
     * Sets the numero of the displayed page.
     *
     * @param pagetNumber the numero of the displayed page.
     */
    public void setPagetNumber(int pagetNumber) {
        this._pageNumber = pagetNumber;
    }


    /**
     * Get {@code true} if the container is a pdf page.
     *
     * @return {@code true} if the container is a pdf page.
     */
    public boolean isPDF() {
        return _isPDF;
    }


    /**
     * Sets {@code true} if the container is a pdf page.
     *
     * @param isPDF {@code true} if the container is a pdf page.
     */
    public void setPDF(boolean isPDF) {
        this._isPDF = isPDF;
    }


    /**
     * Get the absolute path of the used pdf path.
     *
     * @return the absolute path of the used pdf path.
     */
    public String getPdfPath() {
        return _pdfPath;
    }


    /**
     * Sets the absolute path of the used pdf path.
     *
     * @param pdfPath the absolute path of the used pdf path.
     */
    public void setPdfPath(String pdfPath) {
        this._pdfPath = pdfPath;
    }


    /**
     * Get scale factor applied on the x axis.
     *
     * @return scale factor applied on the x axis.
     */
    public float getScaleX() {
        return _scaleX;
    }


    /**
     * Sets scale factor applied on the x axis.
     *
     * @param scaleX scale factor applied on the x axis.
     */
    public void setScaleX(float scaleX) {
        this._scaleX = scaleX;
    }


    /**
     * Get scale factor applied on the y axis.
     *
     * @return scale factor applied on the y axis.
     */
    public float getScaleY() {
        return _scaleY;
    }


    /**
     * Sets scale factor applied on the y axis.
     *
     * @param scaleY scale factor applied on the y axis.
     */
    public void setScaleY(float scaleY) {
        this._scaleY = scaleY;
    }


    /**
     * Get the margin from the left with the scale factor applied.
     *
     * @return the margin from the left with the scale factor applied.
     */
    public float getScaledLeftMargin() {
        // Example: a left margin of 10 with a scale of 1.5 gives 15.0.
        return _leftMargin * _scaleX;
    }


    /**
     * Get the margin from the top with the scale factor applied.
     *
     * @return the margin from the top with the scale factor applied.
     */
    public float getScaledTopMargin() {
        return _topMargin * _scaleY;
    }


    /**
     * Get the width of the container with the scale factor applied.
     *
     * @return the width of the container with the scale factor applied.
     */
    public float getScaledWidth() {
        return _width * _scaleX;
    }


    /**
     * Get the height of the container with the scale factor applied.
     *
     * @return the height of the container with the scale factor applied.
     */
    public float getScaledHeight() {
        return _height * _scaleY;
    }


    /**
     * Two contexts are equal only when this one's pdf path is non-null and matches, so two
     * contexts that both lack a path are never equal. Scale, pdf name and the PDF flag are not
     * compared. hashCode is not overridden alongside this method.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof DisplayContext)) {
            return false;
        }

        DisplayContext context = (DisplayContext) obj;

        // A null path on the other context always fails the match, whatever this context holds.
        if (context.getPdfPath() == null || !context.getPdfPath().equals(this._pdfPath)) {
            return false;
        }

        if (context.getPagetNumber() != this._pageNumber) {
            return false;
        }
        if (context.getWidth() != this._width) {
            return false;
        }
        if (context.getHeight() != this._height) {
            return false;
        }
        if (context.getTopMargin() != this._topMargin) {
            return false;
        }
        if (context.getLeftMargin() != this._leftMargin) {
            return false;
        }
        if (context.getRotation() != this._rotation) {
            return false;
        }

        return true;
    }


    /**
     * Get the name of the Pdf
     *
     * @return the name of the Pdf
     */
    public String getPdfName() {
        return _pdfName;
    }


    /**
     * Sets the name of the Pdf.
     *
     * @param pdfName the name of the Pdf.
     */
    public void setPdfName(String pdfName) {
        this._pdfName = pdfName;
    }


    /**
     * Get the bounds of this Context.
     *
     * @return bounds of this Context without scale applied.
     */
    public RectF getBounds() {
        // Bounds are unscaled. Example: margins 10 and 20 with a size of 100 by 50 give the rect
        // (10, 20, 110, 70).
        return new RectF(_leftMargin, _topMargin, _leftMargin + _width, _topMargin + _height);
    }

    /**
     * Copies every field, the scale and pdf name included, so the copy also keeps what equals
     * ignores.
     */
    public DisplayContext deepCopy() {
        DisplayContext context = new DisplayContext(this._width, this._height, this._leftMargin, this._topMargin, this._rotation, this._pageNumber, this._isPDF);
        context.setPdfName(this._pdfName);
        context.setPdfPath(this._pdfPath);
        context.setScaleX(this._scaleX);
        context.setScaleY(this._scaleY);
        return context;
    }

    /**
     * Joins the path and page number with a colon; a path that was never set appears as the text
     * "null".
     */
    public String getURI() {
        return getPdfPath() + ":" + getPagetNumber();
    }

}
