/*
 * Lets the app supply, through the service locator, the drawable shown in a banner before its
 * content appears.
 */
package com.ralvavan.stitch.presentation.view.bannerview.generic;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Gives the placeholder drawn in a banner while its content loads.
 */
public interface BannerPlaceHolderViewFactoryInterface {

    /**
     * BaseBannerView ignores a null result.
     */
    Drawable create(Context context);
}
