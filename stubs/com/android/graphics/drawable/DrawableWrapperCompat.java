// Stand-in for com.android.graphics.drawable.DrawableWrapperCompat (a drawable wrapping another
// one, not served): hands on to appcompat-v7's android.support.v7.graphics.drawable.DrawableWrapper.
package com.android.graphics.drawable;

import android.graphics.drawable.Drawable;
import android.support.v7.graphics.drawable.DrawableWrapper;

public class DrawableWrapperCompat extends DrawableWrapper {

    public DrawableWrapperCompat(Drawable drawable) {
        super(drawable);
    }

    /**
     * The wrapped drawable.
     */
    public Drawable getDrawable() {
        return getWrappedDrawable();
    }
}
