package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.ForwardingDrawable;

/**
 * Drawable wrapper that fills the canvas with one color after drawing the wrapped drawable,
 * tinting it.
 */
public final class ColoredThemeDrawable extends ForwardingDrawable {

    /** Color that will be drawn */
    protected int _color;

    /**
     * Wraps a drawable and draws a color over it.
     * @param drawable
     */
    public ColoredThemeDrawable(Drawable drawable) {
	super(drawable);
    }

    /*
     * (non-Javadoc)
     * @see android.graphics.drawable.Drawable#draw(android.graphics.Canvas)
     */
    @Override
    public void draw(Canvas canvas) {
	super.draw(canvas);

	// Draw the current color on each drawable draw
	canvas.drawColor(_color);
    }

    /**
     * Set the color that will be drawn.
     * @param color
     */
    public void setOverlayColor(final int color) {
	_color = color;
    }
}
