/*
 * Fresco SimpleDraweeView subclass with no behaviour of its own. Each constructor passes its
 * arguments to the matching SimpleDraweeView constructor, so it can be built in code, with a given
 * hierarchy, or from XML attributes.
 */
package com.ralvavan.stitch.presentation.view.fresco.draweeview;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Base drawee view of the stitch widgets.
 */
public class CustomSimpleDraweeView extends SimpleDraweeView {

    public CustomSimpleDraweeView(Context context) {
        super(context);
    }

    public CustomSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public CustomSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
