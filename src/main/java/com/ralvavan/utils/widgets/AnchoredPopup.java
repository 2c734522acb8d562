/*
 * Popup window placed on the screen relative to an anchor view. show and update(View, int, int)
 * both call place, which gets the anchor's screen rectangle, lets onMeasureAndLayout measure the
 * content and choose a place through one of the setWidgetSpecs forms, and then adds
 * computeXOffset. With the two-argument form, x is used as given; with the one-argument form, the
 * popup is centred on the anchor using the content's measured width. The resulting _x and _y then
 * go to showAtLocation or update.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Popup window placed next to a view. Subclasses measure their content and choose the place in
 * {@link #onMeasureAndLayout(Rect, View)} through setWidgetSpecs, and may shift it horizontally with
 * {@link #computeXOffset(Rect, View, View)}.
 */
public class AnchoredPopup extends PopupWindow {

    private final Context _context;

    /**
     * View the popup is shown next to.
     */
    protected View _anchoredView;

    /**
     * Screen place computed by place and used right after it.
     */
    private int _x;
    private int _y;
    /**
     * Set by the last setWidgetSpecs call; when true, place overwrites _x using the anchor's
     * centre.
     */
    private boolean _centered;

    public AnchoredPopup(Context context) {
        super(context);
        _context = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With the background drawable set, a touch outside the popup dismisses it.
        setOutsideTouchable(true);
        // Lets the popup reach past the screen edges, so the computed place is used unchanged.
        setClippingEnabled(false);
    }

    public Context getContext() {
        return _context;
    }

    /**
     * Shows the popup next to the view.
     */
    public void show(View anchoredView) {
        _anchoredView = anchoredView;
        place(anchoredView);
        if (isShowing()) {
            // Already shown, so it is moved; -1 keeps the current size.
            update(_x, _y, -1, -1);
        } else {
            showAtLocation(anchoredView, Gravity.NO_GRAVITY, _x, _y);
        }
    }

    @Override
    public void update(View anchor, int width, int height) {
        // A null anchor leaves the popup as it is.
        if (anchor == null) {
            return;
        }
        _anchoredView = anchor;
        // While hidden, only the anchor is stored, and the place is computed on the next show.
        if (isShowing()) {
            place(anchor);
            update(_x, _y, width, height);
        }
    }

    private void place(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        View contentView = getContentView();
        onMeasureAndLayout(anchorRect, contentView);
        // Content that a subclass did not measure gets an unspecified measure here, so the centred
        // case has a width.
        if (contentView != null && contentView.getMeasuredWidth() == 0) {
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
        int xOffset = computeXOffset(anchorRect, contentView, anchor);
        if (_centered) {
            int width = contentView == null ? 0 : contentView.getMeasuredWidth();
            // For example, an anchor spanning 100 to 300 with content 80 wide and no offset gives
            // 200 - 40 + 0 = 160.
            _x = anchorRect.centerX() - width / 2 + xOffset;
        } else {
            // Relies on onMeasureAndLayout having set _x again on this pass, since the offset is
            // added to it.
            _x += xOffset;
        }
    }

    /**
     * Measures the content and places the popup: by default, left aligned under the anchor.
     */
    protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
        if (contentView != null) {
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
        // The popup's top left goes at the anchor's bottom left; for example, an anchor at
        // (40,200)-(140,260) puts the popup at (40,260).
        setWidgetSpecs(anchorRect.left, anchorRect.bottom);
    }

    /**
     * Horizontal shift added to the place chosen; 0 by default.
     */
    protected int computeXOffset(Rect anchorRect, View contentView, View anchoredView) {
        return 0;
    }

    /**
     * Places the top left corner of the popup on the screen.
     */
    protected void setWidgetSpecs(int x, int y) {
        _x = x;
        _y = y;
        _centered = false;
    }

    /**
     * Places the top of the popup on the screen, centred on the anchor horizontally.
     */
    protected void setWidgetSpecs(int y) {
        _y = y;
        // _x is left for place to compute from the anchor's centre and the content width.
        _centered = true;
    }
}
