/*
 * Dims everything around a focus rectangle by filling four bands: top and bottom at full width,
 * and left and right at the focus's height. setCurrentFocus takes a focus in original page
 * coordinates and keeps the previous one. adjustToLayoutContainer or adjustToScale maps the focus
 * to container pixels, and adjustMaskForRect moves the bands' inner edges. parentBoundsUpdated
 * sets the bands' outer edges from the container bounds. As an animation listener, it moves the
 * hole from the previous focus to the new one in step with the animation's travelled distance.
 * When that is not possible it snaps to the current focus. draw paints only once a focus has been
 * set.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.engine.ReaderEngineSettings;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.AnimationMultiple;

/**
 * Class modeling the mask drawn above pages to dim other panels in a page.
 */
public class RectMask implements AnimationMultiple.AnimationMultipleListener {

    private static final String LOG_TAG = "RectMask";

    /**
     * Offset added to the start values when the animation distance is zero
     */
    private static final float OFFSET_FOR_FULL_PAGE_PANEL = 0.0001f;

    protected static final Paint.Style DEFAULT_STYLE = Paint.Style.FILL;
    protected static final int DEBUG_COLOR = Color.argb(128, 255, 0, 0);

    private LayoutContainer _parentContainer;

    private Paint _maskPaint;
    private Paint _debugPaint;

    /**
     * Previous and current focus, both in original page coordinates; setCurrentFocus stores the
     * references it receives.
     */
    private Rect _lastFocus;
    private Rect _currentFocus;

    /**
     * Outer edges come from parentBoundsUpdated and inner edges from adjustMaskForRect. Together
     * the four bands cover the container except the focus, without overlapping.
     */
    private Rect _topMask;
    private Rect _bottomMask;
    private Rect _leftMask;
    private Rect _rightMask;

    /**
     * Per-edge pixel change from the start focus to the stop focus, computed when an animation
     * starts.
     */
    private Rect _rectDelta;
    /**
     * Total animation travel, measured as the absolute value of dx + dy between the from and to
     * values.
     */
    private float _distDelta = 0f;
    /**
     * Animation start values: indices 0 and 1 are read as x and y, and index 2 as the scale passed
     * to adjustToScale.
     */
    private float[] _fromValues;

    private boolean _animate = false;

    /**
     * Focus in pixels as interpolated during an animation; debug drawing and
     * onAnimationMultipleStopped reuse it.
     */
    private Rect _tmpFocus;

    /**
     * Instantiates a new Rect mask.
     *
     * @param container      the container
     * @param backgroundMask the bg mask
     * @param debug          the mask style
     */
    public RectMask(@NonNull LayoutContainer container, int backgroundMask, Paint.Style debug) {

        // Must come before setMaskColor and setMaskStyle, which only log an error while the paint
        // is null.
        initialize();
        // A MASK_COLOR of -1 means no global override, so the constructor argument is used.
        if (ReaderEngineSettings.MASK_COLOR == -1) {
            setMaskColor(backgroundMask);
        } else {
            setMaskColor(ReaderEngineSettings.MASK_COLOR);
        }

        setMaskStyle(debug);

        // Assigned before parentBoundsUpdated, which reads the container's bounds.
        _parentContainer = container;
        //update panels bounds
        parentBoundsUpdated();
    }

    /**
     * Instantiates a new Rect mask.
     *
     * @param container       the container
     * @param customMaskPaint the custom mask paint
     */
    public RectMask(@NonNull LayoutContainer container, Paint customMaskPaint) {
        // A null paint is stored as given; setMaskColor and setMaskStyle on this instance then
        // only log errors.
        if (customMaskPaint == null) {
            Log.w(LOG_TAG, "RectMask(LayoutContainer, Paint)::{@param maskPaint} is null, this._maskPaint will be"
                    + " initialized as null.");
        }

        initialize();
        // Replaces the paint that initialize just created.
        _maskPaint = customMaskPaint;
        _parentContainer = container;
        //update panels bounds
        parentBoundsUpdated();
    }

    /**
     * Instantiates a new Rect mask.
     *
     * @param container the container
     */
    public RectMask(@NonNull LayoutContainer container) {
        this(container, ContextCompat.getColor(container.getContext(), R.color.white_mask_comics_transparent),
                DEFAULT_STYLE);
    }

    /**
     * Instantiates a new Rect mask.
     *
     * @param container      the container
     * @param backgroundMask the bg mask
     */
    public RectMask(@NonNull LayoutContainer container, int backgroundMask) {
        this(container, backgroundMask, DEFAULT_STYLE);
    }

    /**
     * Instantiates a new Rect mask.
     *
     * @param container        the container
     * @param backgroundColors the mask style
     */
    public RectMask(@NonNull LayoutContainer container, Paint.Style backgroundColors) {
        this(container, ContextCompat.getColor(container.getContext(), R.color.white_mask_comics_transparent),
                backgroundColors);
    }

    /**
     * Allocates every rectangle up front so that parentBoundsUpdated and adjustMaskForRect can
     * assign edges without null checks.
     */
    private void initialize() {
        _maskPaint = new Paint();
        _debugPaint = new Paint();
        _debugPaint.setColor(DEBUG_COLOR);
        _debugPaint.setStyle(DEFAULT_STYLE);

        _rectDelta = new Rect();

        _topMask = new Rect();
        _bottomMask = new Rect();
        _leftMask = new Rect();
        _rightMask = new Rect();
        _tmpFocus = new Rect();
    }

    /**
     * Sets mask color.
     *
     * @param maskColor the mask color
     */
    public void setMaskColor(int maskColor) {
        if (_maskPaint != null) {
            _maskPaint.setColor(maskColor);
        } else {
            Log.e(LOG_TAG, "setMaskColor::this._maskPaint is null.");
        }
    }

    /**
     * Sets mask style.
     *
     * @param maskStyle the mask style
     */
    public void setMaskStyle(Paint.Style maskStyle) {
        if (_maskPaint != null) {
            _maskPaint.setStyle(maskStyle);
        } else {
            Log.e(LOG_TAG, "setMaskStyle::this._maskPaint is null.");
        }
    }

    /**
     * Set the current focus
     *
     * @param focus
     */
    public void setCurrentFocus(Rect focus) {
        // The outgoing focus is kept so the next animation start can interpolate from it to the
        // new one.
        _lastFocus = _currentFocus;
        _currentFocus = focus;
    }

    /**
     * Focus the whole container
     */
    public void focusContainer() {
        // Uses the container bounds directly as a pixel rectangle, with no page-to-pixel mapping.
        if (_parentContainer != null) {
            adjustMaskForRect(new Rect((int) _parentContainer.getBounds().left(), (int) _parentContainer.getBounds()
                    .top(), (int) _parentContainer.getBounds().right(), (int) _parentContainer.getBounds().bottom()));
        }
    }

    /**
     * Focus the container with its original size (without zoom)
     */
    public void focusOriginalContainer() {
        if (_parentContainer != null) {
            // Uses the unzoomed page size anchored at (0, 0) as the hole.
            adjustMaskForRect(new Rect(0, 0, (int) _parentContainer.getOriginalSize().width,
                    (int) _parentContainer.getOriginalSize().height));
        }
    }

    /**
     * update the panels bounds
     */
    public void parentBoundsUpdated() {
        try {
            if (_topMask != null && _bottomMask != null && _leftMask != null && _rightMask != null) {
                // Left and top are clamped at 0, while right and bottom are the bound's width and
                // height rather than left plus width. For example, bounds at left -50 with width
                // 1000 give left 0 and right 1000.
                int left = (int) Math.max(0, _parentContainer.getBounds().left());
                int right = (int) _parentContainer.getBounds().size.width;
                int top = (int) Math.max(0, _parentContainer.getBounds().top());
                int bottom = (int) _parentContainer.getBounds().size.height;
                _topMask.top = top;
                _topMask.left = left;
                _topMask.right = right;
                _bottomMask.bottom = bottom;
                _bottomMask.left = left;
                _bottomMask.right = right;
                _leftMask.left = left;
                _rightMask.right = right;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "Null parent in parentBoundsUpdated() !");
        }
    }

    /**
     * Draw the mask on a canvas
     * @param canvas
     */
    public void draw(Canvas canvas) {
        if (_currentFocus != null) {
            canvas.drawRect(_topMask, _maskPaint);
            canvas.drawRect(_bottomMask, _maskPaint);
            canvas.drawRect(_leftMask, _maskPaint);
            canvas.drawRect(_rightMask, _maskPaint);

            if (ReaderEngineConstants.DEBUG_MASK) {
                // Debug overlay: the mapped current focus when at rest, the interpolated focus
                // during an animation.
                if (!_animate) {
                    canvas.drawRect(adjustToLayoutContainer(_currentFocus), _debugPaint);
                } else {
                    canvas.drawRect(_tmpFocus, _debugPaint);
                }
            }
        }
    }

    /**
     * Clears per-run animation data so values from an earlier animation cannot leak into the next
     * one.
     */
    private void resetDelta() {
        if (_rectDelta != null) {
            _rectDelta.left = 0;
            _rectDelta.right = 0;
            _rectDelta.top = 0;
            _rectDelta.bottom = 0;
        } else {
            _rectDelta = new Rect();
        }
        _distDelta = 0;
    }

    /**
     * Will forcefully adjust the masks for the current focus
     */
    public void forceUpdate() {
        if (_currentFocus != null) {
            adjustMaskForRect(adjustToLayoutContainer(_currentFocus));
        }
    }

    /**
     * Maps page coordinates to container pixels. Each edge is scaled by the ratio of padding-free
     * bounds to original page size, then the padding times the current scale is added. For
     * example, with a page 1000 wide, bounds 500 wide, focus left 200 and width 300, padding 10
     * and scale 2, the result is left 100+20=120 and right 270. Right and bottom are derived from
     * the truncated left and top plus the width and height.
     */
    private Rect adjustToLayoutContainer(Rect focus) {
        Rect result = new Rect();

        if (_parentContainer != null && focus != null) {
            Constants.Rect pageBounds = _parentContainer.getBoundsWithoutPadding();
            Constants.Size pageSize = _parentContainer.getOriginalSize();

            int rectLeft = (int) ((focus.left / pageSize.width) * pageBounds.size.width);
            int rectTop = (int) ((focus.top / pageSize.height) * pageBounds.size.height);
            int rectWidth = (int) ((focus.width() / pageSize.width) * pageBounds.size.width);
            int rectHeight = (int) ((focus.height() / pageSize.height) * pageBounds.size.height);

            // add the padding
            result.left = rectLeft + (int) (_parentContainer.getPageHorizontalPadding() * _parentContainer.getScale());
            result.right = result.left + rectWidth;
            result.top = rectTop + (int) (_parentContainer.getPageVerticalPadding() * _parentContainer.getScale());
            result.bottom = result.top + rectHeight;
        }
        return result;
    }

    /**
     * Same mapping as adjustToLayoutContainer, but with an explicit scale, as used for animation
     * frames. For example, focus (100, 50, 300, 250) at scale 1.5 with padding 10 horizontal and 4
     * vertical gives left 150+15=165, right 465, top 75+6=81 and bottom 381.
     */
    private Rect adjustToScale(Rect focus, double scale) {
        Rect result = new Rect();

        if (_parentContainer != null && focus != null) {

            double rectLeft = focus.left * scale;
            double rectTop = focus.top * scale;
            double rectWidth = focus.width() * scale;
            double rectHeight = focus.height() * scale;
            // add the padding
            result.left = (int) rectLeft + (int) (_parentContainer.getPageHorizontalPadding() * scale);
            result.right = result.left + (int) rectWidth;
            result.top = (int) rectTop + (int) (_parentContainer.getPageVerticalPadding() * scale);
            result.bottom = result.top + (int) rectHeight;

        }
        return result;
    }

    /**
     * Sets only the edges that touch the focus; outer edges stay as parentBoundsUpdated left them.
     * The container is then invalidated so the new bands get drawn.
     */
    private void adjustMaskForRect(Rect focus) {
        if (focus != null) {
            _topMask.bottom = focus.top;
            _leftMask.right = focus.left;
            _leftMask.top = focus.top;
            _leftMask.bottom = focus.bottom;
            _bottomMask.top = focus.bottom;
            _rightMask.left = focus.right;
            _rightMask.top = focus.top;
            _rightMask.bottom = focus.bottom;
            if (_parentContainer != null) {
                _parentContainer.invalidate();
            }
        }
    }

    @Override
    public void onAnimationMultipleStarted(Object sender) {
        resetDelta();
        _animate = true;

        // Compares references, so the same Rect passed twice counts as no change and no animation
        // runs.
        if (_currentFocus == null || _lastFocus == null || _currentFocus == _lastFocus) {
            _animate = false;
            Log.i(LOG_TAG, "onAnimationMultipleStarted :: Not animating : lastFocus(" + _lastFocus + ") _ "
                    + "currentFocus(" + _currentFocus + ")");
        } else {
            if (sender instanceof AnimationMultiple) {
                AnimationMultiple animMultiple = (AnimationMultiple) sender;

                _fromValues = animMultiple.getFromValues();
                float[] toValues = animMultiple.getToValues();

                // Indices 0 to 2 are read below, so both arrays need at least three values.
                if (_fromValues == null || toValues == null || _fromValues.length < 3 || toValues.length < 3) {
                    _animate = false;
                    Log.i(LOG_TAG, "onAnimationMultipleStarted :: Not animating : Invalid animations values.");
                } else {
                    // The stop focus uses the target scale and the start focus uses the starting
                    // scale, so _rectDelta covers both the zoom and the pan.
                    Rect stopFocus = adjustToScale(_currentFocus, toValues[2]);
                    Rect startFocus = adjustToScale(_lastFocus, _fromValues[2]);

                    _rectDelta.top = stopFocus.top - startFocus.top;
                    _rectDelta.bottom = stopFocus.bottom - startFocus.bottom;
                    _rectDelta.left = stopFocus.left - startFocus.left;
                    _rectDelta.right = stopFocus.right - startFocus.right;

                    // Distance between from & to values of the animation
                    float xValuesDelta = (toValues[0] - _fromValues[0]);
                    float yValuesDelta = (toValues[1] - _fromValues[1]);
                    // Squaring and taking the root gives |dx + dy|. For example, dx 30 and dy -10
                    // give 20, while dx 10 and dy -10 give 0.
                    float distDelta = xValuesDelta + yValuesDelta;
                    _distDelta = (float) Math.sqrt(distDelta * distDelta);

                    // With zero travel, both start coordinates shrink the sum by 0.0002, so
                    // _distDelta becomes about 0.0002. _animate stays true here, so the animation
                    // still runs despite the log message.
                    if (_distDelta == 0f) {
                        _fromValues[0] += OFFSET_FOR_FULL_PAGE_PANEL;
                        _fromValues[1] += OFFSET_FOR_FULL_PAGE_PANEL;

                        xValuesDelta = (toValues[0] - _fromValues[0]);
                        yValuesDelta = (toValues[1] - _fromValues[1]);
                        distDelta = xValuesDelta + yValuesDelta;
                        _distDelta = (float) Math.sqrt(distDelta * distDelta);

                        Log.i(LOG_TAG, "onAnimationMultipleStarted :: Not animating : Delta = 0.");
                    }
                }
            } else {
                _animate = false;
                Log.i(LOG_TAG, "onAnimationMultipleStarted :: Not animating : Invalid sender.");
            }
        }

        // Without an animation the mask snaps straight to the current focus.
        if (!_animate) {
            if (_currentFocus != null) {
                adjustMaskForRect(adjustToLayoutContainer(_currentFocus));
                _tmpFocus = new Rect(_currentFocus);
            }
        }
    }

    @Override
    public void onAnimationMultipleChanged(Object sender, float[] interpolation) {

        // Without usable start values or a container, the mask follows the current focus, using
        // the frame's scale when one is available.
        if (_fromValues == null || _fromValues.length < 3 || _parentContainer == null) {
            if (_currentFocus != null) {
                if (interpolation == null || interpolation.length < 3) {
                    adjustMaskForRect(adjustToLayoutContainer(_currentFocus));
                } else {
                    adjustMaskForRect(adjustToScale(_currentFocus, interpolation[2]));
                }
            }
            return;
        }

        if (_animate) {
            if (interpolation == null || interpolation.length < 3) {
                return;
            }

            // Progress is the travelled |dx + dy| divided by the total. For example, 50 travelled
            // of 200 gives 0.25, so each edge moves a quarter of its delta. It stays 0, leaving
            // the hole at the start focus, if the total is zero.
            float evolution = 0;

            if (_distDelta != 0f) {
                float xUpdateDelta = (interpolation[0] - _fromValues[0]);
                float yUpdateDelta = (interpolation[1] - _fromValues[1]);
                float distUpdate = xUpdateDelta + yUpdateDelta;

                float distance = (float) Math.sqrt(distUpdate * distUpdate);
                evolution = distance / _distDelta;
            }

            evolution = Math.abs(evolution);

            // The start focus is rebuilt on each frame from the previous focus at the starting
            // scale.
            Rect startFocus = adjustToScale(_lastFocus, _fromValues[2]);

            // Progress is not clamped, so an interpolation that overshoots its end values pushes
            // the hole past the stop focus.
            _tmpFocus =
                    new Rect((int) (startFocus.left + (_rectDelta.left * evolution)), (int) (startFocus.top + (_rectDelta.top * evolution)), (int) (startFocus.right
                            + (_rectDelta.right * evolution)), (int) (startFocus.bottom + (_rectDelta.bottom * evolution)));

            adjustMaskForRect(_tmpFocus);
        } else {
            if (_currentFocus != null) {
                if (interpolation == null || interpolation.length < 3) {
                    adjustMaskForRect(adjustToLayoutContainer(_currentFocus));
                } else {
                    adjustMaskForRect(adjustToScale(_currentFocus, interpolation[2]));
                }
            }
        }
    }

    @Override
    public void onAnimationMultipleEnded(Object sender) {
        if (_currentFocus != null && _parentContainer != null) {
            // adjust masks to adjusted Rect
            _animate = false;
            adjustMaskForRect(adjustToLayoutContainer(_currentFocus));
            _tmpFocus = new Rect(_currentFocus);
            // Making the previous focus equal to the current one means a later animation without a
            // new setCurrentFocus sees identical references and does not interpolate.
            _lastFocus = _currentFocus;
        }
        // Runs even when the guard above fails, so the animation data is always cleared at the
        // end.
        resetDelta();
    }

    @Override
    public void onAnimationMultipleStopped(Object sender) {
        if (_animate && _tmpFocus != null) {
            adjustMaskForRect(_tmpFocus);
        } else {
            // With no current focus, adjustToLayoutContainer returns an empty rect at the origin,
            // so the left and right bands collapse and the top band gets zero height.
            adjustMaskForRect(adjustToLayoutContainer(_currentFocus));
        }
    }
}
