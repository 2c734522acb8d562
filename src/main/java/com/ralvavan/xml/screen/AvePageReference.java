/*
 * Describes one page as listed in a comic's page index: its ID, name, file and thumbnail names,
 * background colour, double and censored flags, size and position. AveComic stores these keyed by
 * getPageID, so the ID must be set before the reference is added. All values are stored as given,
 * with no validation; the string fields start null and the numeric ones 0.
 */
package com.ralvavan.xml.screen;

public class AvePageReference {

    /**
     * Page ID
     */
    private String _pageID;

    /**
     * Page name
     */
    private String _name;

    /**
     * Page filename
     */
    private String _fileName;

    /**
     * Page thumbnail
     */
    private String _thumbnail;

    /**
     * Page background color
     */
    private String _backgroundColor;

    /**
     * Page double
     */
    private String _double;

    /**
     * Page censored
     */
    private String _censored;

    /**
     * Page width
     */
    private float _width;

    /**
     * Page height
     */
    private float _height;

    /**
     * Page position
     */
    private int _position;

    /**
     * Return page ID
     */
    public String getPageID() {
        // The value read when AveComic.addPageReference runs becomes the map key, and changing it
        // afterwards leaves the reference under its old key.
        return _pageID;
    }

    /**
     * Change page ID
     */
    public void setPageID(String value) {
        _pageID = value;
    }

    /**
     * Return page name
     */
    public String getName() {
        return _name;
    }

    /**
     * Change page name
     */
    public void setName(String value) {
        _name = value;
    }

    /**
     * Return page filename
     */
    public String getFileName() {
        return _fileName;
    }

    /**
     * Change page filename
     */
    public void setFileName(String value) {
        _fileName = value;
    }

    /**
     * Return page thumbnail
     */
    public String getThumbnail() {
        return _thumbnail;
    }

    /**
     * Change page thumbnail
     */
    public void setThumbnail(String value) {
        _thumbnail = value;
    }

    /**
     * Return page background color
     */
    public String getBackgroundColor() {
        return _backgroundColor;
    }

    /**
     * Change page background color
     */
    public void setBackgroundColor(String value) {
        _backgroundColor = value;
    }

    /**
     * Return page double
     */
    public String getDouble() {
        // The double flag is kept as raw text, and nothing here converts it to a boolean, so
        // callers decide which values count as set.
        return _double;
    }

    /**
     * Change page double
     */
    public void setDouble(String value) {
        _double = value;
    }

    /**
     * Return page censored
     */
    public String getCensored() {
        // Kept as raw text in the same way as the double flag.
        return _censored;
    }

    /**
     * Change page censored
     */
    public void setCensored(String value) {
        _censored = value;
    }

    /**
     * Return page width
     */
    public float getWidth() {
        return _width;
    }

    /**
     * Change page width
     */
    public void setWidth(float value) {
        _width = value;
    }

    /**
     * Return page height
     */
    public float getHeight() {
        return _height;
    }

    /**
     * Change page height
     */
    public void setHeight(float value) {
        _height = value;
    }

    /**
     * Return page position
     */
    public int getPosition() {
        // The position is independent of the insertion order AveComic keeps for page references;
        // nothing here checks that the two agree.
        return _position;
    }

    /**
     * Change page position
     */
    public void setPosition(int value) {
        _position = value;
    }
}
