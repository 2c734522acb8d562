package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout manager for the glasspane.
 */
public class GlasspaneLayout extends ViewGroup {

    public final static boolean DEBUG = false;

    /**
     * A LayoutParams class for the {@link GlasspaneLayout}'s children.
     * It allows developer to place a childView at Top, Bottom or in Content area of the GlasspaneLayout.
     *
     * <br>The shadow size is represented in pixels.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public enum Position {
            TOP,
            BOTTOM,
            CONTENT,
        }

        /**
         * Defaults to TOP, so children inflated from XML or given default params are laid out as
         * top bars.
         */
        Position _position = Position.TOP;
        /**
         * Pixels by which a bar overlaps the area next to it; only height minus this value is
         * taken from the body.
         */
        int _shadowSize = 0;

        public LayoutParams(int width, int height, Position position) {
            super(width, height);
            _position = position;
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }
    }

    public GlasspaneLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fixes this view's own size first; the body width and the remaining height are then
        // derived from it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int childCount = getChildCount();
        int bodyWidthSize = getMeasuredWidth();
        int bodyHeightSize = getMeasuredHeight();

        // Content views are measured after the bars; they are stored in a temporary list (to avoid allocating new objects each time)
        int toBeMeasuredViews = 0;
        // The list is shared with onLayout, so it must be emptied before each pass reuses it.
        _contentViewsReusable.clear();

        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            LayoutParams l = (LayoutParams) v.getLayoutParams();
            if (v.getVisibility() != GONE) {
                // Null params are treated as content. Every bar gets a full-width EXACTLY spec and
                // an AT_MOST spec bounded by the height still free.
                if (l != null && l._position != LayoutParams.Position.CONTENT) {
                    // v is a bar : it is measured with at most the remaining body height,
                    // then its height minus the shadow size is taken from the body
                    final int bodyWidthSpec = MeasureSpec.makeMeasureSpec(bodyWidthSize, MeasureSpec.EXACTLY);
                    final int bodyHeightSpec = MeasureSpec.makeMeasureSpec(bodyHeightSize, MeasureSpec.AT_MOST);
                    measureChild(v, bodyWidthSpec, bodyHeightSpec);
                    // Example: body 800, bar measures 120 with shadow 10, so 110 is taken and 690
                    // is left. A shadow larger than the bar makes this negative and gives height
                    // back.
                    final int extraBodyHeight = Math.min(v.getMeasuredHeight(), bodyHeightSize) - l._shadowSize;
                    bodyHeightSize -= extraBodyHeight;
                } else { //content view : we don't measure it now
                    toBeMeasuredViews++;
                    _contentViewsReusable.add(v);
                }
            }
        }

        // Now, measure all the postponed content views with the remaining body height
        if (toBeMeasuredViews > 0 && bodyHeightSize > 0) {
            for (View v : _contentViewsReusable) {
                measureChild(v, MeasureSpec.makeMeasureSpec(bodyWidthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bodyHeightSize, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        final int childCount = getChildCount();
        right -= left;
        left = 0;
        final int parentLeft = left;
        final int parentTop = 0;
        final int parentBottom = bottom - top;
        // The left and right padding are not applied; bars and content span the full left-to-right
        // range.
        top = parentTop + getPaddingTop();
        bottom = parentBottom - getPaddingBottom();
        int freeBodySpace = bottom - top; // this variable is used to compute the size of the "content" view
        for (int i = 0; i < childCount; i++) {
            final View v = getChildAt(i);
            if (v.getVisibility() != GONE) {

                // Unlike onMeasure, this cast result is used without a null check.
                final LayoutParams lp = (LayoutParams) v.getLayoutParams();
                // v is a bar : the height of the bars is for now the bodyheight - shadowsize
                final int extraBodyHeight = Math.min(v.getMeasuredHeight(), freeBodySpace) - lp._shadowSize;
                switch (lp._position) {
                    case TOP:
                        // The bar is drawn at full height including the shadow, but only
                        // extraBodyHeight moves the top edge, so the shadow overlaps what comes
                        // below.
                        v.layout(left, top, right, top + extraBodyHeight + lp._shadowSize);
                        top += extraBodyHeight;
                        freeBodySpace -= extraBodyHeight;
                        break;
                    case BOTTOM:
                        // The bottom edge goes past the body bottom by the shadow size, while the
                        // body shrinks only by extraBodyHeight.
                        v.layout(left, bottom - extraBodyHeight, right, bottom + lp._shadowSize);
                        bottom -= extraBodyHeight;
                        freeBodySpace -= extraBodyHeight;
                        break;
                    case CONTENT:
                        // Adds to the same list that onMeasure filled without clearing it first,
                        // so a content view can appear more than once here.
                        _contentViewsReusable.add(v);
                        break;
                }
            }
        }

        // If we have some contentviews (= views that take up the remaining height), we layout them now :
        if (_contentViewsReusable.size() > 0 && top < bottom) {
            for (View v : _contentViewsReusable) {
                v.layout(left, top, right, bottom);
            }
        }
        // The dispatched rect carries insets: space covered by bars at the top and bottom, with
        // the right value taken relative to the current width.
        dispatchApplyReaderInsets(parentLeft, top - parentTop, right - getWidth(), parentBottom - bottom);
        onBarsLayouted();
    }


    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LayoutParams.Position.TOP);
    }

    void addConfiguredView(View v) {
        addView(v);
    }

    /**
     * Reusable rectangle to punctually dispatch new insets.
     */
    protected final Rect _dispatchedRect = new Rect();

    /**
     * Reused across passes so measuring and layout do not allocate a list each time.
     */
    private final List<View> _contentViewsReusable = new ArrayList<>();

    private final List<InsetsListener> _insetsListeners = new ArrayList<InsetsListener>();

    public interface InsetsListener {
        void onApplyReaderInsets(Rect readerInsets);
    }

    public void addInsetsListener(InsetsListener insetsListener) {
        _insetsListeners.add(insetsListener);
    }

    public void removeInsetsListener(InsetsListener insetsListener) {
        _insetsListeners.remove(insetsListener);
    }

    /**
     * All listeners receive the same Rect instance, which is overwritten on the next dispatch; a
     * listener must copy values it wants to keep.
     */
    protected void dispatchApplyReaderInsets(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        _dispatchedRect.set(paddingLeft, paddingTop, paddingRight, paddingBottom);
        for (InsetsListener listener : _insetsListeners) {
            listener.onApplyReaderInsets(_dispatchedRect);
        }
    }

    /**
     * Hook called after every layout pass, once insets have been dispatched.
     */
    protected void onBarsLayouted() {
    }
}
