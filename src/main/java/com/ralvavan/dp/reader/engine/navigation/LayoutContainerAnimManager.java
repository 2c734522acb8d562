/*
 * Drives animated scrolling, zooming and bottom-offset removal of a LayoutContainer. It runs seven
 * AnimationMultiple instances and writes their interpolated values into the container's bounds
 * origin, scale or bottom offset on each frame. Six of them report to a shared inner listener,
 * which tells them apart by identity; the navigation animation reports to this class itself, which
 * sets origin and scale and then passes start, end and stop to that same inner listener. Start
 * methods read the container's current bounds or scale as the from-value and stop any animation of
 * the same kind first; some compute a limited target before starting. Start, frame and end notices
 * go to one replaceable listener slot, and an end or stop also posts animation-ended and
 * page-position events through DispatchListenersManager.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.model.Constants.PageDisplay;
import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.easing.Easing;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.AnimationMultiple.AnimationMultipleListener;

public class LayoutContainerAnimManager implements AnimationMultipleListener {

    @SuppressWarnings("unused")
    private static final String LOG_TAG = LayoutContainerAnimManager.class.getSimpleName();

    /**
     * Evaluates to about 2.73, so decelMinusOne in startAnimationFling is about 1.73; together
     * with ALPHA and START_TENSION it sets how fling duration and distance grow with velocity.
     */
    private static float DECELERATION_RATE = (float) (Math.log(0.75) / Math.log(0.9));
    private static float ALPHA = 800;
    private static float START_TENSION = 0.4f;

    private LayoutContainer _layoutContainer;
    private AnimationMultipleListener _animationMultipleListener;
    private AnimationMultiple _animationFling;
    private AnimationMultiple _animationSnap;
    private AnimationMultiple _animationMoveTo;
    private AnimationMultiple _animationZoom;
    private AnimationMultiple _animationZoomTo;
    private AnimationMultiple _animationBottomOffset;
    private AnimationMultiple _animationNavigation;

    /**
     * Scratch arrays of three values reused by the zoom-to-point and navigation starts; each such
     * start rewrites them before handing them to its animation.
     */
    private float[] _fromVal;
    private float[] _toVal;
    private float[] _tempVal;

    /**
     * Set when a navigation move starts and cleared when any animation other than snap or fling
     * ends or stops; while set, frames of fling, snap and move-to skip applyLimit.
     */
    private boolean _isAnimatedNavigation;

    /**
     * Shared listener of the six non-navigation animations; it tells them apart by comparing the
     * source object with the fields, so a new animation has to be added to these checks to have
     * any effect.
     */
    private AnimationMultiple.AnimationMultipleListener _globalAnimListener = new AnimationMultiple.AnimationMultipleListener() {

        @Override
        public void onAnimationMultipleStarted(Object anim) {
            // Quality is lowered for the duration of the animation and restored in restoreState.
            _layoutContainer.disableQuality();
            performAnimationMultipleStarted(LayoutContainerAnimManager.this);
        }

        // Runs on both end and stop. Snap and fling leave PDF tile loading and the navigation flag
        // untouched; the other animations resume tiles, which the 750 ms navigation move stops
        // before starting.
        private void restoreState(Object anim) {
            _layoutContainer.enableQuality();
            _layoutContainer.enableLimit();
            if (anim != _animationSnap && anim != _animationFling) {
                _layoutContainer.resumePDFTile();
                _isAnimatedNavigation = false;
            }
            // The fling gesture is ended after every animation kind, not only after a fling.
            _layoutContainer.endGesture(GestureType.Fling);
        }

        @Override
        public void onAnimationMultipleEnded(Object anim) {
            // State is restored before listeners hear of the end, so they already see limits and
            // quality re-enabled.
            restoreState(anim);

            performAnimationMultipleEnded(LayoutContainerAnimManager.this);
            dispacthAnimationEndedOrStopped(anim);
        }

        @Override
        public void onAnimationMultipleChanged(Object anim, float[] vals) {
            // Fling, move-to and snap all animate the origin as the pair (x, y) in vals[0] and
            // vals[1].
            if (anim == _animationFling || anim == _animationMoveTo || anim == _animationSnap) {
                // Only acts when the frame moves the origin; oldX and oldY keep the position from
                // before this frame so the check below can tell whether applyLimit undid the move.
                if (_layoutContainer.getBounds().origin.x != vals[0] || _layoutContainer.getBounds().origin.y != vals[1]) {
                    double oldX = _layoutContainer.getBounds().origin.x;
                    double oldY = _layoutContainer.getBounds().origin.y;

                    _layoutContainer.getBounds().origin.x = vals[0];
                    _layoutContainer.getBounds().origin.y = vals[1];

                    if (!_isAnimatedNavigation) {
                        _layoutContainer.applyLimit();
                    }
                    // the limit blocked the move: nothing left to animate
                    if (oldX == _layoutContainer.getBounds().origin.x && oldY == _layoutContainer.getBounds().origin.y) {
                        ((AnimationMultiple) anim).stopAnimation();
                    }
                }
            } else if (anim == _animationZoom) {
                // The plain zoom animates both value pairs from the current scale to the target,
                // and only the first is read.
                _layoutContainer.setScale(vals[0]);
            } else if (anim == _animationZoomTo) {
                // vals[1] and vals[2] stay at the point given to startAnimationZoomTo, so only the
                // scale changes around it.
                _layoutContainer.setScale(vals[0], vals[1], vals[2]);
            } else if (anim == _animationBottomOffset) {
                // The offset is truncated to int each frame; for example 37.8 becomes 37.
                _layoutContainer.setBottomOffset((int) vals[0]);
            }

            // Every frame of every shared animation is forwarded with this manager as source,
            // including frames that matched no branch above.
            performAnimationMultipleChanged(LayoutContainerAnimManager.this, vals);
        }

        @Override
        public void onAnimationMultipleStopped(Object anim) {
            // Unlike an end, a stop does not notify the listener slot; only the dispatched events
            // announce it.
            restoreState(anim);
            dispacthAnimationEndedOrStopped(anim);
        }

    };

    /**
     * Builds each animation once and reuses it. The navigation animation is wired to this object
     * instead of the shared listener because its frames carry a scale as well as the origin. All
     * use cubic easing except fling, which uses quadratic.
     */
    public LayoutContainerAnimManager(LayoutContainer layoutContainer) {
        _layoutContainer = layoutContainer;
        _animationMultipleListener = null;

        _isAnimatedNavigation = false;

        _animationFling = new AnimationMultiple();
        _animationFling.setAnimationEasing(Easing.QUADRATIC_OUT);
        _animationFling.addAnimationMultipleListener(_globalAnimListener);

        _animationSnap = new AnimationMultiple();
        _animationSnap.setAnimationEasing(Easing.CUBIC_OUT);
        _animationSnap.addAnimationMultipleListener(_globalAnimListener);

        _animationMoveTo = new AnimationMultiple();
        _animationMoveTo.setAnimationEasing(Easing.CUBIC_OUT);
        _animationMoveTo.addAnimationMultipleListener(_globalAnimListener);

        _animationZoom = new AnimationMultiple();
        _animationZoom.setAnimationEasing(Easing.CUBIC_OUT);
        _animationZoom.addAnimationMultipleListener(_globalAnimListener);

        _animationZoomTo = new AnimationMultiple();
        _animationZoomTo.setAnimationEasing(Easing.CUBIC_OUT);
        _animationZoomTo.addAnimationMultipleListener(_globalAnimListener);

        _animationBottomOffset = new AnimationMultiple();
        _animationBottomOffset.setAnimationEasing(Easing.CUBIC_OUT);
        _animationBottomOffset.addAnimationMultipleListener(_globalAnimListener);

        _animationNavigation = new AnimationMultiple();
        _animationNavigation.addAnimationMultipleListener(this);
        _animationNavigation.setAnimationEasing(Easing.CUBIC_OUT);

        _fromVal = new float[3];
        _toVal = new float[3];
        _tempVal = new float[3];
    }

    /**
     * True while any of the seven animations runs; displayZoneAtScreen uses it to avoid starting
     * over an active animation.
     */
    public boolean isRunning() {
        return (_animationFling.isAnimationRunning() || _animationSnap.isAnimationRunning() || _animationMoveTo.isAnimationRunning() || _animationZoom.isAnimationRunning()
                || _animationZoomTo.isAnimationRunning() || _animationBottomOffset.isAnimationRunning() || _animationNavigation.isAnimationRunning());
    }

    /**
     * Animates the offset from its current value down to 0 over 750 ms; with a zero offset nothing
     * starts. Both value pairs carry the same range because the frame handler reads only the
     * first.
     */
    public void startAnimationRemoveBottomOffset() {
        if (_layoutContainer.getBottomOffset() != 0) {
            stopAnimationRemoveBottomOffset();
            _animationBottomOffset.startAnimation(_layoutContainer.getBottomOffset(), 0, _layoutContainer.getBottomOffset(), 0, 750);
        }
    }

    public void stopAnimationRemoveBottomOffset() {
        if (_animationBottomOffset.isAnimationRunning()) {
            _animationBottomOffset.stopAnimation();
        }
    }

    /**
     * Converts a fling velocity into a target origin and duration. Worked case: velocity (1200,
     * 1600) has magnitude 2000, so START_TENSION * 2000 / ALPHA = 1 and l = 0, giving a duration
     * of 1000 ms and a distance of 800 px along the unit vector (0.6, 0.8), so 480 and 640 are
     * added to the origin x and y. A zero velocity makes l negative infinity, so duration and
     * distance both come out as 0.
     */
    public void startAnimationFling(float velocityX, float velocityY) {
        stopAnimationFling();

        int duration;

        float velocity = (float) Math.sqrt((velocityX * velocityX) + (velocityY * velocityY));
        double l = Math.log((START_TENSION * velocity) / ALPHA);
        double decelMinusOne = DECELERATION_RATE - 1.0;
        duration = (int) (1000.0 * Math.exp(l / (decelMinusOne)));

        float velocityXUnit = velocityX;
        float velocityYUnit = velocityY;
        // With zero velocity the direction falls back to (1, 1), which moves nothing because the
        // distance is then 0.
        if (velocity != 0) {
            velocityXUnit = velocityXUnit / velocity;
            velocityYUnit = velocityYUnit / velocity;
        } else {
            velocityXUnit = velocityYUnit = 1;
        }

        // The distance is truncated to a whole number before being stored as a float.
        float distance = (int) (ALPHA * Math.exp((DECELERATION_RATE / decelMinusOne * l)));

        Rect bounds = _layoutContainer.getBounds();
        int finalX = (int) (bounds.origin.x + Math.round(velocityXUnit * distance));
        int finalY = (int) (bounds.origin.y + Math.round(distance * velocityYUnit));

        // Only the horizontal target may be narrowed below; finalY is used as computed.
        int destLimitX = finalX;

        Page page = _layoutContainer.getPageModel();
        if (page instanceof Spread) {
            Spread spread = (Spread) page;
            // Narrowing applies only to a non-empty spread at unscaled zoom that allows snapping,
            // and keeps the fling inside the current page.
            if (!spread.getPages().isEmpty() && !_layoutContainer.isScaled() && _layoutContainer.currentSpreadCanSnap()) {
                int currentPageInSpread = _layoutContainer.getCurrentPageIndexInSpread();
                Page currentPage = spread.getPages().get(currentPageInSpread);

                double newLeftSource = bounds.origin.x;

                double screenRatio = _layoutContainer.getScreenFitScale();
                double pageWidth = currentPage.getSize().width * screenRatio * _layoutContainer.getScale();
                double xSpreadPosition = spread.getXPositionForPage(currentPageInSpread);

                Rect parentScreen = _layoutContainer.getParentBounds();

                double currentPageScaleInSpread = screenRatio * _layoutContainer.getScale();
                double xOffsetInSpread = xSpreadPosition * currentPageScaleInSpread;

                // Upper bound: an origin of -xOffsetInSpread puts the current page's left edge at
                // the screen's left, so the fling cannot travel past it into the previous page.
                int xMinInSpreadI = Math.min(destLimitX, (int) -xOffsetInSpread);
                // Lower bound: the origin that puts the page's right edge at the screen's right
                // edge, with one pixel of slack; for example an offset of 1000, a page 1200 wide
                // and a screen 1000 wide give -(1000 + 1200 - 1000 - 1) = -1199.
                int xMaxInSpreadI = (int) -Math.round(xOffsetInSpread + pageWidth - parentScreen.size.width - 1);

                // Taking the larger value clamps the target between the page's right-aligned and
                // left-aligned positions.
                int newLeftActual = Math.max(xMinInSpreadI, xMaxInSpreadI);

                // The duration shrinks with the share of travel that is kept; for example 1000 ms
                // for 800 px narrowed to 200 px gives 250 ms, and the next steps apply a floor of
                // 200 ms.
                int durationActual = (int) ((duration * Math.abs(newLeftSource - newLeftActual)) / Math.abs(bounds.origin.x - destLimitX));
                destLimitX = newLeftActual;
                duration = Math.max(durationActual, 200);
            }
        }

        _animationFling.startAnimation((float) bounds.origin.x, destLimitX, (float) bounds.origin.y, finalY, duration);
    }

    public void stopAnimationFling() {
        if (_animationFling.isAnimationRunning()) {
            _animationFling.stopAnimation();
        }
    }

    /**
     * Chooses a page of the current spread and animates origin x so that page's left edge, or its
     * right edge when going back to a wide page, meets the screen edge, while y is kept. A call
     * made while a snap runs is ignored. The page model is cast to Spread here, so it has to be
     * one.
     */
    public void startAnimationSnap(float velocityX, float velocityY, GestureDirection direction) {
        if (!_animationSnap.isAnimationRunning()) {
            int currentIndex = _layoutContainer.getCurrentPageIndexInSpread();
            int index = currentIndex;

            Page page = _layoutContainer.getPageModel();
            double screenFitRatio = _layoutContainer.getScreenFitScale();
            Rect bounds = _layoutContainer.getBounds();
            double xMovedSinceEnd = bounds.origin.x;
            boolean rightSwipe = false;

            Rect parentScreen = _layoutContainer.getParentBounds();

            // With no velocity the drag decides: the direction proposes the neighbour page, and
            // the checks below may fall back to the current one.
            if (velocityX == 0 && velocityY == 0) {
                int indexTmp = currentIndex;

                // Left proposes the next page and Right the previous one; any other direction
                // keeps the current index.
                if (direction == GestureDirection.Left) {
                    indexTmp++;
                } else if (direction == GestureDirection.Right) {
                    indexTmp--;
                    rightSwipe = true;
                }
                indexTmp = Math.min(indexTmp, ((Spread) page).getPages().size() - 1);
                indexTmp = Math.max(indexTmp, 0);
                Page currentPage = ((Spread) page).getPages().get(indexTmp);
                double pageWidth = currentPage.getSize().width * screenFitRatio * _layoutContainer.getScale();
                double xSpreadPosition = ((Spread) page).getXPositionForPage(indexTmp) * screenFitRatio;

                if ((pageWidth > parentScreen.size.width)
                        && (Math.abs(xMovedSinceEnd + xSpreadPosition) < (parentScreen.size.width / 2))) {
                    // current page is greater than screen width and cannot move half screen
                    indexTmp = currentIndex;
                    rightSwipe = false;
                } else if (pageWidth > parentScreen.size.width) {
                    // moved more than half a screen: keep the neighbour page
                } else if (!(pageWidth < parentScreen.size.width)) {
                    // Only a page exactly as wide as the screen reaches this branch, since wider
                    // ones were handled above; it keeps the current page.
                    indexTmp = currentIndex;
                } else if ((rightSwipe)
                        && (Math.abs(xMovedSinceEnd + xSpreadPosition) > (pageWidth / 2))) {
                    // go back to current page
                    indexTmp = currentIndex;
                    rightSwipe = false;
                } else if ((rightSwipe == false)
                        && ((parentScreen.size.width - Math.abs(xSpreadPosition + xMovedSinceEnd)) < (pageWidth / 2))) {
                    // Dragging toward the next page left less than half of it on screen, so the
                    // snap returns to the current page and rightSwipe marks that return.
                    indexTmp = currentIndex;
                    rightSwipe = true;
                }

                index = indexTmp;
            } else {
                int indexTmp = currentIndex;

                // Only velocityX counts: faster than 700 to the right goes to the previous page,
                // faster than 700 to the left to the next, and slower flicks keep the current
                // page.
                if (velocityX > 700) {
                    indexTmp--;
                    rightSwipe = true;
                } else if (velocityX < -700) {
                    indexTmp++;
                }
                index = indexTmp;
            }

            // verify if index is valid
            index = Math.min(index, ((Spread) page).getPages().size() - 1);
            index = Math.max(index, 0);

            // Recomputed for the final index; pageWidth here uses the screen-fit scale only,
            // without the container's zoom.
            Page currentPage = ((Spread) page).getPages().get(index);
            double xSpreadPosition = ((Spread) page).getXPositionForPage(index) * screenFitRatio;
            double pageWidth = currentPage.getSize().width * screenFitRatio;

            // align the right edge of a page wider than the screen when going back
            if (rightSwipe && (pageWidth > parentScreen.size.width)) {
                // For example a page 1200 wide on a screen 1000 wide shifts the target by 200, so
                // the page's right edge meets the screen's right edge.
                xSpreadPosition += pageWidth - parentScreen.size.width;
            }

            // only applied when the current page is the last one of the spread
            PageDisplay pageDisplayMode = _layoutContainer.getPageDisplayMode();

            if (pageDisplayMode == PageDisplay.PageDisplaySmartFit || pageDisplayMode == PageDisplay.PageDisplaySmartFitCenter) {
                if ((((Spread) page).getPages().size() - 1) == currentIndex) {
                    xSpreadPosition += _layoutContainer.getPaddingLeft();
                }
            }

            // The origin is the negated page offset, because showing pages further right moves the
            // content left.
            double positionX = -xSpreadPosition;

            // The duration is proportional to travel relative to the container's bounds width:
            // moving 500 px with a width of 1000 takes 500 ms.
            int duration = (int) (Math.abs(positionX - xMovedSinceEnd) / bounds.size.width * 1000);
            _animationSnap.startAnimation((float) xMovedSinceEnd, (float) positionX, (float) bounds.origin.y, (float) bounds.origin.y, duration);
        }
    }

    public void stopAnimationSnap() {
        if (_animationSnap.isAnimationRunning()) {
            _animationSnap.stopAnimation();
        }
    }

    /**
     * Moves the origin to (x, y) over 750 ms and restarts any move-to in progress; unlike the
     * timed overload it leaves a running navigation animation alone.
     */
    public void startAnimationMoveTo(float x, float y) {
        stopAnimationMoveTo();

        Rect bounds = _layoutContainer.getBounds();

        _animationMoveTo.startAnimation((float) bounds.origin.x, x, (float) bounds.origin.y, y, 750);
    }

    public void startAnimationMoveTo(float x, float y, int duration) {
        stopAnimationMoveTo();
        // The navigation animation also writes the origin on each frame, so it is stopped too.
        stopAnimationNavigation();

        Rect bounds = _layoutContainer.getBounds();

        _animationMoveTo.startAnimation((float) bounds.origin.x, x, (float) bounds.origin.y, y, duration);
    }

    public void stopAnimationMoveTo() {
        if (_animationMoveTo.isAnimationRunning()) {
            _animationMoveTo.stopAnimation();
        }
    }

    /**
     * Animates only the scale, from the current value to zoom over 750 ms; both value pairs hold
     * the same range because only the first is read.
     */
    public void startAnimationZoomTo(double zoom) {
        // Both zoom animations are stopped first, since either one would write the scale.
        stopAnimationZoomTo();

        double currentZoom = _layoutContainer.getScale();
        _animationZoom.startAnimation((float) currentZoom, (float) zoom, (float) currentZoom, (float) zoom, 750);
    }

    /**
     * x and y go into both the from and to arrays, so they stay fixed while the scale moves, and
     * the frame handler passes all three to setScale.
     */
    public void startAnimationZoomTo(double zoom, double x, double y) {
        stopAnimationZoomTo();

        double currentZoom = _layoutContainer.getScale();

        _fromVal[0] = (float) currentZoom;
        _fromVal[1] = (float) x;
        _fromVal[2] = (float) y;

        _toVal[0] = (float) zoom;
        _toVal[1] = (float) x;
        _toVal[2] = (float) y;

        _animationZoomTo.startAnimation(_fromVal, _toVal, _tempVal, 750);
    }

    public void stopAnimationZoomTo() {
        if (_animationZoom.isAnimationRunning()) {
            _animationZoom.stopAnimation();
        }
        if (_animationZoomTo.isAnimationRunning()) {
            _animationZoomTo.stopAnimation();
        }
    }

    /**
     * Convenience overload that passes true for applyLimit.
     */
    public void startAnimationMoveToRect(Rect rect, double z) {
        startAnimationMoveToRect(rect, z, true);
    }

    /**
     * Centres rect in the parent bounds at zoom z. The container first converts rect to
     * screen-relative coordinates; z is then lowered to getZoomMax only when applyLimit is set,
     * and raised to 1 when below 1.
     */
    public void startAnimationMoveToRect(Rect rect, double z, boolean applyLimit) {

        Rect rectRelative = _layoutContainer.computeRelativeRectToScreen(rect, z, applyLimit);

        Rect parentBounds = _layoutContainer.getParentBounds();

        if (applyLimit && z > _layoutContainer.getZoomMax()) {
            z = _layoutContainer.getZoomMax();
        } else if (z < 1) {
            z = 1;
        }

        // Centring rule: origin = -(rect x - (parent width - rect width) / 2); for example a rect
        // at 500 that is 400 wide, on a parent 1000 wide, gives -(500 - 300) = -200.
        double x = -(rectRelative.origin.x - (parentBounds.size.width - rectRelative.size.width) / 2);
        double y = -(rectRelative.origin.y - (parentBounds.size.height - rectRelative.size.height) / 2);
        // Tiles for the target area are requested before the move; the navigation end handler
        // clears the request with preloadPDFTiles(null).
        _layoutContainer.preloadPDFTiles(rectRelative);
        // This method's flag reaches computeRelativeRectToScreen and the zoom clamp; the
        // navigation move itself is given true.
        startAnimationMoveTo(x, y, z, true);
    }

    /**
     * Starts the combined origin-and-zoom navigation animation over 750 ms. Limits are disabled
     * first because the target is limited once here by applyLimitToTransformation rather than on
     * each frame, and PDF tile loading stays stopped until the animation ends or stops.
     * onAnimationStart gives the container the start and target position and zoom before the first
     * frame.
     */
    public void startAnimationMoveTo(double x, double y, double zoom, boolean applyLimit) {
        _layoutContainer.disableLimit();

        Point p = applyLimitToTransformation(x, y, zoom, applyLimit);

        stopAnimationNavigation();
        _layoutContainer.stopPDFTile();

        Rect bounds = _layoutContainer.getBounds();

        double currentZoom = _layoutContainer.getScale();
        float oldX = (float) bounds.origin.x;
        float oldY = (float) bounds.origin.y;

        _fromVal[0] = oldX;
        _fromVal[1] = oldY;
        _fromVal[2] = (float) currentZoom;

        _toVal[0] = (float) p.x;
        _toVal[1] = (float) p.y;
        _toVal[2] = (float) zoom;

        // Set before starting, so frames of any fling, snap or move-to during this move skip the
        // limit.
        _isAnimatedNavigation = true;
        _layoutContainer.onAnimationStart(bounds.origin.x, bounds.origin.y, p.x, p.y, currentZoom, zoom);
        _animationNavigation.startAnimation(_fromVal, _toVal, _tempVal, 750);
    }

    /**
     * rect is given as fractions of the container's original size: an origin of 0.5 and width of
     * 0.25 on an original 600 wide give x 300 and width 150, which become 600 and 300 at z 2
     * before the scaled page padding is added. The area is then centred in the parent like the
     * other overload, but z is always clamped to the range 1 to getZoomMax here.
     */
    public void startAnimationMoveToRect(Rect rect, double z, int duration) {
        Rect parentBounds = _layoutContainer.getParentBounds();

        double originalWidth = _layoutContainer.getOriginalSize().width;
        double originalHeight = _layoutContainer.getOriginalSize().height;

        double x = originalWidth * rect.origin.x;
        double y = originalHeight * rect.origin.y;

        double width = rect.size.width * originalWidth;
        double height = rect.size.height * originalHeight;

        if (z > _layoutContainer.getZoomMax()) {
            z = _layoutContainer.getZoomMax();
        } else if (z < 1) {
            z = 1;
        }

        y *= z;
        width *= z;
        height *= z;
        x *= z;
        x += _layoutContainer.getPageHorizontalPadding() * z;
        y += _layoutContainer.getPageVerticalPadding() * z;
        // Half the bottom offset is added to y without scaling by z.
        y += _layoutContainer.getBottomOffset() / 2.0f;

        x = -(x - (parentBounds.size.width - width) / 2);
        y = -(y - (parentBounds.size.height - height) / 2);
        startAnimationMoveTo(x, y, z, duration, true);
    }

    /**
     * Same as the 750 ms navigation move but with a caller-chosen duration; it does not stop PDF
     * tile loading.
     */
    public void startAnimationMoveTo(double x, double y, double zoom, int duration, boolean applyLimit) {
        _layoutContainer.disableLimit();

        Point p = applyLimitToTransformation(x, y, zoom, applyLimit);

        stopAnimationNavigation();

        Rect bounds = _layoutContainer.getBounds();

        double currentZoom = _layoutContainer.getScale();
        float oldX = (float) bounds.origin.x;
        float oldY = (float) bounds.origin.y;

        _fromVal[0] = oldX;
        _fromVal[1] = oldY;
        _fromVal[2] = (float) currentZoom;

        _toVal[0] = (float) p.x;
        _toVal[1] = (float) p.y;
        _toVal[2] = (float) zoom;

        _isAnimatedNavigation = true;
        _layoutContainer.onAnimationStart(bounds.origin.x, bounds.origin.y, p.x, p.y, currentZoom, zoom);
        _animationNavigation.startAnimation(_fromVal, _toVal, _tempVal, duration);
    }

    /**
     * Returns the origin the content should take at the given zoom to stay within the scroll
     * limit. It scales the scroll limit by the target zoom relative to the current scale, builds
     * the content rectangle at (x, y), and pins or centres each axis against the parent bounds
     * while allowing for page padding. An axis whose content fits the parent takes the scaled
     * limit's left or top.
     */
    public Point applyLimitToTransformation(double x, double y, double zoom, boolean applyLimit) {

        // RectF is (left, top, right, bottom)
        Point p = new Point();

        RectF parentBounds = _layoutContainer.getParentBounds().toRectF();
        Size p1Size = _layoutContainer.getParentBounds().size;

        // For example a target zoom of 3 at a current scale of 1.5 gives 2, the factor applied to
        // the stored scroll limit.
        double relativeZoom = zoom / _layoutContainer.getScale();

        // x and y are multiplied by the target zoom only when zooming out with applyLimit false.
        if (zoom < _layoutContainer.getScale()) {
            if (!applyLimit) {
                x *= zoom;
                y *= zoom;
            }
        }

        float top = (float) (_layoutContainer.getScrollLimit().origin.y * relativeZoom);
        float left = (float) (_layoutContainer.getScrollLimit().origin.x * relativeZoom);
        // The bottom edge includes the bottom offset, so that space counts as part of the content
        // height.
        float bottom = (float) (y + _layoutContainer.getScrollLimit().size.height * relativeZoom) + _layoutContainer.getBottomOffset();
        float right = (float) (x + _layoutContainer.getScrollLimit().size.width * relativeZoom);

        RectF pdfRectF = new RectF((float) x, (float) y, right, bottom);

        Point pCenter = _layoutContainer.getParentBounds().getCenter();
        // parentLimit is the scroll limit at the relative zoom, then scaled again by zoom around
        // the parent's centre through the Matrix.
        RectF parentLimit = new RectF(left, top, (float) (left + _layoutContainer.getScrollLimit().size.width * relativeZoom), (float) (top + _layoutContainer.getScrollLimit().size.height * relativeZoom));
        Matrix m = new Matrix();
        m.postScale((float) zoom, (float) zoom, (float) pCenter.x, (float) pCenter.y);
        m.mapRect(parentLimit);

        p.x = pdfRectF.left;
        p.y = pdfRectF.top;

        // apply limit like fling does

        // horizontal
        if (pdfRectF.width() <= p1Size.width) {
            p.x = parentLimit.left;    // if smaller than parent screen then no slide
        } else {
            // Padding grows with zoom; when the container draws horizontal padding itself, the
            // best layout padding at that zoom is subtracted.
            float wPadding = (float) (_layoutContainer.getPageHorizontalPadding() * zoom);
            if (_layoutContainer.isEnableHorizontalPaddingDraw())
                wPadding = (float) (wPadding - _layoutContainer.getBestLayoutHorizontalPaddingAtScale(zoom));

            // A gap would show at the left, so the padding edge is pinned to the parent's left;
            // for example left 50, width 1200 and padding 20 give -20.
            if (pdfRectF.left + wPadding > parentBounds.left) {
                p.x = -wPadding;

                if ((pdfRectF.width() - 2 * wPadding) < parentBounds.width()) {
                    // center
                    p.x += ((parentBounds.width() - (pdfRectF.width() - 2 * wPadding)) / 2);
                }
            }

            // Likewise at the right: left -500, width 1200 and padding 20 on a parent 1000 wide
            // give 700 - 20 < 1000, so x = 1000 - 1200 + 20 = -180.
            if (pdfRectF.right - wPadding < parentBounds.right) {
                p.x = parentBounds.right - pdfRectF.width() + wPadding;
                if ((pdfRectF.width() - 2 * wPadding) < parentBounds.width()) {
                    // center
                    p.x -= ((parentBounds.width() - (pdfRectF.width() - 2 * wPadding)) / 2);
                }
            }

            // When the result lies right of the scaled limit's left edge, that left value is added
            // to it.
            if (p.x > left) {
                p.x += left;
            }
        }

        // vertical
        if (parentLimit.height() <= p1Size.height) {
            p.y = parentLimit.top;    // if smaller than parent screen then no slide
        } else {
            // Vertical padding follows the same rule as horizontal; the fit test above measures
            // parentLimit rather than pdfRectF.
            float wPaddingV = (float) (_layoutContainer.getPageVerticalPadding() * zoom);
            if (_layoutContainer.isEnableVerticalPaddingDraw())
                wPaddingV = (float) (wPaddingV - _layoutContainer.getBestLayoutVerticalPaddingAtScale(zoom));

            // Same pinning and centring as the horizontal axis, using the top and bottom edges.
            if (pdfRectF.top + wPaddingV > parentBounds.top) {
                p.y = -wPaddingV;

                if ((pdfRectF.height() - 2 * wPaddingV) < parentBounds.height()) {
                    // center
                    p.y += ((parentBounds.height() - (pdfRectF.height() - 2 * wPaddingV)) / 2);
                }
            }

            if (pdfRectF.bottom - wPaddingV < parentBounds.bottom) {
                p.y = parentBounds.bottom - pdfRectF.height() + wPaddingV;
                if ((pdfRectF.height() - 2 * wPaddingV) < parentBounds.height()) {
                    // center
                    p.y -= ((parentBounds.height() - (pdfRectF.height() - 2 * wPaddingV)) / 2);
                }
            }

            if (p.y > top) {
                p.y += top;
            }
        }

        return p;
    }

    public void stopAnimationNavigation() {
        if (_animationNavigation.isAnimationRunning()) {
            _animationNavigation.stopAnimation();
        }
    }

    /**
     * Lets callers know in advance that startAnimationSnap would ignore a new request.
     */
    public boolean animationIsAlreadySnapping() {
        return _animationSnap.isAnimationRunning();
    }

    /**
     * @param multipleAnimation
     * @see com.ralvavan.utils.AnimationMultiple.AnimationMultipleListener#onAnimationMultipleStarted(java.lang.Object)
     */
    @Override
    public void onAnimationMultipleStarted(Object multipleAnimation) {
        // Reuses the shared start handling, then keeps limits off for the whole navigation move,
        // since its target is already limited.
        _globalAnimListener.onAnimationMultipleStarted(multipleAnimation);
        _layoutContainer.disableLimit();
    }

    /**
     * @param multipleAnimation
     * @param value
     * @see com.ralvavan.utils.AnimationMultiple.AnimationMultipleListener#onAnimationMultipleChanged(java.lang.Object, float[])
     */
    @Override
    public void onAnimationMultipleChanged(Object multipleAnimation, float[] value) {
        // Navigation frames carry x, y and scale; the origin is written directly without
        // applyLimit, then the scale is applied through setScaleFromOrigin.
        _layoutContainer.getBounds().origin.x = value[0];
        _layoutContainer.getBounds().origin.y = value[1];

        _layoutContainer.setScaleFromOrigin(value[2]);

        // Forwarded with the navigation animation as source, whereas the shared listener passes
        // this manager.
        performAnimationMultipleChanged(multipleAnimation, value);
    }

    /**
     * @param multipleAnimation
     * @see com.ralvavan.utils.AnimationMultiple.AnimationMultipleListener#onAnimationMultipleEnded(java.lang.Object)
     */
    @Override
    public void onAnimationMultipleEnded(Object multipleAnimation) {
        // The shared end handling restores state and notifies; limits are then enabled again and
        // the preload request from startAnimationMoveToRect is cleared.
        _globalAnimListener.onAnimationMultipleEnded(multipleAnimation);
        _layoutContainer.enableLimit();
        _layoutContainer.preloadPDFTiles(null);
    }

    /**
     * @param multipleAnimation
     * @see com.ralvavan.utils.AnimationMultiple.AnimationMultipleListener#onAnimationMultipleStopped(java.lang.Object)
     */
    @Override
    public void onAnimationMultipleStopped(Object multipleAnimation) {
        // A stopped navigation goes through the shared end path, so the listener slot hears an
        // end, unlike stops of the other animations; the tile preload request is left in place.
        _globalAnimListener.onAnimationMultipleEnded(multipleAnimation);
        _layoutContainer.enableLimit();
    }

    /**
     * Single slot: a new listener replaces the previous one, and displayZoneAtScreen installs its
     * own listener here.
     */
    public synchronized void setAnimationMultipleListener(AnimationMultipleListener listener) {
        _animationMultipleListener = listener;
    }

    public synchronized void performAnimationMultipleStarted(Object multipleAnimation) {
        if (_animationMultipleListener != null) {
            _animationMultipleListener.onAnimationMultipleStarted(multipleAnimation);
        }
    }

    public synchronized void performAnimationMultipleChanged(Object multipleAnimation, float[] value) {
        if (_animationMultipleListener != null) {
            _animationMultipleListener.onAnimationMultipleChanged(multipleAnimation, value);
        }
    }

    public synchronized void performAnimationMultipleEnded(Object multipleAnimation) {
        if (_animationMultipleListener != null) {
            _animationMultipleListener.onAnimationMultipleEnded(multipleAnimation);
        }
    }

    /**
     * Posts two events: animation ended for this container, and the page position with the current
     * page index in the spread, which is read when the event is dispatched.
     */
    public synchronized void dispacthAnimationEndedOrStopped(final Object anim) {
        DispatchListenersManager.getInstance().perform(new DispatchEvent<LayoutContainer.OnAnimationEndedListener>(LayoutContainer.OnAnimationEndedListener.class) {
            @Override
            public void dispatch(LayoutContainer.OnAnimationEndedListener listener) {
                listener.onAnimationEnded(_layoutContainer);
            }
        });
        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnPageVisibleListener.Consolidator>(OnPageVisibleListener.Consolidator.class) {
            @Override
            public void dispatch(OnPageVisibleListener.Consolidator listener) {
                listener.onPagePositionLocationSpreadEvent(_layoutContainer, _layoutContainer.getCurrentPageIndexInSpread());
            }
        });
    }

    /**
     * Installed by displayZoneAtScreen; only the end callback acts, reactivating the event well
     * once the move finishes.
     */
    AnimationMultipleListener _displayZoneAtScreenListener = new AnimationMultipleListener() {

        @Override
        public void onAnimationMultipleStopped(Object animation) {

        }

        @Override
        public void onAnimationMultipleStarted(Object animation) {

        }

        @Override
        public void onAnimationMultipleEnded(Object animation) {
            EventWellLayout.getInstance(_layoutContainer.getContext()).activate();
        }

        @Override
        public void onAnimationMultipleChanged(Object animation, float[] value) {

        }
    };

    /**
     * Scrolls the shortest way that brings zoneToDisplay inside the visible window, over 300 ms.
     * Positions are compared by absolute value, and the window is the current origin with the
     * parent's size.
     */
    public void displayZoneAtScreen(Rect zoneToDisplay) {
        Rect bounds = _layoutContainer.getBounds();
        Rect parentScreen = _layoutContainer.getParentBounds();

        Rect currentScreen = new Rect(bounds.origin.x, bounds.origin.y, parentScreen.size.width, parentScreen.size.height);
        Rect targetScreen = new Rect(currentScreen);
        boolean modified = false;

        // The zone starts before the window, so the window start moves to the zone start.
        if (Math.abs(zoneToDisplay.origin.x) < Math.abs(currentScreen.origin.x)) {
            targetScreen.origin.x = -Math.abs(zoneToDisplay.origin.x);
            modified = true;
        }
        if (Math.abs(zoneToDisplay.origin.y) < Math.abs(currentScreen.origin.y)) {
            targetScreen.origin.y = -Math.abs(zoneToDisplay.origin.y);
            modified = true;
        }
        // The zone ends past the window, so it shifts by the overflow; for example origin -100 and
        // width 1000 cover 100 to 1100, a zone at 1050 that is 200 wide overflows by 150, and the
        // target becomes -250.
        if (Math.abs(zoneToDisplay.origin.x) + zoneToDisplay.size.width > Math.abs(currentScreen.origin.x) + currentScreen.size.width) {
            targetScreen.origin.x -= (Math.abs(zoneToDisplay.origin.x) + zoneToDisplay.size.width) - (Math.abs(currentScreen.origin.x) + currentScreen.size.width);
            modified = true;
        }
        if (Math.abs(zoneToDisplay.origin.y) + zoneToDisplay.size.height > Math.abs(currentScreen.origin.y) + currentScreen.size.height) {
            targetScreen.origin.y -= (Math.abs(zoneToDisplay.origin.y) + zoneToDisplay.size.height) - (Math.abs(currentScreen.origin.y) + currentScreen.size.height);
            modified = true;
        }

        // Nothing starts while another animation runs; otherwise the listener slot is taken over
        // and the event well is paused until the move ends.
        if (modified && !isRunning()) {
            setAnimationMultipleListener(_displayZoneAtScreenListener);
            EventWellLayout.getInstance(_layoutContainer.getContext()).desactivate();
            startAnimationMoveTo((float) targetScreen.origin.x, (float) targetScreen.origin.y, 300);
        }
    }

    /**
     * Stops each of the seven animations that is running; idle ones are skipped.
     */
    public void stopAllAnimations() {
        if (_animationBottomOffset.isAnimationRunning()) {
            _animationBottomOffset.stopAnimation();
        }
        if (_animationFling.isAnimationRunning()) {
            _animationFling.stopAnimation();
        }
        if (_animationMoveTo.isAnimationRunning()) {
            _animationMoveTo.stopAnimation();
        }
        if (_animationNavigation.isAnimationRunning()) {
            _animationNavigation.stopAnimation();
        }
        if (_animationSnap.isAnimationRunning()) {
            _animationSnap.stopAnimation();
        }
        if (_animationZoom.isAnimationRunning()) {
            _animationZoom.stopAnimation();
        }
        if (_animationZoomTo.isAnimationRunning()) {
            _animationZoomTo.stopAnimation();
        }
    }

    /**
     * Extra listeners run alongside this manager's own handling of navigation frames.
     */
    public void addNavigationAnimationListener(AnimationMultipleListener navigationAnimationListener) {
        if (_animationNavigation != null) {
            _animationNavigation.addAnimationMultipleListener(navigationAnimationListener);
        }
    }

    public void removeNavigationAnimationListener(AnimationMultipleListener navigationAnimationListener) {
        if (_animationNavigation != null) {
            _animationNavigation.removeAnimationMultipleListener(navigationAnimationListener);
        }
    }
}
