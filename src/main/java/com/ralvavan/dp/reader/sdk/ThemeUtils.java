/*
 * Builds reader Theme objects in three ways: from two seed colors, from the color attributes of an
 * Android theme, or from a Builder's optional per-role colors. Each unset role is filled from a
 * fixed literal or from a role computed earlier. Derived roles come from AQColorUtils luminosity
 * and alpha scaling, so assignment order matters: a field is read only after it has been written.
 * Every path writes the package-private fields of UserInterfaceServiceImpl's theme classes
 * directly. Both static generators and Builder.build return a ThemeImplWithApply, while
 * buildNoApply returns a ThemeImplNoApply whose apply does nothing.
 */
package com.ralvavan.dp.reader.sdk;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.TypedValue;

import com.ralvavan.dp.reader.R;
import com.ralvavan.utils.graphics.AQColorUtils;

public class ThemeUtils {

    @NonNull
    public static UserInterfaceService.Theme generateThemeFromColors(@ColorInt final int vibrant, @ColorInt final int accent) {
        // One three-float scratch array is handed to every AQColorUtils call for this theme, and
        // the anonymous class below captures it along with the final parameters.
        final float buffer[] = new float[3];

        // An anonymous subclass with an instance initializer sets every field during construction,
        // so the caller receives a fully populated theme.
        return new UserInterfaceServiceImpl.ThemeImplWithApply() {
            {
                _uiBackground = vibrant;
                // An opaque base has its luminosity scaled by a factor of 0.8. A translucent base
                // also passes an alpha factor of 0.5 to scaleLuminosityAndAlpha.
                _darkPrimary = AQColorUtils.isOpaque(_uiBackground) ?
                        AQColorUtils.scaleLuminosity(buffer, _uiBackground, 0.8f)
                        : AQColorUtils.scaleLuminosityAndAlpha(buffer, _uiBackground, 0.8f, 0.5f);
                _navigationBar = _darkPrimary;
                // Text primary is derived from the background, not from the accent parameter. The
                // accent feeds only _accent, which apply uses for highlights, links, buttons and
                // progress tints.
                _textPrimary = AQColorUtils.getVibrantColorFromBackground(_uiBackground);
                _textSecondary = AQColorUtils.scaleLuminosity(buffer, _textPrimary, 0.8f);
                _windowBackground = 0xFF000000;
                _accent = accent;
                // Icon and divider reuse the two text colors, so they follow whatever the
                // background derivation yields.
                _icon = _textPrimary;
                _divider = _textSecondary;
            }
        };
    }

    @NonNull
    public static UserInterfaceService.Theme generateThemeFromAndroidTheme(Resources.Theme theme) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme appTheme = theme;
        // A new TypedValue has data 0, so 0 is passed as the style resource id.
        int appThemeResource = typedValue.data;

        // The order of this array fixes the indices read below: 0 primary, 1 dark primary, 2 and 3
        // text, 4 accent, 5 window background. Reordering one without the other swaps colors.
        final TypedArray attributes = appTheme.obtainStyledAttributes(
                appThemeResource, new int[]{
                        R.attr.colorPrimary,
                        R.attr.colorPrimaryDark,
                        android.R.attr.textColorPrimary,
                        android.R.attr.textColorSecondary,
                        R.attr.colorAccent,
                        android.R.attr.windowBackground
                }
        );

        UserInterfaceServiceImpl.ThemeImplWithApply theme2 = new UserInterfaceServiceImpl.ThemeImplWithApply() {
            {
                // getColor returns the literal fallback when the attribute has no value.
                _uiBackground = attributes.getColor(0, 0xFFE91E63);
                _darkPrimary = attributes.getColor(1, 0xFFC2185B);
                _navigationBar = _darkPrimary;
                _textPrimary = attributes.getColor(2, 0xFF212121);
                _textSecondary = attributes.getColor(3, 0xFF727272);
                _accent = attributes.getColor(4, 0xFF03A9F4);
                _windowBackground = attributes.getColor(5, 0xFF000000);
                // The icon color is a fixed literal and is not read from the theme.
                _icon = 0xFFFFFFFF;
                // This literal has a full alpha byte, like the other fallbacks.
                _divider = 0xFFB6B6B6;

            }
        };

        // Recycling must come after construction. The initializer has already copied all six
        // colors out, and a TypedArray may not be read once it is recycled.
        attributes.recycle();

        return theme2;
    }

    /**
     * Colors are held as nullable Integers, so an unset role stays null and falls back at build
     * time. Setters can be called in any order or repeated, and the last value wins.
     */
    public static class Builder {

        UserInterfaceService.Theme _theme;

        @ColorInt
        Integer mUIBackground;

        @ColorInt
        Integer mWindowBackground;

        @ColorInt
        Integer mTextSecondary;

        @ColorInt
        Integer mTextPrimary;

        @ColorInt
        Integer mAccent;

        @ColorInt
        Integer mDarkPrimary;

        @ColorInt
        Integer mDivider;

        @ColorInt
        Integer mIcon;

        @ColorInt
        Integer mNavigationBar;

        public Builder() {
        }

        public Builder setWindowBackgroundColor(@ColorInt int windowBackgroundColor) {
            mWindowBackground = windowBackgroundColor;
            return this;
        }

        public Builder setUIBackgroundColor(@ColorInt int UiBackgroundColor) {
            mUIBackground = UiBackgroundColor;
            return this;
        }

        public Builder setTextSecondaryColor(@ColorInt int textSecondary) {
            mTextSecondary = textSecondary;
            return this;
        }

        public Builder setTextPrimaryColor(@ColorInt int textPrimary) {
            mTextPrimary = textPrimary;
            return this;
        }

        public Builder setAccentColor(@ColorInt int accent) {
            mAccent = accent;
            return this;
        }

        public Builder setDarkPrimaryColor(@ColorInt int darkPrimary) {
            mDarkPrimary = darkPrimary;
            return this;
        }

        public Builder setDividerColor(@ColorInt int darkPrimary) {
            mDivider = darkPrimary;
            return this;
        }

        public Builder setIconColor(@ColorInt int iconColor) {
            mIcon = iconColor;
            return this;
        }

        /**
         * Roles are resolved in dependency order. Background, window background and accent each
         * default to the same literal when unset. Text primary falls back to accent, text
         * secondary to text primary scaled by 0.8, icon to text primary, and divider to text
         * secondary. For example, if only accent is set, text primary and icon both equal that
         * accent, and divider equals the scaled value.
         */
        public UserInterfaceService.Theme build() {
            final float buffer[] = new float[3];

            UserInterfaceServiceImpl.ThemeImplWithApply theme = new UserInterfaceServiceImpl.ThemeImplWithApply();

            theme._uiBackground = mUIBackground != null ? mUIBackground : 0xFF000000;
            // Dark primary is derived from the resolved background only when it was not set. The
            // navigation bar then copies it, since it has no setter of its own.
            theme._darkPrimary = mDarkPrimary != null ? mDarkPrimary :
                    AQColorUtils.isOpaque(theme._uiBackground) ?
                            AQColorUtils.scaleLuminosity(buffer, theme._uiBackground, 0.8f)
                            : AQColorUtils.scaleLuminosityAndAlpha(buffer, theme._uiBackground, 0.8f, 0.5f);
            theme._navigationBar = theme._darkPrimary;
            theme._windowBackground = mWindowBackground != null ? mWindowBackground : 0xFF000000;
            theme._accent = mAccent != null ? mAccent : 0xFF000000;
            theme._textPrimary = mTextPrimary != null ? mTextPrimary : theme._accent;
            theme._textSecondary = mTextSecondary != null ? mTextSecondary : AQColorUtils.scaleLuminosity(buffer, theme._textPrimary, 0.8f);
            theme._icon = mIcon != null ? mIcon : theme._textPrimary;
            theme._divider = mDivider != null ? mDivider : theme._textSecondary;

            return theme;
        }

        /**
         * Uses the same resolution as build, but the returned theme's apply leaves views
         * untouched, so callers read the colors through the getters.
         */
        public UserInterfaceService.Theme buildNoApply() {
            final float buffer[] = new float[3];

            UserInterfaceServiceImpl.ThemeImplNoApply theme = new UserInterfaceServiceImpl.ThemeImplNoApply() {
            };

            theme._uiBackground = mUIBackground != null ? mUIBackground : 0xFF000000;
            theme._darkPrimary = mDarkPrimary != null ? mDarkPrimary :
                    AQColorUtils.isOpaque(theme._uiBackground) ?
                            AQColorUtils.scaleLuminosity(buffer, theme._uiBackground, 0.8f)
                            : AQColorUtils.scaleLuminosityAndAlpha(buffer, theme._uiBackground, 0.8f, 0.5f);
            theme._navigationBar = theme._darkPrimary;
            theme._windowBackground = mWindowBackground != null ? mWindowBackground : 0xFF000000;
            theme._accent = mAccent != null ? mAccent : 0xFF000000;
            theme._textPrimary = mTextPrimary != null ? mTextPrimary : theme._accent;
            theme._textSecondary = mTextSecondary != null ? mTextSecondary : AQColorUtils.scaleLuminosity(buffer, theme._textPrimary, 0.8f);
            theme._icon = mIcon != null ? mIcon : theme._textPrimary;
            theme._divider = mDivider != null ? mDivider : theme._textSecondary;

            return theme;
        }

        /**
         * Delegates to the static generator; none of the colors set on this builder are used.
         */
        public UserInterfaceService.Theme buildFromColors(@ColorInt int vibrant, @ColorInt int accent) {
            return ThemeUtils.generateThemeFromColors(vibrant, accent);
        }

        /**
         * Like buildFromColors, this ignores every value set on the builder.
         */
        public UserInterfaceService.Theme buildFromTheme(Resources.Theme theme) {
            return ThemeUtils.generateThemeFromAndroidTheme(theme);
        }
    }
}
