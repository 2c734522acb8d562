/*
 * Holds a fixed set of theme colours: three given to the constructor and three derived once from
 * the primary colour through AQColorUtils, after which each getter only returns a stored value.
 * The one computed getter, getStatusBarColor, picks a section colour or the primary colour and
 * passes it through a luminosity shift.
 */
package com.ralvavan.utils.theme;

import android.support.annotation.ColorInt;
import android.support.v4.graphics.ColorUtils;

import com.ralvavan.utils.graphics.AQColorUtils;

public class KioskThemeImpl implements KioskThemeInterface
{

    /**
     * Each colour field starts at -1, but the only constructor assigns all six before anything can
     * read them.
     */
    @ColorInt
    private int _primaryColor = -1;

    @ColorInt
    private int _primaryTitleColor = -1;

    @ColorInt
    private int _primarySubtitleColor = -1;

    @ColorInt
    private int _primaryOppositeColor = -1;

    @ColorInt
    private int _primaryDarkColor = -1;

    @ColorInt
    private int _primaryDarkColorWithAlpha = -1;



    public KioskThemeImpl(@ColorInt final int primaryColor, @ColorInt final int primaryTitleColor, @ColorInt final int primarySubtitleColor)
    {
        _primaryColor = primaryColor;
        _primaryTitleColor = primaryTitleColor;
        _primarySubtitleColor = primarySubtitleColor;

		// computation of _primaryOppositeColor & _primaryDarkColor derived from the primary color
        _primaryOppositeColor = AQColorUtils.getVibrantColorFromBackground(_primaryColor);
        // The opposite colour must be computed first because the dark colour is derived from both
        // the primary and the opposite colour.
        _primaryDarkColor = AQColorUtils.getDarkestColor(_primaryColor, _primaryOppositeColor);
        // An alpha of 96 out of 255 gives about 37.6% opacity, and the RGB part of the dark colour
        // is kept.
        _primaryDarkColorWithAlpha = ColorUtils.setAlphaComponent(_primaryDarkColor, 96); // 96 for 37%
    }



	/* Implementation of interface */
    @ColorInt
    @Override
     public int getPrimaryColor()
    {
        return _primaryColor;
    }



    @ColorInt
    @Override
    public int getPrimaryTitleColor()
    {
        return _primaryTitleColor;
    }



    @ColorInt
    @Override
    public int getPrimarySubtitleColor()
    {
        return _primarySubtitleColor;
    }



    @ColorInt
    @Override
    public int getPrimaryOppositeColor()
    {
        return _primaryOppositeColor;
    }



    @Override
    public int getPrimaryDarkColor()
    {
        return _primaryDarkColor;
    }



    @Override
    public int getPrimaryDarkColorWithAlpha()
    {
        return _primaryDarkColorWithAlpha;
    }



    @Override
    public int getStatusBarColor(@ColorInt int sectionColor){
        // A zero section colour falls back to the primary colour; opaque ARGB colours
        // are negative ints, so they are used as given.
        int color = sectionColor == 0? getPrimaryColor():sectionColor;
        // The same -0.1f shift applies whether the colour came from the section or from the
        // primary fallback.
        return AQColorUtils.shiftLuminosity(color, -0.1f);
    }
}
