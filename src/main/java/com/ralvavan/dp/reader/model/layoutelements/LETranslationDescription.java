/*
 * Holds a translation attached to an element: the translated text, a flag saying whether one
 * exists, and two static nested holders for text and bubble appearance. Both holders take every
 * value through their constructor, which routes each one through its setter. Colors, alignments
 * and background type are kept as unparsed strings.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LETranslationDescription extends LayoutElementDescription {
    private static final String LOG_TAG = LETranslationDescription.class.getSimpleName();

    private String _translation;
    private TranslationTextStyle _textStyle;
    private TranslationBubbleStyle _bubbleStyle;
    /**
     * Defaults to false and is never derived from _translation. hasTranslation can therefore be
     * false while getTranslation returns text, or the reverse, unless callers keep the two
     * consistent.
     */
    private boolean _hasTranslation = false;

    public String getTranslation() {
        return _translation;
    }

    public void setTranslation(String translation) {
        _translation = translation;
    }

    public TranslationTextStyle getTextStyle() {
        return _textStyle;
    }

    public void setTextStyle(TranslationTextStyle textStyle) {
        _textStyle = textStyle;
    }

    public TranslationBubbleStyle getBubbleStyle() {
        return _bubbleStyle;
    }

    public void setBubbleStyle(TranslationBubbleStyle bubbleStyle) {
        _bubbleStyle = bubbleStyle;
    }

    public boolean hasTranslation() {
        return _hasTranslation;
    }

    public void setHasTranslation(boolean hasTranslation) {
        _hasTranslation = hasTranslation;
    }

    /**
     * Static nested class, so it can be built without an LETranslationDescription instance.
     */
    public static class TranslationTextStyle {
        private String _fontFamily;
        /**
         * The 0 initializer is always overwritten, because the only constructor sets the font
         * size.
         */
        private int _fontSize = 0;
        private String _horizontalAlign;
        private String _verticalAlign;

        /**
         * Each argument passes through its setter, so any override of a setter in a subclass would
         * also run during construction.
         */
        public TranslationTextStyle(String fontFamily, int fontSize, String horizontalAlign, String verticalAlign) {
            setFontFamily(fontFamily);
            setFontSize(fontSize);
            setHorizontalAlign(horizontalAlign);
            setVerticalAlign(verticalAlign);
        }

        public String getFontFamily() {
            return _fontFamily;
        }

        public void setFontFamily(String fontFamily) {
            _fontFamily = fontFamily;
        }

        public int getFontSize() {
            return _fontSize;
        }

        public void setFontSize(int fontSize) {
            _fontSize = fontSize;
        }

        public String getHorizontalAlign() {
            return _horizontalAlign;
        }

        public void setHorizontalAlign(String horizontalAlign) {
            _horizontalAlign = horizontalAlign;
        }

        public String getVerticalAlign() {
            return _verticalAlign;
        }

        public void setVerticalAlign(String verticalAlign) {
            _verticalAlign = verticalAlign;
        }
    }

    public static class TranslationBubbleStyle {
        /**
         * Colors and background type are kept as strings and are neither parsed nor validated, so
         * whatever format the source uses passes through unchanged.
         */
        private String _backgroundColor;
        private String _backgroundType;
        private String _textColor;
        private boolean _shadow;

        public TranslationBubbleStyle(String backgroundColor, String backgroundType, String textColor, boolean shadow) {
            setBackgroundColor(backgroundColor);
            setBackgroundType(backgroundType);
            setTextColor(textColor);
            setShadow(shadow);
        }

        public String getBackgroundColor() {
            return _backgroundColor;
        }

        public void setBackgroundColor(String backgroundColor) {
            _backgroundColor = backgroundColor;
        }

        public String getBackgroundType() {
            return _backgroundType;
        }

        public void setBackgroundType(String backgroundType) {
            _backgroundType = backgroundType;
        }

        public String getTextColor() {
            return _textColor;
        }

        public void setTextColor(String textColor) {
            _textColor = textColor;
        }

        /**
         * Returns the shadow flag set at construction or through setShadow.
         */
        public boolean shadow() {
            return _shadow;
        }

        public void setShadow(boolean shadow) {
            _shadow = shadow;
        }
    }
}
