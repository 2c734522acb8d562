package com.ralvavan.storekit.view.bannerview.generic;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ralvavan.stitch.presentation.view.bannerview.generic.BannerPlaceHolderViewFactoryInterface;
import com.ralvavan.storekit.StoreKit;

/**
 * Implementation of the factory which create the place holder drawable of the banner element.
 *
 * It's call {@link com.ralvavan.storekit.StoreKit#getBannerPlaceHolderView(Context)} to create the drawable
 */
public class BannerPlaceHolderViewFactory implements BannerPlaceHolderViewFactoryInterface {


    /**
     * Create the place holder drawable
     *
     * @param context the current context
     * @return the place holder drawable
     * @see com.ralvavan.storekit.StoreKit#getBannerPlaceHolderView(Context)
     */
    @Override
    public Drawable create(Context context) {
        // Each call asks StoreKit for a fresh lookup, so a changed placeholder is picked up on the
        // next banner.
        return StoreKit.getInstance().getBannerPlaceHolderView(context);
    }
}
