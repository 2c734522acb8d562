package com.ralvavan.dp.reader.model;

import android.graphics.Color;

/**
 * ReadingMotionDescription description of an reading motion
 */
public class ReadingMotionDescription {

    /**
     * To determine if an overlay must be shown
     */
    private boolean _showOverlay;

    /**
     * Background color of the reading motion box
     */
    private int _backgroundColor;

    /**
     * Border width of the reading motion box
     */
    private float _borderWidth;

    /**
     * Border color of the reading motion box
     */
    private int _borderColor;

    /**
     * Shadow offset X of the reading motion box
     */
    private float _shadowOffsetX;

    /**
     * Shadow offset Y of the reading motion box
     */
    private float _shadowOffsetY;

    /**
     * Shadow blur of the reading motion box
     */
    private float _shadowBlur;

    /**
     * Shadow color of the reading motion box
     */
    private int _shadowColor;

    /**
     * Stats tag of the reading motion.
     */
    private String _statTag;

    /**
     * Method that creates a ReadingMotionDescription filled with default values 
     * @return the default {@link ReadingMotionDescription}
     */
    public static ReadingMotionDescription createReadingMotionDescription(){
        // These are the defaults used when a motion has no description of its own. The background
        // is white with an alpha of 76 out of 255, which is about 30% opaque.
        ReadingMotionDescription readingMotionDescription = new ReadingMotionDescription();
        readingMotionDescription.setShowOverlay(true);
        // Color.argb and Color.rgb pack the channels into one ARGB int, which is the form every
        // colour field here uses.
        readingMotionDescription.setBackgroundColor(Color.argb(76, 255, 255, 255));
        readingMotionDescription.setBorderColor(Color.rgb(216, 216, 216));
        readingMotionDescription.setShadowColor(Color.rgb(191, 191, 191));
        // The blur, shadow offsets and border width all default to 5; the stat tag stays null.
        readingMotionDescription.setShadowBlur(5.0f);
        readingMotionDescription.setShadowOffsetX(5.0f);
        readingMotionDescription.setShadowOffsetY(5.0f);
        readingMotionDescription.setBorderWidth(5.0f);
        return readingMotionDescription;
    }

    /**
     * Return true if {@link ReadingMotion} must show an overlay
     * @return true if {@link ReadingMotion} must show an overlay
     */
    public boolean isShowOverlay() {
        return _showOverlay;
    }

    /**
     * Set true if {@link ReadingMotion} must show an overlay
     * @param showOverlay set true if {@link ReadingMotion} must show an overlay
     */
    public void setShowOverlay(boolean showOverlay) {
        _showOverlay = showOverlay;
    }

    /**
     * Return the background color of the overlay
     * @return the background color of the overlay
     */
    public int getBackgroundColor() {
        return _backgroundColor;
    }

    /**
     * Set the background color of the overlay
     * @param backgroundColor the background color of the overlay
     */
    public void setBackgroundColor(int backgroundColor) {
        this._backgroundColor = backgroundColor;
    }

    /**
     * Return the border width of the overlay
     * @return the border width of the overlay
     */
    public float getBorderWidth() {
        return _borderWidth;
    }

    /**
     * Set the border width of the overlay
     * @param borderWidth the border width of the overlay
     */
    public void setBorderWidth(float borderWidth) {
        this._borderWidth = borderWidth;
    }

    /**
     * Return the border color of the overlay
     * @return the border color of the overlay
     */
    public int getBorderColor() {
        return _borderColor;
    }

    /**
     * Set the border color of the overlay
     * @param borderColor the border color of the overlay
     */
    public void setBorderColor(int borderColor) {
        this._borderColor = borderColor;
    }

    /**
     * Return offset x of the shadow.
     * @return offset x of the shadow
     */
    public float getShadowOffsetX() {
        return _shadowOffsetX;
    }

    /**
     * Set the offset x of the shadow.
     * @param shadowOffsetX offset x of the shadow
     */
    public void setShadowOffsetX(float shadowOffsetX) {
        this._shadowOffsetX = shadowOffsetX;
    }

    /**
     * Return offset y of the shadow.
     * @return offset y of the shadow
     */
    public float getShadowOffsetY() {
        return _shadowOffsetY;
    }

    /**
     * Set the offset y of the shadow.
     * @param shadowOffsetY offset y of the shadow
     */
    public void setShadowOffsetY(float shadowOffsetY) {
        this._shadowOffsetY = shadowOffsetY;
    }

    /**
     * Return the blur of the shadow.
     * @return the blur of the shadow
     */
    public float getShadowBlur() {
        return _shadowBlur;
    }

    /**
     * Set the blur of the shadow.
     * @param shadowBlur blur of the shadow
     */
    public void setShadowBlur(float shadowBlur) {
        this._shadowBlur = shadowBlur;
    }

    /**
     * Return the color of the shadow.
     * @return the color of the shadow
     */
    public int getShadowColor() {
        return _shadowColor;
    }

    /**
     * Set the color of the shadow.
     * @param shadowColor color of the shadow
     */
    public void setShadowColor(int shadowColor) {
        this._shadowColor = shadowColor;
    }

    /**
     * @return the statistic tag of the reading motion.
     */
    public String getStatTag() {
        return _statTag;
    }

    /**
     * @param statTag the new statistic tag of the reading motion.
     */
    public void setStatTag(String statTag) {
        this._statTag = statTag;
    }
}
