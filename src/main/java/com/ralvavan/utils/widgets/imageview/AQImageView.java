/*
 * An ImageView subclass with no behaviour of its own; its three constructors pass straight to the
 * platform ones, so it can be built in code or inflated from XML with a style.
 */
package com.ralvavan.utils.widgets.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView of the reader's thumbnails.
 */
public class AQImageView extends ImageView {

    public AQImageView(Context context) {
        super(context);
    }

    public AQImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AQImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
