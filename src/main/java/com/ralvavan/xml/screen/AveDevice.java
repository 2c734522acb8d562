/*
 * Holds one device's name, type, version, size and text scale as plain values with no validation.
 * The float fields stay 0 until set, and the strings stay null. AveComic keeps a list of these in
 * the order they were added.
 */
package com.ralvavan.xml.screen;

public class AveDevice {

    /**
     * Name
     */
    private String _name;

    /**
     * Type
     */
    private String _type;

    /**
     * Width
     */
    private float _width;

    /**
     * Height
     */
    private float _height;

    /**
     * Scale text
     */
    private float _scaleText;

    /**
     * Version
     */
    private String _version;

    /**
     * Return the name
     */
    public String getName() {
        return _name;
    }

    /**
     * Change the name
     */
    public void setName(String value) {
        _name = value;
    }

    /**
     * Return the type
     */
    public String getType() {
        return _type;
    }

    /**
     * Change the type
     */
    public void setType(String value) {
        _type = value;
    }

    /**
     * Return the width
     */
    public float getWidth() {
        // Width and height are stored exactly as given, with no check for zero or negative values
        // and no unit fixed by this class.
        return _width;
    }

    /**
     * Change the width
     */
    public void setWidth(float value) {
        _width = value;
    }

    /**
     * Return the height
     */
    public float getHeight() {
        return _height;
    }

    /**
     * Change the height
     */
    public void setHeight(float value) {
        _height = value;
    }

    /**
     * Return the scale text
     */
    public float getScaleText() {
        // Returns 0 when setScaleText was never called.
        return _scaleText;
    }

    /**
     * Change the scale text
     */
    public void setScaleText(float value) {
        _scaleText = value;
    }

    /**
     * Return the version
     */
    public String getVersion() {
        return _version;
    }

    /**
     * Change the version
     */
    public void setVersion(String value) {
        _version = value;
    }
}
