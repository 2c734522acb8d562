/*
 * Describes a two-state button element: images for the default and selected states, when a touch
 * toggles it, whether it is grayed while pressed, its initial state, a channel, a highlight flag
 * and an optional color overlay. LEToggleTouchType maps an integer touch code to an enum.
 * ColorOverlay maps an integer blend code to an Android PorterDuff mode that depends on the
 * running API level.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.PorterDuff;
import android.os.Build;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LEToggleButtonDescription extends LayoutElementDescription {

    public enum LEToggleTouchType {

        OnRelease(0),
        OnTouch(1);

        private int _value;

        private LEToggleTouchType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * 1 gives OnTouch; any other value, such as 0, 2 or -1, gives OnRelease. Because OnRelease
         * holds 0 and OnTouch holds 1, passing getValue() back in returns the same constant.
         */
        public static LEToggleTouchType getTouchType(int touchType) {
            if (touchType == 1) {
                return LEToggleTouchType.OnTouch;
            } else {
                return LEToggleTouchType.OnRelease;
            }
        }
    }

    /**
     * Non-static inner class, so it is created through an enclosing LEToggleButtonDescription
     * instance. It holds the blend mode, color, color channel and an overlay image source.
     */
    public class ColorOverlay {
        private PorterDuff.Mode _blendMode;
        private int _color;
        private int _colorChannel;
        private FileSource _overlay;

        public PorterDuff.Mode getBlendMode() {
            return _blendMode;
        }

        /**
         * On HONEYCOMB (API 11) and later, code 1 maps to MULTIPLY and every other code to
         * SRC_ATOP. On earlier versions the code is ignored and SRC_OVER is used.
         */
        public void setBlendMode(int blendMode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (blendMode != 1) {
                    _blendMode = PorterDuff.Mode.SRC_ATOP;
                } else {
                    _blendMode = PorterDuff.Mode.MULTIPLY;
                }
            } else {
                _blendMode = PorterDuff.Mode.SRC_OVER;
            }
        }

        /**
         * Stores the mode as given, bypassing the API-level mapping of the int overload.
         */
        public void setBlendMode(PorterDuff.Mode blendMode) {
            _blendMode = blendMode;
        }

        public int getColor() {
            return _color;
        }

        public void setColor(int color) {
            this._color = color;
        }

        public int getColorChannel() {
            return _colorChannel;
        }

        public void setColorChannel(int colorChannel) {
            this._colorChannel = colorChannel;
        }

        public FileSource getOverlay() {
            return _overlay;
        }

        public void setOverlay(FileSource overlay) {
            this._overlay = overlay;
        }
    }

    private static final long serialVersionUID = -3588330865549062521L;

    private FileSource _defaultImage = null;
    private FileSource _selectedImage = null;
    /**
     * Defaults to OnRelease, grayed while pressed, not initially selected, and no overlay, so
     * getColorOverlay returns null until setColorOverlay is called.
     */
    private LEToggleTouchType _touchType = LEToggleTouchType.OnRelease;
    private boolean _grayedWhenPressed = true;
    private boolean _isInitialySelected = false;
    private ColorOverlay _colorOverlay = null;
    /**
     * Starts at -1 and overrides the inherited channel accessors so they use this class's own
     * field.
     */
    private int _channel = -1;
    private boolean _needHighlight;

    public FileSource getDefaultImage() {
        return _defaultImage;
    }

    public void setDefaultImage(FileSource defaultImage) {
        this._defaultImage = defaultImage;
    }

    public FileSource getSelectedImage() {
        return _selectedImage;
    }

    public void setSelectedImage(FileSource selectedImage) {
        this._selectedImage = selectedImage;
    }

    public LEToggleTouchType getTouchType() {
        return _touchType;
    }

    public void setTouchType(LEToggleTouchType touchType) {
        this._touchType = touchType;
    }

    public boolean isGrayedWhenPressed() {
        return _grayedWhenPressed;
    }

    public void setGrayedWhenPressed(boolean grayedWhenPressed) {
        this._grayedWhenPressed = grayedWhenPressed;
    }

    @Override
    public int getChannel() {
        return _channel;
    }

    @Override
    public void setChannel(int channel) {
        this._channel = channel;
    }

    public boolean isInitialySelected() {
        return _isInitialySelected;
    }

    public void setInitialySelected(boolean isInitialySelected) {
        this._isInitialySelected = isInitialySelected;
    }

    public ColorOverlay getColorOverlay() {
        return _colorOverlay;
    }

    public void setColorOverlay(ColorOverlay colorOverlay) {
        _colorOverlay = colorOverlay;
    }

    public void setNeedHighlight(boolean needHighlight) {
        _needHighlight = needHighlight;
    }

    public boolean needHighlight() {
        return _needHighlight;
    }
}
