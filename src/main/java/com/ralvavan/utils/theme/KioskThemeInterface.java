package com.ralvavan.utils.theme;

import android.support.annotation.ColorInt;

/**
 * Colour source for kiosk screens; every getter returns a packed ARGB colour int.
 */
public interface KioskThemeInterface
{
    @ColorInt
    int getPrimaryColor();

    @ColorInt
    int getPrimaryTitleColor();

    @ColorInt
    int getPrimarySubtitleColor();
    
    @ColorInt
    int getPrimaryOppositeColor();

    @ColorInt
    int getPrimaryDarkColor();

    @ColorInt
    int getPrimaryDarkColorWithAlpha();

    /**
     * A value of zero may be treated as "no section colour".
     */
    @ColorInt
    int getStatusBarColor(@ColorInt int sectionColor);
}
