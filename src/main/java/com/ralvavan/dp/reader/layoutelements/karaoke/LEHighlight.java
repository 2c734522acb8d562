/*
 * Draws highlight rectangles over a page: each highlight entry of the description becomes a group
 * of translucent rounded-rectangle views, one per zone. onPreload builds the groups in description
 * order and applies the scale, and onLoad attaches every view as invisible. setItemAtVisible fades
 * the previous group out and the chosen group in, passing each zone to the animations manager.
 * onUnload detaches all views and forgets the shown group. Each HighlightView places itself with
 * top-left margins and a size scaled by its screen-fit and current scale, and fills a rounded
 * rectangle with a gradient of the description's two highlight colours.
 */
package com.ralvavan.dp.reader.layoutelements.karaoke;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEHighlightDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;

import java.util.ArrayList;
import java.util.List;

public class LEHighlight extends LayoutElement<LEHighlightDescription> {

    /**
     * One inner list per highlight entry, in the order of getHighlights(), so an index here is the
     * same index getTrackForHighlight uses. Each inner list holds one view per zone.
     */
    private List<List<HighlightView>> _views;
    /**
     * The group currently faded in, compared by reference in setItemAtVisible. It is null before
     * the first display and after makeAllViewAtInvisible.
     */
    private List<HighlightView> _displayed;

    /**
     * Inner (non-static) class that reads the outer element's description and _parentScale. The
     * outer description must already be set when a view is built, because the constructor reaches
     * initColor.
     */
    public class HighlightView extends View implements Animation.AnimationListener {
        private int _cornerRadius;
        /**
         * _bounds holds unscaled zone coordinates, and _relativeBounds holds the scaled values
         * used for layout and returned by getRelativeBounds. _finalBounds is the drawing rectangle
         * in the view's own coordinates; its left and top stay 0.
         */
        private Constants.Rect _bounds;
        private Constants.Rect _relativeBounds;
        private RectF _finalBounds;
        /**
         * Peak alpha of the fades; with fill-after, the view rests at 40% opacity once shown.
         */
        private float _maxAlpha = 0.4f;
        private Animation _animVisibilityIn, _animVisibilityOut;
        private int _apparitionDuration = 500;
        private int _fadeDuration = 500;
        private int _mainColor, _secondeColor;
        private Shader _lowerShader;
        private FrameLayout.LayoutParams _layoutParams;
        private Paint _paint;
        private int _margin;
        private Interpolator _fadeInterpolator;
        private Interpolator _apparitionInterpolator;
        private LEKaraokeDescription.HighlightDetails _highlightDetails;
        // Is the alpha animation running.
        private boolean _isRunningAlphaAnimation;
        // Screen fit scaling.
        private double _screenFitScale;
        /**
         * Set from the outer element's parent scale and multiplied with _screenFitScale.
         */
        private double _currentScale;

        public HighlightView(Context context, Constants.Rect bounds) {
            super(context);

            _bounds = bounds;
            _relativeBounds = new Constants.Rect(_bounds);
            _finalBounds = new RectF();

            _screenFitScale = 1;
            _currentScale = 1;

            _paint = new Paint();
            _paint.setColor(Color.WHITE);

            _fadeInterpolator = new DecelerateInterpolator();
            _apparitionInterpolator = new LinearInterpolator();

            // initBounds runs before buildAnimations and already needs the outer description
            // through initColor.
            initBounds();
            buildAnimations();

        }

        /**
         * Recomputes placement from _bounds: every coordinate is multiplied by _screenFitScale *
         * _currentScale and truncated to int. For example, origin (10, 20) and size 100x40, with
         * screen-fit 2 and current scale 1.5, give a factor of 3: left/top margins 30 and 60, size
         * 300x120, and _finalBounds right 300, bottom 120. The layout params object is created
         * once and reused, and the gradient is rebuilt because it depends on the new size.
         */
        public void initBounds() {
            if (_layoutParams == null) {
                _layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }

            // Scale the displayed bounds.
            _relativeBounds.origin.x = _screenFitScale * _currentScale * _bounds.origin.x;
            _relativeBounds.origin.y = _screenFitScale * _currentScale * _bounds.origin.y;
            _relativeBounds.size.width = _screenFitScale * _currentScale * _bounds.size.width;
            _relativeBounds.size.height = _screenFitScale * _currentScale * _bounds.size.height;

            _layoutParams.width = (int) _relativeBounds.size.width;
            _layoutParams.height = (int) _relativeBounds.size.height;
            _layoutParams.setMargins((int) _relativeBounds.origin.x, (int) _relativeBounds.origin.y, 0, 0);
            // No gravity, so the FrameLayout positions the view by its left and top margins.
            _layoutParams.gravity = Gravity.NO_GRAVITY;

            _finalBounds.bottom = _layoutParams.height;
            _finalBounds.right = _layoutParams.width;
            initColor();
            setLayoutParams(_layoutParams);
        }

        /**
         * Both fades keep their final alpha (fill-after) and report to this view. Its
         * onAnimationEnd clears the running flag and hides the view after a fade-out.
         */
        protected void buildAnimations() {

            _animVisibilityOut = new AlphaAnimation(_maxAlpha, 0f);
            _animVisibilityOut.setDuration(_fadeDuration);
            _animVisibilityOut.setInterpolator(_fadeInterpolator);
            _animVisibilityOut.setFillAfter(true);
            _animVisibilityOut.setAnimationListener(this);

            _animVisibilityIn = new AlphaAnimation(0f, _maxAlpha);
            _animVisibilityIn.setDuration(_apparitionDuration);
            _animVisibilityIn.setInterpolator(_apparitionInterpolator);
            _animVisibilityIn.setFillAfter(true);
            _animVisibilityIn.setAnimationListener(this);
        }

        /**
         * Configure colors to use in gradient paint.
         */
        private void initColor() {

            // The gradient direction components scale the drawing rectangle; as _finalBounds left
            // and top are 0, the gradient runs from (0, 0) to (width * right, height * bottom).
            // For example, a 300x120 view with direction right 1 and bottom 0 gets a horizontal
            // gradient from (0, 0) to (300, 0). Both colours come from the outer description's
            // highlight details.
            Rect gradient = _layoutElementDescription.getHighlightDetails().getGradientDirection();
            float x1 = _finalBounds.left * gradient.left;
            float y1 = _finalBounds.top * gradient.top;
            float x2 = _finalBounds.right * gradient.right;
            float y2 = _finalBounds.bottom * gradient.bottom;
            int[] mixedColors = {_layoutElementDescription.getHighlightDetails().getMainColor(),
                                 _layoutElementDescription.getHighlightDetails().getSecondColor()};
            // CLAMP extends the end colours beyond the gradient line, and the null positions array
            // spreads the two colours evenly.
            _lowerShader = new LinearGradient(x1, y1, x2, y2, mixedColors, null, Shader.TileMode.CLAMP);

            _paint.setShader(_lowerShader);
        }

        /**
         * Called with the outer element's parent scale; the layout is recomputed at once.
         */
        public void changeScale(double scale) {
            _currentScale = scale;
            initBounds();
        }

        /**
         * @return the _screenFitScale
         */
        public double getScreenFitScale() {
            return _screenFitScale;
        }

        /**
         * @param screenFitScale
         *            the _screenFitScale to set
         */
        public void setScreenFitScale(double screenFitScale) {
            _screenFitScale = screenFitScale;
            initBounds();
        }

        /**
         *
         *
         * Make visible view or make invisible view with animation
         */
        public void toggleVisibilityWithAnimation() {
            // Ignored while a fade is running, so repeated toggles cannot restart an animation
            // midway. A hidden (GONE or INVISIBLE) view is made VISIBLE before its fade-in so the
            // fade is drawn; a visible view stays VISIBLE during its fade-out and becomes
            // INVISIBLE in onAnimationEnd.
            if (!_isRunningAlphaAnimation) {
                if (this.getVisibility() == View.GONE || this.getVisibility() == View.INVISIBLE) {
                    // Durations are reapplied at each start, so setter changes take effect on the
                    // next fade.
                    _animVisibilityIn.setDuration(_apparitionDuration);
                    _isRunningAlphaAnimation = true;
                    this.setVisibility(View.VISIBLE);
                    this.startAnimation(_animVisibilityIn);
                } else {
                    if (this.getVisibility() == View.VISIBLE) {
                        _animVisibilityOut.setDuration(_fadeDuration);
                        _isRunningAlphaAnimation = true;
                        this.startAnimation(_animVisibilityOut);
                    }
                }
            }
        }

        /**
         * Starts a fade-in only from a hidden state. While a fade-in is running nothing happens;
         * in the reversal branch the running flag stays set until an animation end clears it.
         */
        public void makeViewVisible() {
            if (!_isRunningAlphaAnimation) {
                if (this.getVisibility() == View.GONE || this.getVisibility() == View.INVISIBLE) {
                    _animVisibilityIn.setDuration(_apparitionDuration);
                    _isRunningAlphaAnimation = true;
                    this.setVisibility(View.VISIBLE);
                    this.startAnimation(_animVisibilityIn);
                }
            } else if (this.getAnimation() == _animVisibilityOut) {
                // A running fade-out is replaced by a fade-in, so the view ends up visible.
                _animVisibilityIn.setDuration(_apparitionDuration);
                this.setVisibility(View.VISIBLE);
                this.startAnimation(_animVisibilityIn);
            }
        }

        /**
         * Both branches start a fade-out whenever the view is VISIBLE, so this also interrupts a
         * running fade-in, and it restarts a running fade-out from _maxAlpha. An INVISIBLE or GONE
         * view is left as is.
         */
        public void makeViewInvisible() {
            if (!_isRunningAlphaAnimation) {
                if (this.getVisibility() == View.VISIBLE) {
                    _animVisibilityOut.setDuration(_fadeDuration);
                    _isRunningAlphaAnimation = true;
                    this.startAnimation(_animVisibilityOut);
                }
            } else {
                if (this.getVisibility() == View.VISIBLE) {
                    _animVisibilityOut.setDuration(_fadeDuration);
                    _isRunningAlphaAnimation = true;
                    this.startAnimation(_animVisibilityOut);
                }
            }
        }

        public int getApparitionDuration() {
            return _apparitionDuration;
        }

        public void setApparitionDuration(int apparitionDuration) {
            _apparitionDuration = apparitionDuration;
        }

        public int getFadeDuration() {
            return _fadeDuration;
        }

        public void setFadeDuration(int fadeDuration) {
            _fadeDuration = fadeDuration;
        }

        /**
         * The radius is stored unscaled; onDraw multiplies it by the screen-fit scale and the
         * outer parent scale.
         */
        public void setCornerRadius(int cornerRadius) {
            _cornerRadius = cornerRadius;
        }

        /**
         * Replaces _bounds with the result of addMargin on the current bounds, then recomputes the
         * layout.
         */
        public void setMargin(int margin) {
            _margin = margin;
            _bounds = _bounds.addMargin(_margin);
            initBounds();
        }

        public void setMainColor(int mainColor) {
            _mainColor = mainColor;
            _paint.setColor(_mainColor);
        }

        public int getSecondeColor() {
            return _secondeColor;
        }

        /**
         * initColor is rerun, but it takes both colours from the outer description rather than
         * from this field.
         */
        public void setSecondeColor(int secondeColor) {
            _secondeColor = secondeColor;
            initColor();
        }

        public LEKaraokeDescription.HighlightDetails getHighlightDetails() {
            return _highlightDetails;
        }

        public void setHighlightDetails(LEKaraokeDescription.HighlightDetails highlightDetails) {
            // Duration, margin and corner radius come from the outer element's description, not
            // from the argument, which is only stored. onPreload passes that same description's
            // details, so both sources agree there.
            _highlightDetails = highlightDetails;
            setFadeDuration(_layoutElementDescription.getHighlightDetails().getFadeDuration());
            setMargin(_layoutElementDescription.getHighlightDetails().getMargin());
            setCornerRadius(_layoutElementDescription.getHighlightDetails().getCornerRadius());
            setApparitionDuration(_layoutElementDescription.getHighlightDetails().getApparitionDuration());
            initBounds();
        }

        public Interpolator getFadeInterpolator() {
            return _fadeInterpolator;
        }

        public void setFadeInterpolator(Interpolator fadeInterpolator) {
            _fadeInterpolator = fadeInterpolator;
            // Also updates the existing fade-out animation, so the next fade uses the new
            // interpolator.
            _animVisibilityOut.setInterpolator(_fadeInterpolator);
        }

        public Interpolator getApparitionInterpolator() {
            return _apparitionInterpolator;
        }

        public void setApparitionInterpolator(Interpolator apparitionInterpolator) {
            _apparitionInterpolator = apparitionInterpolator;
            _animVisibilityIn.setInterpolator(_apparitionInterpolator);
        }

        public Constants.Rect getRelativeBounds() {
            return _relativeBounds;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Only a fade-out hides the view; after a fade-in the view stays VISIBLE at _maxAlpha
            // because of fill-after.
            if (animation == _animVisibilityOut) {
                this.setVisibility(View.INVISIBLE);
            }
            _isRunningAlphaAnimation = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Draws in the view's own coordinates, with a corner radius scaled by _screenFitScale
            // and the outer _parentScale but not by _currentScale. For example, radius 5,
            // screen-fit 2 and parent scale 1.5 give corners of 15 px.
            canvas.drawRoundRect(_finalBounds,
                                 (float) (_cornerRadius * _screenFitScale * _parentScale),
                                 (float) (_cornerRadius * _screenFitScale * _parentScale),
                                 _paint);
        }
    }

    public LEHighlight(Context context) {
        super(context);
        _views = new ArrayList<>();
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return null;
    }

    @Override
    public void onPreload() {

        // One group per highlight entry and one view per zone of that entry. For example, entries
        // with 2 and 3 zones give groups of 2 and 3 views at indexes 0 and 1.
        for (LEHighlightDescription.HighlightEntry entries : _layoutElementDescription.getHighlights()) {
            List<HighlightView> views = new ArrayList<>();
            for (Constants.Rect bounds : entries.getZones()) {
                HighlightView view = new HighlightView(this.getContext(), bounds);
                view.setHighlightDetails(_layoutElementDescription.getHighlightDetails());
                views.add(view);

            }
            this._views.add(views);
        }
        // Applies the element's scale to the new views; until onPreload has run, _views is empty
        // and addAllView has nothing to attach.
        setFactorScale(1.0d);
    }

    @Override
    public void onLoad() {
        addAllView();
    }

    @Override
    public void onUnload() {
        // Unloading detaches the views, but they remain in _views, and addAllView attaches them
        // again on the next load.
        makeAllViewAtInvisible();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void setFactorScale(double factorScale) {
        // After the superclass has handled the factor, each view is rescaled with
        // getParentScale().
        super.setFactorScale(factorScale);
        // Change parent scale others views and replaces them in the right
        // places.
        for (List<HighlightView> views : _views) {
            for (HighlightView view : views) {
                view.changeScale(getParentScale());
            }
        }
    }

    public void setItemAtVisible(int index) {
        // Out-of-range indexes and the group already shown are ignored; the group check is by
        // reference.
        if (index >= 0 && index < _views.size()) {
            if (_displayed != _views.get(index)) {
                if (_displayed != null) {
                    for (HighlightView view : _displayed) {
                        // The previous group fades out while the new one fades in, so both groups
                        // can be animating at the same time.
                        view.makeViewInvisible();
                    }
                }
                _displayed = _views.get(index);
                // Displays items
                for (HighlightView view : _views.get(index)) {
                    // Before each view fades in, its scaled bounds are passed to the container's
                    // animations manager.
                    getLayoutContainerParent().getAnimationsManager().displayZoneAtScreen(view.getRelativeBounds());
                    view.makeViewVisible();
                    this.requestLayout();
                    this.invalidate();
                }
            }
        }
    }

    public void makeAllViewAtInvisible() {
        // Removes every child at once, without fading. Resetting _displayed lets the next
        // setItemAtVisible show even the same index again.
        this.removeAllViews();
        this.requestLayout();
        this.invalidate();
        _displayed = null;
    }

    public void addAllView() {
        // Skipped when the child count equals the number of groups in _views. Each view without a
        // parent has leftover animations cleared and starts INVISIBLE, so it appears only through
        // a later fade-in; it also receives the container's current screen-fit scale and the
        // parent scale before being added.
        if (this.getChildCount() != _views.size()) {
            double screenFitScale = getLayoutContainerParent().getScreenFitScale();
            for (List<HighlightView> views : _views) {
                for (HighlightView view : views) {
                    if (view.getParent() == null) {
                        view.clearAnimation();
                        view.setVisibility(View.INVISIBLE);
                        view.setScreenFitScale(screenFitScale);
                        view.changeScale(getParentScale());
                        this.addView(view);
                    }
                }
            }
            this.requestLayout();
            this.invalidate();
        }
    }

    /**
     * Hit-tests the point against each view's laid-out frame, with inclusive edges and no
     * visibility check. Scanning continues after a match, so the last matching group wins, and -1
     * means no view contains the point. For example, a view at left 30, top 60, 300x120 contains
     * (330, 180).
     */
    public int getHightlightAtRelativePosition(Point relativePosition) {
        int index = -1;
        for (List<HighlightView> viewList : _views) {
            for (HighlightView view : viewList) {

                int minX = view.getLeft();
                int minY = view.getTop();
                int maxX = minX + view.getWidth();
                int maxY = minY + view.getHeight();
                if (relativePosition.x >= minX
                    && maxX >= relativePosition.x
                    && relativePosition.y >= minY
                    && maxY >= relativePosition.y) {

                    index = _views.indexOf(viewList);
                }
            }
        }
        return index;
    }

    /**
     * Returns the track of the highlight entry at index, or -1 when index is not below the entry
     * count or the entry is null. The indexes match those of getHightlightAtRelativePosition and
     * setItemAtVisible.
     */
    public int getTrackForHighlight(int index) {
        int result = -1;

        if (_layoutElementDescription.getHighlights().size() > index && _layoutElementDescription.getHighlights().get(
            index) != null) {
            result = _layoutElementDescription.getHighlights().get(index).getTrack();
        }

        return result;
    }
}
