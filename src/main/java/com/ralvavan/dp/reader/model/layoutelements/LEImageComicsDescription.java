/*
 * Holds the settings for one comics image element: a spread index, a width and height, a size
 * constant, paneling, translation and font-folder URLs, a font scale, and left and right file
 * sources. Each field has a plain getter and setter that does no checks and derives nothing.
 * Callers can fill the object in any order. Numbers left unset read as 0 and references left unset
 * read as null.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LEImageComicsDescription extends LayoutElementDescription {

    /**
     * Java serialization compares this value with the one recorded in a stream, so changing it
     * makes objects written earlier fail to deserialize.
     */
    private static final long serialVersionUID = -1L;

    private int _spreadIndex;
    private int _width;
    private int _height;
    private Constants.Size _size;
    private String _panelingUrl;

    private String _translationUrl;
    private String _fontFolderUrl;
    /**
     * A plain float with no range check; it reads as 0 until setFontScale is called.
     */
    private float _fontScale;
    private FileSource _leftFileSource;
    private FileSource _rightFileSource;

    public String getPanelingUrl() {
        return _panelingUrl;
    }

    public void setPanelingUrl(String panelingUrl) {
        this._panelingUrl = panelingUrl;
    }

    public String getTranslationUrl() {
        return _translationUrl;
    }

    public void setTranslationUrl(String translationsUrl) {
        this._translationUrl = translationsUrl;
    }

    public String getFontFolderUrl() {
        return _fontFolderUrl;
    }

    public void setFontFolderUrl(String fontFolderUrl) {
        this._fontFolderUrl = fontFolderUrl;
    }

    public float getFontScale() {
        return _fontScale;
    }

    public void setFontScale(float fontScale) {
        this._fontScale = fontScale;
    }

    public int getWidth() {
        return _width;
    }

    public void setWidth(int width) {
        this._width = width;
    }

    public int getHeight() {
        return _height;
    }

    public void setHeight(int height) {
        this._height = height;
    }

    public Constants.Size getSize() {
        return _size;
    }

    public void setSize(Constants.Size size) {
        this._size = size;
    }

    public int getSpreadIndex() {
        return _spreadIndex;
    }

    public void setSpreadIndex(int spreadIndex) {
        this._spreadIndex = spreadIndex;
    }

    public FileSource getLeftFileSource() {
        return _leftFileSource;
    }

    /**
     * Stores the reference as given; null is accepted, and getLeftFileSource then returns null.
     */
    public void setLeftFileSource(FileSource linkedLEImage) {
        this._leftFileSource = linkedLEImage;
    }

    public FileSource getRightFileSource() {
        return _rightFileSource;
    }

    public void setRightFileSource(FileSource linkedLEImage) {
        this._rightFileSource = linkedLEImage;
    }
}
