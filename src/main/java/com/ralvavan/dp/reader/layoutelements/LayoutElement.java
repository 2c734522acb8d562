/*
 * Base view for reader page enrichments. It turns a description's relative frame into pixel bounds
 * and positions itself in a FrameLayout parent through top and left margins, which are shifted by
 * a parallax offset as the parent scrolls. A container drives the lifecycle of preload, load,
 * start, pause, unload and destroy. Each stage does shared bookkeeping, such as load state,
 * persisted visibility, the description animation and the preload fade, around a subclass hook. A
 * description animation moves, scales and fades the view along a path by rewriting _bounds every
 * frame, and alpha fades can launch a waiting animation when they finish. It also relays actions,
 * fullscreen requests and tap-action counts to listeners, and draws a debug overlay when that flag
 * is on.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer.Direction;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainerEventWellListener;
import com.ralvavan.dp.reader.layoutelements.FullscreenLEActivity.FullscreenLEActivityRequestListener;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementVisitor;
import com.ralvavan.dp.reader.model.AnimationDescription;
import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.PageTransition;
import com.ralvavan.dp.reader.model.PageTransition.ParallaxItem;
import com.ralvavan.dp.reader.model.PageTransition.ParallaxType;
import com.ralvavan.dp.reader.model.Status.LoadState;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionQuizEvent;
import com.ralvavan.dp.reader.model.actions.AveActionSetTapActions;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusUtils;
import com.ralvavan.easing.Easing;
import com.ralvavan.events.DispatchEvent1;
import com.ralvavan.events.DispatchEvent4;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.graphics.CanvasUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.graphics.AQColorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * LayoutElement convenience class for Digital Reader Enrichments.<br/>
 * Every Digital Reader enrichment should inherit from this class: this way a maximum commonality of functionalities can be achieved.
 */
@SuppressLint("NewApi")
abstract public class LayoutElement<T extends LayoutElementDescription> extends FrameLayout implements AnimationListener {

    /**
     * Tag for the warnings logged by getContentIndex and startFullscreen.
     */
    private static String LOG_TAG = "LayoutElement";
    // handle runnables
    protected Handler _handler = SafeHandler.getInstance().createHandler();
    // model
    protected T _layoutElementDescription;
    // container
    protected LayoutContainer _parentLayoutContainer;
    // animation built from the description
    protected AnimationMultiple _anim;
    /**
     * parallaxCalculus is only called from onParentScrollPositionChanged while this is true; when
     * false the previous _parallaxPosition is kept and still applied by updateBounds.
     */
    protected boolean _isParallaxActive = true;
    /**
     * _parentScale and _layoutScale are reset to 1 by setLayoutElementDescription and read from
     * the container's getScale and getScreenFitScale in initBounds. Their product converts page
     * units to pixels, both for bounds and for the animation matrix. On an instance built with
     * only a Context they stay at the double default 0 until one of those runs.
     */
    protected double _parentScale;
    protected double _layoutScale;
    /**
     * Both visibility Animations are built in buildAnimations with fill-after and this view as
     * listener, so their end goes through onAnimationEnd and performAwaitingAnimation.
     */
    private Animation _animVisibilityIn;
    private Animation _animVisibilityOut;
    /**
     * Last property animator from setVisibilityWithAnimation, kept so unload can cancel it;
     * cancelling runs the listener's cancel branch, which snaps alpha and visibility to the fade's
     * target.
     */
    protected ViewPropertyAnimator _alphaAnim = null;
    /**
     * The AveAction listener that receives action events
     */
    protected AveActionListener _aveActionListener;
    protected LayoutContainerEventWellListener _eventWellListener;
    /**
     * Reused output array for getLocationOnScreen, so getRectInScreenPhone allocates nothing per
     * call.
     */
    private int[] _sizeInScreenPhoneRecycle;
    /**
     * Reused result of getRectInScreenPhone: every call overwrites it, so a caller that keeps the
     * returned Rect must copy it first.
     */
    private Rect _rectInScreenPhoneTemp;
    // Can't be final
    protected Rect _bounds;
    /**
     * Hold the exact references passed to onParentVisibleRectChange and stay null until the first
     * notification.
     */
    protected Rect _currentVisibleRect;
    protected Rect _currentParentRect;
    /**
     * Integer-valued form of _bounds rebuilt by roundBounds; updateBounds takes layout size and
     * margins from it rather than from _bounds.
     */
    protected Rect _roundedBounds = new Rect();   // Rounded copy of _bounds
    /**
     * Pixel offset added to the rounded origin in updateBounds; set by parallaxCalculus and zeroed
     * when the element is a background, gone, the parent has zero size or the scroll is at 0,0.
     */
    private PointF _parallaxPosition;
    /**
     * True only after load and until the next preload, unload or destroy.
     */
    private boolean _isInCurrentPage;
    /**
     * Stored and exposed through isBlockGesture; init resets it to false.
     */
    private boolean _blockGesture;
    /**
     * Anti-aliased 2 px stroke paint whose color is picked at random in init.
     */
    private Paint _paintDebug;
    /**
     * True while a setVisibilityWithAnimation fade runs; setRotationWithAnimation does nothing
     * while it is set.
     */
    private boolean _isRunningAlphaAnimation;
    /**
     * Animation to launch once a visibility animation ends or is cancelled, provided it has not
     * started yet; performAwaitingAnimation clears it after launching.
     */
    private AwaitingAnimationListener _awaitingAnimationListener;

    // Alpha animation when opening a page
    private boolean _isPreloadingFadeEnabled;

    // Debug info
    protected Paint _debugPaint = new Paint();
    /**
     * Stays -1 unless debugInit sets it from 10 dp; dispatchDraw uses it as line spacing.
     */
    protected int _debugTextSize = -1;

    /**
     * Posted with the description's delay by startAnimationFromDescription and removed before each
     * repost and on stop, so at most one delayed start is pending.
     */
    Runnable _startAnimRunnable = new Runnable() {
        public void run() {
            _anim.startAnimation();
        }
    };
    /**
     * Posted by preload after onPreload; fades from the alpha 0 set by _preloadingFadeInit back to
     * 1 over 300 ms. destroy removes it from the queue.
     */
    @SuppressLint("NewApi")
    Runnable _preloadingFadeOut = new Runnable() {
        public void run() {
            animate().alpha(1).setDuration(300);
        }
    };
    /**
     * Posted before the preload work; both runnables share _handler's queue, so alpha 0 is applied
     * before the 300 ms fade to 1 is started.
     */
    Runnable _preloadingFadeInit = new Runnable() {
        public void run() {
            setAlpha(0);
        }
    };

    /**
     * Replaced as a whole by setTapActions; _tapActionsToExecute is the remaining execution count,
     * lowered by onTapActionExecuted.
     */
    private List<AveActionDescription> _onTapActions = new ArrayList<AveActionDescription>();
    private int _tapActionsToExecute = 0;

    /**
     * The two-argument constructor sets this, and then toggleFullscreenWithAnimation finishes the
     * hosting Activity instead of requesting fullscreen; setInFullscreen can change it.
     */
    private boolean _inFullscreen = false;

    // Constructors
    public LayoutElement(Context context) {
        super(context);
        // No description exists yet, so _anim stays null and scales stay 0 until
        // setLayoutElementDescription or initWithoutDescription runs; lifecycle and bounds methods
        // dereference the description.
        init();
    }

    public LayoutElement(Context context, T layoutElementDescription) {
        super(context);
        // The description is applied before init, so init's defaults, such as the preload fade
        // flag set to true, replace any value setLayoutElementDescription set.
        setLayoutElementDescription(layoutElementDescription);
        this._inFullscreen = true;
        init();
    }

    /**
     * Allocates the reusable rects and arrays, gives the debug stroke a random color, resets the
     * gesture, fade and alpha-animation flags and builds the visibility animations; both
     * constructors call it.
     */
    private void init() {
        _sizeInScreenPhoneRecycle = new int[2];
        _rectInScreenPhoneTemp = new Rect();
        _bounds = new Rect();
        _parallaxPosition = new PointF();

        _paintDebug = new Paint(Paint.ANTI_ALIAS_FLAG);
        _paintDebug.setStyle(Paint.Style.STROKE);
        _paintDebug.setStrokeWidth(2f);
        _paintDebug.setColor(AQColorUtils.getRandomColor());

        _blockGesture = false;
        _isPreloadingFadeEnabled = true;
        _isRunningAlphaAnimation = false;

        // Protected so a subclass can replace the two visibility animations; init calls it on
        // every construction.
        buildAnimations();

        // Without the debug flag _debugTextSize keeps -1 and dispatchDraw draws nothing extra.
        if (ReaderEngineConstants.DEBUG_ENRICHMENTS_INFO) {
            debugInit();
        }
    }

    /**
     * Fill-after keeps the final alpha once each 500 ms animation ends, and this view as listener
     * routes their end to performAwaitingAnimation.
     */
    protected void buildAnimations() {
        this._animVisibilityOut = new AlphaAnimation(1, 0);
        this._animVisibilityOut.setDuration(500);
        this._animVisibilityOut.setFillAfter(true);
        this._animVisibilityOut.setAnimationListener(this);

        this._animVisibilityIn = new AlphaAnimation(0, 1);
        this._animVisibilityIn.setDuration(500);
        this._animVisibilityIn.setFillAfter(true);
        this._animVisibilityIn.setAnimationListener(this);
    }
    // Properties

    /**
     * Get a model that exhaustively describes this LayoutElement, if applicable.
     *
     * @return The LayoutElementDescription object in use
     */
    public T getLayoutElementDescription() {
        return this._layoutElementDescription;
    }

    /**
     * Set a model that exhaustively describes how this LayoutElement should be configured.
     *
     * @param layoutElementDescription A LayoutElementDescription instance
     */
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        // The cast to T is unchecked, so a description of the wrong subclass is not rejected here
        // but fails where a subclass first uses it as its own type.
        this._layoutElementDescription = (T) layoutElementDescription;

        // Status goes back to None, which also zeroes the recorded memory size; the description
        // must therefore be set first.
        setLoadContentState(LoadState.None);
        // Both scales return to 1 until initBounds reads the real values from the parent
        // container.
        this._parentScale = 1;
        this._layoutScale = 1;

        // Zero-size params with no gravity are a placeholder: updateBounds later writes width,
        // height and top/left margins into them, and it casts getLayoutParams to
        // FrameLayout.LayoutParams, so params must exist before it runs.
        FrameLayout.LayoutParams childrenLayoutParams = new FrameLayout.LayoutParams(0, 0, Gravity.NO_GRAVITY);
        childrenLayoutParams.setMargins(0, 0, 0, 0);
        setLayoutParams(childrenLayoutParams);

        // An animated description turns off the preload fade, so preload leaves alpha to the
        // animation's own fade.
        AnimationDescription animationDescription = this._layoutElementDescription.getAnimationDescription();
        if (animationDescription != null) {
            disablePreloadingFade();

            // The AnimationMultiple interpolates one value from 0 to 1 over the description's
            // duration; the listener receives it as values[0], the progress fraction.
            this._anim = new AnimationMultiple(0, 1, animationDescription.getDuration());
            this._anim.setLoop(animationDescription.isLooped());
            this._anim.setReversed(animationDescription.isReversed());
            this._anim.addAnimationMultipleListener(buildAnimationFromDescription(this._layoutElementDescription));
            // Easing codes: 1 quadratic in, 2 quadratic out, 3 quadratic in-out; any other code,
            // including 0, keeps linear. For example code 2 sets QUADRATIC_OUT.
            Easing easing = Easing.LINEAR;
            if (animationDescription.getEasing() == 1) {
                easing = Easing.QUADRATIC_IN;
            } else if (animationDescription.getEasing() == 2) {
                easing = Easing.QUADRATIC_OUT;
            } else if (animationDescription.getEasing() == 3) {
                easing = Easing.QUADRATIC_IN_OUT;
            }
            if (easing != null) {
                this._anim.setAnimationEasing(easing);
            }

        } else {
            this._anim = null;
        }
    }

    /**
     * Get the currently set LayoutContainer parent object.
     *
     * @return The LayoutContainer parent object.
     */
    public LayoutContainer getLayoutContainerParent() {
        return this._parentLayoutContainer;
    }

    /**
     * Sets the LayoutContainer parent object and initializes the bounds if they are still empty.
     *
     * @param layoutContainer The LayoutContainer parent object.
     */
    public void setLayoutContainerParent(LayoutContainer layoutContainer) {
        this._parentLayoutContainer = layoutContainer;

        // Bounds are computed only while still empty, so attaching to a later container keeps
        // existing bounds; an element whose computation gives an empty rect retries on every call.
        if (this._bounds.isEmpty()) {
            initBounds();
        }
    }

    /**
     * Get the bounds rectangle in page coordinates of this LayoutElement
     *
     * @return A bounds rectangle
     */
    public Rect getBounds() {
        return this._bounds;
    }

    /**
     * Set the bounds rectangle in page coordinates of this LayoutElement
     *
     * @param bounds A bounds rectangle
     */
    public void setBounds(Rect bounds) {
        // Fields are copied rather than keeping the caller's Rect, so the caller can reuse or
        // change it without moving this element.
        this._bounds.origin.x = bounds.origin.x;
        this._bounds.origin.y = bounds.origin.y;
        this._bounds.size.width = bounds.size.width;
        this._bounds.size.height = bounds.size.height;

        // Rounds the new geometry and pushes it into the layout params.
        updateBounds();
    }

    // Actions
    public void startAnimationFromDescription() {
        // _anim exists only when the description had an animation, so there is nothing to start
        // otherwise.
        if (this._anim == null) {
            return;
        }
        if (this._anim == null) {
            return;
        }
        AnimationDescription animDesc = this._layoutElementDescription.getAnimationDescription();
        if (animDesc == null) {
            return;
        }
        // Removing a pending start first makes repeated calls restart the delay instead of queuing
        // several starts: with a 500 ms delay, calls at 0 and 300 ms start once at 800 ms.
        this._handler.removeCallbacks(_startAnimRunnable);
        this._handler.postDelayed(_startAnimRunnable, animDesc.getDelay());
    }

    public void stopAnimationFromDescription() {
        if (this._anim == null) {
            return;
        }
        this._handler.removeCallbacks(_startAnimRunnable);
        // Only an animation that has advanced past its start is stopped and rewound; one still
        // waiting for its delayed start was cancelled by the removeCallbacks above.
        if (this._anim.getSeek() > 0) {
            this._anim.stopAnimation();
            this._anim.seekToStart();
        }
    }

    public void pauseAnimationFromDescription() {
        if (this._anim == null) {
            return;
        }
        if (this._anim.isAnimationRunning()) {
            this._anim.pauseAnimation();
        }
    }

    /**
     * True whenever the description carries an animation, whether or not it is playing.
     */
    public boolean isAnimatedFromDescription() {
        return (this._layoutElementDescription != null && this._layoutElementDescription.getAnimationDescription() != null);
    }

    /**
     * Builds the per-frame listener that maps progress to path position, scale and alpha. Its path
     * measure and original rect are captured once, at construction, from the description and
     * parent bounds of that moment; the init call in onAnimationMultipleStarted then returns
     * early.
     */
    public AnimationMultiple.AnimationMultipleListener buildAnimationFromDescription(final LayoutElementDescription leDescription) {
        return new AnimationMultiple.AnimationMultipleListener() {
            private boolean isInitialized = false;
            private AnimationDescription animDesc;
            private Matrix transformMatrix = new Matrix();
            private PathMeasure measure;
            private RectF originalRectF = new RectF();
            private RectF destRectF = new RectF();
            private float[] pos = new float[2];

            private int fadeAnimType = 0;

            {
                // Instance initializer: init runs as soon as the listener is created, so
                // isInitialized is already true for every later call.
                init();
            }

            private void init() {
                if (!this.isInitialized) {
                    this.animDesc = leDescription.getAnimationDescription();
                    this.fadeAnimType = this.animDesc.getAlphaAnimType();
                    // Scale 1 gives the rect in unscaled page units; the pixel scale is applied
                    // per frame by the matrix postScale instead.
                    Rect origin = computeBoundsFromRelativeFrame(leDescription, 1f);
                    convertToRectF(this.originalRectF, origin);
                    // Without a path the measure stays null and pos keeps its initial 0,0, so the
                    // element is not translated.
                    if (this.animDesc.getPath() != null) {
                        this.measure = new PathMeasure(this.animDesc.getPath(), false);
                    }
                    this.isInitialized = true;
                }
            }

            @Override
            public void onAnimationMultipleStarted(Object anim) {
                init();
                LayoutElement.this.onLEAnimationStart();
            }

            // Converts origin and size form to edges; origin 10,20 with size 30,40 gives left 10,
            // top 20, right 40, bottom 60.
            public void convertToRectF(RectF rectF, Rect rect) {
                // set(l,t,r,b) : l = x, t = y, r = x + width, b = y + height
                rectF.set((float) rect.origin.x, (float) rect.origin.y, (float) (rect.origin.x + rect.size.width), (float) (rect.origin.y + rect.size.height));
            }

            // Inverse of convertToRectF: width is right minus left and height is bottom minus top,
            // so the two round-trip without loss.
            public void convertToRect(Rect rect, RectF rectF) {
                rect.origin.x = rectF.left;
                rect.origin.y = rectF.top;
                rect.size.width = rectF.width();
                rect.size.height = rectF.height();
            }

            @Override
            public void onAnimationMultipleEnded(Object animation) {
                LayoutElement.this.onLEAnimationEnd();
            }

            @Override
            public void onAnimationMultipleChanged(Object anim, float[] values) {
                // Progress fraction from 0 to 1, because the AnimationMultiple was built with that
                // range.
                float animPercent = values[0];
                if (this.animDesc != null) {
                    try {
                        // Reset every frame so translation and scale from earlier frames do not
                        // accumulate.
                        this.transformMatrix.reset();

                        // measure is null when the description has no path. In that case the
                        // position stays at the origin and only scale and fade apply.
                        if (measure != null) {
                            // Point at that fraction of the path length: a 200-long path at 0.25
                            // gives the point 50 along it.
                            measure.getPosTan(measure.getLength() * animPercent, this.pos, null);
                        }
                        // Translation is applied before the pixel scale, so path coordinates are
                        // in page units: left 100 with path x 20 and scale 2 gives left 240.
                        this.transformMatrix.postTranslate(this.pos[0], this.pos[1]);
                        // The description's scaleX drives horizontal view scale and scaleY the
                        // vertical one, each interpolated from 1: scaleY 2 at progress 0.5 gives
                        // 1.5.
                        float zoomInitialExpected = this.animDesc.getScaleX();
                        float zoomExpected = 1 + (this.animDesc.getScaleY() - 1) * animPercent;
                        float baseDeltaX = this.originalRectF.width();

                        float offSetSourceX = this.animDesc.getOffsetX();
                        float offSetDestX = this.pos[0];
                        float baseX = this.originalRectF.left;

                        float baseDeltaY = this.originalRectF.height();

                        float offSetSourceY = this.animDesc.getOffsetY();
                        float offSetDestY = this.pos[1];
                        float baseY = this.originalRectF.top;

                        // Offsets are fractions of the view size used as pivot: offsetX 0.5 on a
                        // 200 px wide view pivots at x 100. This view scale is separate from the
                        // bounds rectangle.
                        setPivotX(getWidth() * this.animDesc.getOffsetX());
                        setPivotY(getHeight() * this.animDesc.getOffsetY());
                        setScaleX(1 + (zoomInitialExpected - 1) * animPercent);
                        setScaleY(zoomExpected);
                        // Same page-to-pixel product initBounds uses for the static bounds.
                        this.transformMatrix.postScale((float) (_layoutScale * _parentScale),
                                (float) (_layoutScale * _parentScale));

                        // The moved and scaled rect replaces _bounds, so animated position reaches
                        // the screen through layout margins, not view translation.
                        this.transformMatrix.mapRect(this.destRectF, this.originalRectF);
                        convertToRect(_bounds, this.destRectF);
                        updateBounds();

                        // 1 = fade in, 2 = fade out
                        if (Build.VERSION.SDK_INT > 11 && this.fadeAnimType != 0) {
                            // Fade type 1 sets alpha to the progress and type 2 to one minus it,
                            // so type 2 at 0.3 gives 0.7; any other type keeps alpha 1.
                            float alpha = 1;

                            if (this.fadeAnimType == 1) {
                                alpha = 1 * animPercent;
                            } else if (this.fadeAnimType == 2) {
                                alpha = 1 + animPercent * -1;
                            }
                            setAlpha(alpha);

                            // Once alpha is above zero a hidden element is made visible, so a
                            // fade-in can reveal it.
                            if (alpha > 0 && getVisibility() != VISIBLE) {
                                setVisibility(VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        // An exception in one frame is printed and swallowed; later frames still
                        // run.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAnimationMultipleStopped(Object animation) {
            }
        };
    }

    /// Initialization
    public void initWithoutDescription(Rect rect, Size pageSize) {
        // Builds a bare description from a rect and page size; unlike setLayoutElementDescription
        // it leaves status, scales and _anim untouched.
        this._layoutElementDescription = (T) new LayoutElementDescription();
        this._layoutElementDescription.setRelativeFrame(rect, pageSize);

        FrameLayout.LayoutParams childrenLayoutParams = new FrameLayout.LayoutParams(0, 0, Gravity.NO_GRAVITY);
        childrenLayoutParams.setMargins(0, 0, 0, 0);
        setLayoutParams(childrenLayoutParams);
    }

    /**
     * Reads scales from the container, converts the relative frame to pixels and, when that is
     * empty, falls back to non-page-relative bounds scaled by density. It then rounds, calls
     * onInitBounds and rewinds an autoplay animation to its first value.
     */
    public void initBounds() {
        if (this._parentLayoutContainer != null) {
            this._parentScale = this._parentLayoutContainer.getScale();
            this._layoutScale = this._parentLayoutContainer.getScreenFitScale();
        }

        // Pixel scale is container scale times screen-fit scale: relative x 0.25 on a 1000 wide
        // original page with scales 0.5 and 2 gives origin x 250.
        Rect rect = computeBoundsFromRelativeFrame(this._layoutElementDescription, this._parentScale * this._layoutScale);
        if (!rect.isEmpty()) {
            setBounds(rect);
        } else if (!this._layoutElementDescription.getNonPageRelativeBounds().isEmpty()) {

            Rect roundRect = new Rect();
            roundRect.set(this._layoutElementDescription.getNonPageRelativeBounds());
            int dpi = this.getResources().getConfiguration().densityDpi;
            // The density keeps its fractional part: 240 dpi gives 1.5 and 120 dpi gives 0.75.
            double density = dpi / 160.0;
            // Those bounds are treated as density-independent units: a 100-wide rect at 480 dpi
            // becomes 300 px wide.
            setBounds(roundRect.scale(density));
        }
        // Runs even when neither branch called setBounds, refreshing _roundedBounds from the
        // current _bounds without touching layout params.
        roundBounds();
        // Subclass hook runs after the bounds are final.
        onInitBounds();

        if (_anim != null) {
            AnimationDescription animDesc = this._layoutElementDescription.getAnimationDescription();
            if (animDesc != null && animDesc.isAutoPlay()) {
                // Rewinds the autoplay animation to its first value before start() plays it.
                _anim.seekTo(0);
            }
        }
    }

    /**
     * Multiplies a fractional frame by a reference size and a scale. Returns an empty Rect when
     * the element is null, when its frame or original page size is missing, or in mode 5 without a
     * container. The mode check reads this element's own description, not the parameter.
     */
    private Rect computeBoundsFromRelativeFrame(LayoutElementDescription element, double scale) {
        Rect bound = new Rect();
        if (element != null) {
            Rect rel = element.getRelativeFrame();

            // Page content mode 5 uses the parent container bounds instead of the original page size
            boolean useAreaOffset = (getLayoutElementDescription() != null && getLayoutElementDescription().getParentPage() != null);
            useAreaOffset = useAreaOffset && (getLayoutElementDescription().getParentPage().getPageContentMode() == 5);

            if (useAreaOffset) {
                if (this._parentLayoutContainer != null) {
                    Rect parentRect = this._parentLayoutContainer.getBounds();
                    // Relative x 0.1 with parent width 800 and scale 1 gives origin x 80.
                    bound.origin.x = rel.origin.x * parentRect.size.width * scale;
                    bound.origin.y = rel.origin.y * parentRect.size.height * scale;
                    bound.size.width = rel.size.width * parentRect.size.width * scale;
                    bound.size.height = rel.size.height * parentRect.size.height * scale;
                }

            } else {
                Size originalPageSize = element.getOriginalPageSize();
                if (rel != null && originalPageSize != null) {
                    // Relative width 0.5 of a 1024 wide original page at scale 0.75 gives width
                    // 384.
                    bound.origin.x = rel.origin.x * originalPageSize.width * scale;
                    bound.origin.y = rel.origin.y * originalPageSize.height * scale;
                    bound.size.width = rel.size.width * originalPageSize.width * scale;
                    bound.size.height = rel.size.height * originalPageSize.height * scale;
                }
            }
        }
        return bound;
    }

    /**
     * Set the Scale to be used for all absolute bounds computations.
     *
     * @param factor The factor scale
     */
    public void setFactorScale(double factor) {
        // Refreshes _parentScale (1 without a container) and multiplies the current bounds by the
        // factor; _layoutScale is untouched and repeated calls compound, so factor 2 twice makes
        // bounds 4 times larger.
        this._parentScale = (this._parentLayoutContainer != null) ? this._parentLayoutContainer.getScale() : 1;
        this._bounds.origin.x = this._bounds.origin.x * factor;
        this._bounds.origin.y = this._bounds.origin.y * factor;
        this._bounds.size.width = this._bounds.size.width * factor;
        this._bounds.size.height = this._bounds.size.height * factor;

        updateBounds();
    }

    public double getParentScale() {
        return this._parentScale;
    }

    /**
     * Rounds origin and far edge separately and takes size as their difference, so neighbouring
     * elements share pixel edges: origin 10.4 with width 10.4 becomes origin 10 and width 11,
     * since the edge 20.8 rounds to 21.
     */
    protected void roundBounds() {
        // Rounded rect without extra margins
        this._roundedBounds.origin.x = Math.round((float) this._bounds.origin.x);
        this._roundedBounds.origin.y = Math.round((float) this._bounds.origin.y);
        this._roundedBounds.size.width = Math.round((float) (this._bounds.size.width + this._bounds.origin.x)) - this._roundedBounds.origin.x;
        this._roundedBounds.size.height = Math.round((float) (this._bounds.size.height + this._bounds.origin.y)) - this._roundedBounds.origin.y;
    }

    /**
     * Applies rounded bounds plus the parallax offset to the layout params; needs
     * FrameLayout.LayoutParams already set, which setLayoutElementDescription and
     * initWithoutDescription do.
     */
    public void updateBounds() {
        roundBounds();

        // Rounded bounds shifted by the parallax offset
        int baseX = (int) this._roundedBounds.origin.x;
        int baseY = (int) this._roundedBounds.origin.y;
        // Adding 0.5 then casting rounds positive offsets to nearest, but the cast truncates
        // toward zero, so -2.7 becomes -2.
        int lastBaseX = baseX + (int) (this._parallaxPosition.x + 0.5f);
        int lastBaseY = baseY + (int) (this._parallaxPosition.y + 0.5f);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.width = (int) this._roundedBounds.size.width;
        layoutParams.height = (int) this._roundedBounds.size.height;
        // Position is expressed only as left and top margins inside the FrameLayout parent; right
        // and bottom margins stay 0.
        layoutParams.setMargins(lastBaseX, lastBaseY, 0, 0);
        // New width, height and margins take effect on the next layout pass.
        requestLayout();
    }

    /**
     * Notification of a change of the parent visible rect.
     *
     * @param visible The currently visible rect
     * @param parent  The parent rect
     */
    public void onParentVisibleRectChange(Rect visible, Rect parent) {
        // Stores the passed references; later changes to those objects are seen here.
        _currentVisibleRect = visible;
        _currentParentRect = parent;
    }

    /**
     * Is the LayoutElement a Background of the page.
     * A background is a layout element which:
     * <ul>
     * <li>starts at or above the page top and covers the whole page height</li>
     * <li>OR starts at or left of the page left and covers the whole page width</li>
     * </ul>
     *
     * @return True if the LayoutElement covers the page in one direction
     */
    public boolean isBackground() {
        // Requires a parent container, which is dereferenced here; only the size of the padded
        // bounds is used in the tests below.
        Rect pageBound = _parentLayoutContainer.getBounds();
        Rect boundsWithInse = _parentLayoutContainer.getBoundsWithoutPadding();
        boundsWithInse.origin.x = boundsWithInse.origin.x - _parentLayoutContainer.getPageHorizontalPadding();
        boundsWithInse.origin.y = boundsWithInse.origin.y - _parentLayoutContainer.getPageVerticalPadding();

        Point topLeftLE = getBounds().origin;
        Point topLeftPage = pageBound.origin;
        // Vertical test: with page top 0 and height 1000, an element at y -10 with height 1020
        // ends at 1010, covers the page and counts as background.
        if (topLeftLE.y <= topLeftPage.y && (topLeftLE.y + getBounds().size.height) >= (topLeftPage.y + boundsWithInse.size.height))
            return true;
        // Same test horizontally against the page left edge and width.
        if (topLeftLE.x <= topLeftPage.x && (topLeftLE.x + getBounds().size.width) >= (topLeftPage.x + boundsWithInse.size.width))
            return true;
        return false;
    }

    /**
     * @return True to enable parallax, False to disable it
     */
    public boolean getIsParallaxActive() {
        return _isParallaxActive;
    }

    /**
     * Activation/Deactivation of parallax
     *
     * @param isActive True to enable parallax, False to disable it
     */
    public void setIsParallaxActive(boolean isActive) {
        _isParallaxActive = isActive;
    }

    /**
     * Notification of a change in parent scroll position.<br/>
     * Used to apply the parallax shift of the next page transition.
     */
    public void onParentScrollPositionChanged(int x, int y, int w, int h, int parentWidth, int parentHeight, boolean isTheSamePage, Direction lastDirectionScroll) {

        // Backgrounds, gone elements, a zero-size parent and a scroll at 0,0 get no offset: it is
        // zeroed and the layout refreshed. isBackground runs first, so the container must be set.
        if (isBackground() || getVisibility() == GONE || parentHeight == 0 || parentWidth == 0 || (x == 0 && y == 0)) {
            this._parallaxPosition.x = 0;
            this._parallaxPosition.y = 0;
            updateBounds();
            return;
        }
        // The offset is described by the page's next-page parallax item; the container's page must
        // not be null.
        PageTransition.ParallaxItem parallaxNextPage = this._parentLayoutContainer.getPage().getNextPageParallax();

        // When parallax is inactive or there is no item, the earlier _parallaxPosition stays and
        // updateBounds reapplies it.
        if (_isParallaxActive && parallaxNextPage != null) {
            parallaxCalculus(parallaxNextPage, x, y, w, h, parentWidth, parentHeight, isTheSamePage, lastDirectionScroll);
        }

        updateBounds();
    }

    /**
     * Calculus of parallax according to the ParallaxItem object
     */
    protected void parallaxCalculus(ParallaxItem parallaxItem, int x, int y, int w, int h, int parentWidth, int parentHeight, boolean isTheSamePage, Direction lastDirectionScroll) {
        // Amplitude scales every parallax type; the type picks one of the formulas below.
        float amplitude = parallaxItem.getAmplitude();
        ParallaxType parallaxType = parallaxItem.getType();

        // Element center in bounds coordinates: x 100 with width 200 gives center x 200.
        double centerXleItem = this._bounds.origin.x + this._bounds.size.width / 2;
        double centerYleItem = this._bounds.origin.y + this._bounds.size.height / 2;

        // Parallax calculation
        if (parallaxType == ParallaxType.NONE) {
            // NONE zeroes the offset on both axes.
            if (this._parallaxPosition.x != 0)
                this._parallaxPosition.x = 0;
            if (this._parallaxPosition.y != 0)
                this._parallaxPosition.y = 0;
        } else if (parallaxType == ParallaxType.SIMPLE) {
            double deltaWidth = 0;
            double deltaHeight = 0;
            // SIMPLE moves along one axis only, scaled by how far the center is along the scroll
            // direction: left to right, parent 1000, center 250 gives 0.25, so x 100 with
            // amplitude 0.4 gives offset x -10.
            if (lastDirectionScroll == Direction.LEFT_TO_RIGHT) {
                deltaWidth = centerXleItem / parentWidth;
            } else if (lastDirectionScroll == Direction.RIGHT_TO_LEFT) {
                // Measured from the far edge: center 250 in a 1000 wide parent gives 0.75.
                deltaWidth = ((double) parentWidth - centerXleItem) / parentWidth;
            } else if (lastDirectionScroll == Direction.TOP_TO_BOTTOM) {
                deltaHeight = centerYleItem / parentHeight;
            } else if (lastDirectionScroll == Direction.BOTTOM_TO_TOP) {
                deltaHeight = ((double) parentHeight - centerYleItem) / parentHeight;
            }

            this._parallaxPosition.set((float) (x * (deltaWidth * -amplitude)), (float) (y * (deltaHeight * -amplitude)));

        } else if (parallaxType == ParallaxType.DOUBLE) {

            // DOUBLE uses (center minus w) over half the parent size: center 700, w 500, parent
            // 1000, amplitude 0.2 gives 0.08, so a scroll of 50 gives offset 4. The absolute
            // scroll keeps its sign from the center term.
            this._parallaxPosition.set((float) (Math.abs(x) * ((centerXleItem - w) / (parentWidth / 2f) * amplitude)), (float) (Math.abs(y) * ((centerYleItem - h) / (parentHeight / 2f) * amplitude)));
        } else if (parallaxType == ParallaxType.MULTIPLE) {
            double centerXleft = (centerXleItem - w) / (parentWidth / 2f) * amplitude;
            double centerYleft = (centerYleItem - h) / (parentHeight / 2f) * amplitude;
            // MULTIPLE derives the missing axis's scroll from the parent aspect ratio: x 100 on a
            // 1000 by 2000 parent gives a y term of 200; a diagonal scroll uses both values
            // directly.
            if (y == 0 && x != 0) {
                this._parallaxPosition.set((float) (Math.abs(x) * centerXleft), (float) (Math.abs((int) (parentHeight * (x / (float) parentWidth))) * centerYleft));
            } else if (x == 0 && y != 0) {
                this._parallaxPosition.set((float) (Math.abs((int) (parentWidth * (y / (float) parentHeight))) * centerXleft), (float) (Math.abs(y) * centerYleft));
            } else {
                this._parallaxPosition.set((float) (Math.abs(x) * centerXleft), (float) (Math.abs(y) * centerYleft));
            }
        }
    }

    /**
     * get the bounds of current LayoutElementview in screen phone cordinate
     *
     * @return Rect with origin and size of view
     */
    public Rect getRectInScreenPhone() {
        // Origin is the on-screen position of the view, while size comes from _bounds, not from
        // the measured view size or its view scale.
        getLocationOnScreen(_sizeInScreenPhoneRecycle);

        _rectInScreenPhoneTemp.origin.x = _sizeInScreenPhoneRecycle[0];
        _rectInScreenPhoneTemp.origin.y = _sizeInScreenPhoneRecycle[1];
        _rectInScreenPhoneTemp.size.width = _bounds.size.width;
        _rectInScreenPhoneTemp.size.height = _bounds.size.height;

        // Intersection with the parent rect
        if (_parentLayoutContainer != null) {
            _parentLayoutContainer.getParentBoundsInScreenUpdate().intersect(_rectInScreenPhoneTemp);
        }
        return _rectInScreenPhoneTemp;
    }

    /**
     * Returns the DP visibility, which is based on the defined DP behaviour.
     * This might return false even if the view is in VISIBLE state
     *
     * @return True if VISIBLE, else False
     */
    public boolean getDPVisibility() {
        // Starts from the description's hidden flag, then the persisted entry for this ID, then
        // the group IDs entry; each lookup gets the value so far as its last argument.
        boolean visibility = true;

        // Without a description every lookup is skipped and the element counts as visible.
        boolean hidden = false;
        if (_layoutElementDescription != null && _layoutElementDescription.isHidden()) {
            hidden = true;
        }
        LEPersistance lePersistance = LEPersistance.getInstance();
        if (_layoutElementDescription != null && lePersistance != null) {
            hidden = lePersistance.getLEEntry(_layoutElementDescription.getID(), "hidden", hidden);
            hidden = lePersistance.getGroupIDEntry(_layoutElementDescription.getGroupsIDs(), "hidden", hidden);
        }

        visibility = !hidden;
        return visibility;
    }

    //region AveAction
    // Action
    public void setOnActionListener(AveActionListener actionListener) {
        this._aveActionListener = actionListener;
    }

    public AveActionListener getAveActionListener() {
        return this._aveActionListener;
    }

    /**
     * Without a listener the action is dropped silently.
     */
    public void performOnAveAction(AveActionDescription action) {
        if (this._aveActionListener != null) {
            this._aveActionListener.onAveActionHappened(this, action);
        }
    }

    public void performOnAveActions(List<AveActionDescription> actions) {
        if (this._aveActionListener != null) {
            this._aveActionListener.onAveActionsHappened(this, actions);
        }
    }

    public abstract LayoutElementEventWellListener<?> getEventWellListener();

    //endregion

    //region Lifecycle
    /// Low level persistance service
    protected boolean onSaveLEState() {
        // Only persistent descriptions save anything; the return value tells whether a save
        // happened. Needs a description.
        boolean needToSaveState = this._layoutElementDescription.isPersistent();

        if (needToSaveState) {
            // Use its visibility to determine the DP visibility as it means
            // that by interaction with something, the LayoutElement must
            // be hidden.
            boolean hidden = (getVisibility() != VISIBLE);
            // Saved under this element's ID and the key "hidden", which getDPVisibility reads back
            // on restore.
            LEPersistance.getInstance().addLEEntry(this._layoutElementDescription.getID(),
                    "hidden",
                    hidden);
        }


        return needToSaveState;
    }

    /**
     * VISIBLE forces alpha 1 and INVISIBLE or GONE force alpha 0 before the visibility changes, so
     * a view hidden in mid-fade reappears fully opaque.
     */
    public void setVisibilityWithAlpha(int visibility) {
        if(visibility == View.VISIBLE) {
            setAlpha(1);
        } else {
            setAlpha(0);
        }
        super.setVisibility(visibility);
    }

    @Override
    public void setVisibility(int visibility) {
        // Every setVisibility call on this view, including those in this class's animation
        // listeners, also sets alpha.
        setVisibilityWithAlpha(visibility);
    }

    /**
     * Applies persisted visibility at once on the main thread, otherwise through _handler; hidden
     * elements become INVISIBLE, which keeps their layout space.
     */
    protected void onRestoreLEState() {
        Runnable visibilityRunnable = new Runnable() {
            @Override
            public void run() {
                setVisibilityWithAlpha(getDPVisibility() ? View.VISIBLE : View.INVISIBLE);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            visibilityRunnable.run();
        } else {
            _handler.post(visibilityRunnable);
        }


        // Rewinds an autoplay animation as initBounds does; needs a description.
        AnimationDescription animDesc = this._layoutElementDescription.getAnimationDescription();
        if (_anim != null && animDesc != null && animDesc.isAutoPlay()) {
            _anim.seekTo(0);
        }
    }

    /**
     * Disable the Alpha animation on LayoutElement preloading.
     */
    public void disablePreloadingFade() {
        _isPreloadingFadeEnabled = false;
    }

    public void activePreloadingFade() {
        _isPreloadingFadeEnabled = true;
    }

    private boolean isPreloadingFadeEnabled() {
        // The fade runs only above API level 14, while enabled and while the element is
        // persistently visible, so hidden elements are not faded in.
        return Build.VERSION.SDK_INT > 14 && _isPreloadingFadeEnabled && getDPVisibility();
    }

    /**
     * Method used to manually preload and load the LayoutElement
     */
    public void loadManually() {
        // Runs the three lifecycle stages back to back in their required order.
        preload();
        load();
        start();
    }

    /**
     * Life cycle method(s). Calls specialized onXYZ() methods.
     */
    public void preload() {
        if(isPreloadingFadeEnabled()) {
            _handler.post(_preloadingFadeInit);
        }
        // Preload marks the element as off the current page; only load sets it back.
        _isInCurrentPage = false;
        setLoadContentState(LoadState.Loading);
        // Persisted visibility is restored before the subclass preloads.
        onRestoreLEState();
        onPreload();
        if(isPreloadingFadeEnabled()) {
            _handler.post(_preloadingFadeOut);
        }
    }

    public void start() {
        // The subclass starts first, then autoplay begins and reset events are sent.
        onStart();

        if (this._layoutElementDescription != null) {

            AnimationDescription animDesc = this._layoutElementDescription.getAnimationDescription();
            if (animDesc != null && animDesc.isAutoPlay()) {
                startAnimationFromDescription();
            }

            // Dispatch a quiz reset event for every "reset" action of this LayoutElement.
            List<AveActionDescription> leActions = this._layoutElementDescription.getAllAveActions();
            // Each generic action with type id "reset" yields a quiz event holding this element's
            // ID and the action's content ID; actions with a null type id are skipped.
            for (AveActionDescription action : leActions) {
                if (action instanceof AveGenAction) {
                    String typeId = action.getTypeId();
                    if (typeId == null) continue;
                    if (typeId.equals("reset")) {
                        String contentId = action.getContentID();
                        String leId = this._layoutElementDescription.getID();
                        AveActionQuizEvent resetAction = new AveActionQuizEvent(leId);
                        resetAction.setContentId(contentId);
                        performOnAveAction(resetAction);
                    }
                }
            }
        }
    }

    public void pause() {
        // The description animation is paused before the subclass hook runs.
        pauseAnimationFromDescription();
        onPause();
    }

    /**
     * Load state specialization
     */
    public void load() {
        // Marks the element as on the current page, restores visibility, then calls onLoad.
        _isInCurrentPage = true;
        onRestoreLEState();
        onLoad();


        // An injected state is applied on a later handler turn, after onLoad, and then cleared
        // from the description, so it is restored only once.
        if (this._layoutElementDescription.getInjectedState() != null) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    LayoutElement.this.restoreInstanceState(LayoutElement.this._layoutElementDescription.getInjectedState());
                    LayoutElement.this._layoutElementDescription.injectState(null);
                }
            });
        }
    }

    /**
     * Unload / Preload state specializations
     */
    public void unload() {

        // Visibility is saved first, then the fade is cancelled, the description animation stopped
        // and view animations cleared, and onUnload runs last.
        _isInCurrentPage = false;
        onSaveLEState();
        if(_alphaAnim != null) {
        	_alphaAnim.cancel();
        }
        stopAnimationFromDescription();
        clearAnimation();
        onUnload();
    }

    /**
     * A more aggressive version of unload()
     */
    public void destroy() {
        // Unlike unload, it neither saves visibility nor stops the description animation; it
        // resets status to None, zeroing memory size, and drops a pending fade-out.
        _isInCurrentPage = false;
        setLoadContentState(LoadState.None);
        _handler.removeCallbacks(_preloadingFadeOut);
        onDestroy();
    }

    /**
     * Notify the content index in the actual view
     *
     * @return the content index, -1 if not implemented
     */
    public int getContentIndex() {
        // Default for elements with a single content; the -1 result also flows into
        // changeContentIndex.
        Log.w(LOG_TAG, "getContentIndex is not implemented in this LayoutElement.");
        return -1;
    }

    /**
     * Change the content displayed in layoutElement
     *
     * @param contentIndex the new content index
     */
    @CallSuper
    public void changeContentIndex(int contentIndex) {
        // The event fires only when the index changes and the context is an AVEReaderContext,
        // carrying old and new index; with the base getContentIndex the old index is -1.
        int currentIndex = getContentIndex();
        if (getContext() instanceof AVEReaderContext && currentIndex != contentIndex) {
            EventBusUtils.dispatchLEEvent((AVEReaderContext) getContext(), 1053,
                    getLayoutElementDescription(), currentIndex, contentIndex);
        }
    }

    public boolean needTimeToLoad() {
        return false;
    }

    public void cancelLoading() {
    }

    //endregion

    //region Visibility anim
    public void setVisibilityWithAnimation(int visibilty) {
        // Default fade lasts 500 ms.
        setVisibilityWithAnimation(visibilty, 500);
    }

    public void setVisibilityWithAnimation(int visibility, long duration) {
        if(visibility == VISIBLE) {
            // Fade-in makes the view visible at the start, jumps to alpha 1 on cancel and runs any
            // waiting animation on end or cancel.
            _alphaAnim = animate().alpha(1).setDuration(duration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    setVisibility(View.VISIBLE);
                    _isRunningAlphaAnimation = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    _isRunningAlphaAnimation = false;
                    performAwaitingAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    _isRunningAlphaAnimation = false;
                    setAlpha(1);
                    performAwaitingAnimation();
                }
            });
        } else {
            // Fade-out hides the view only at the end or on cancel, and setVisibility then forces
            // alpha 0.
            _alphaAnim = animate().alpha(0).setDuration(duration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    _isRunningAlphaAnimation = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    _isRunningAlphaAnimation = false;
                    setVisibility(View.INVISIBLE);
                    performAwaitingAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    _isRunningAlphaAnimation = false;
                    setAlpha(0);
                    setVisibility(View.INVISIBLE);
                    performAwaitingAnimation();
                }
            });
        }
    }

    /**
     * Applies the rotation at once with a zero-length RotateAnimation around the center, using
     * negated angles: 0 to 90 runs from 0 to -90. Skipped during an alpha fade or when not shown;
     * equal angles apply only when non-zero.
     */
    public void setRotationWithAnimation(float origin, float destination) {
        if(!_isRunningAlphaAnimation) {
            if (origin != destination && this.isShown()) {
                Animation anim = new RotateAnimation(-origin, -destination, this.getWidth() / 2, this.getHeight() / 2);
                anim.setDuration(0);
                this.startAnimation(anim);
                anim.setFillAfter(true);
            } else if (origin == destination && this.isShown() && destination != 0) {
                Animation anim = new RotateAnimation(-origin, -destination, this.getWidth() / 2, this.getHeight() / 2);
                anim.setDuration(0);
                this.startAnimation(anim);
                anim.setFillAfter(true);
            }
        }
    }

    /**
     * Clears view Animations and the flag but leaves the _alphaAnim property animator running.
     */
    public void stopVisibilityAnimation() {
    	clearAnimation();
        _isRunningAlphaAnimation = false;
    }

    //Implementation of AnimationListener
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // End of a view Animation, such as the two built in buildAnimations, also runs any waiting
        // animation.
        performAwaitingAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    private void performAwaitingAnimation() {
        // Clears the view Animation, which also removes a rotation set by
        // setRotationWithAnimation, unless the waiting animation has already started.
        if(_awaitingAnimationListener == null || (_awaitingAnimationListener != null && !_awaitingAnimationListener.hasStarted())) {
            clearAnimation();
        }

        // Launches the waiting animation if it has not started and drops it, so it runs at most
        // once.
        if(getAwaitingAnimationListener() != null && !_awaitingAnimationListener.hasStarted()) {
            _awaitingAnimationListener.launchAnimation();
            _awaitingAnimationListener = null;
        }
    }

    public boolean isRunningAlphaAnimation() {
        return _isRunningAlphaAnimation;
    }

    public AwaitingAnimationListener getAwaitingAnimationListener() {
        return _awaitingAnimationListener;
    }

    public void setAwaitingAnimationListener(AwaitingAnimationListener _awaitingAnimationListener) {
        this._awaitingAnimationListener = _awaitingAnimationListener;
    }

    /**
     * hasStarted lets performAwaitingAnimation skip an animation already running and keep its view
     * Animation.
     */
    public interface AwaitingAnimationListener {
        boolean hasStarted();
        void launchAnimation();
    }

    //endregion

    //region File memory helpers
    protected synchronized void setLoadContentState(LoadState loadState) {
        // Loaded measures memory, None zeroes it, and the state is stored last; synchronized on
        // this element.
        if (loadState == LoadState.Loaded) {
            computeMemorySize();
        } else if (loadState == LoadState.None) {
            _layoutElementDescription.getStatus().setMemorySize(0);
        }

        _layoutElementDescription.getStatus().setState(loadState);
    }

    protected synchronized void computeMemorySize() {
        // Memory is measured only in debug mode; otherwise Loaded keeps the previous size.
        if (ReaderEngineConstants.DEBUG_MODE) {
            long size = onComputeMemorySize();
            _layoutElementDescription.getStatus().setMemorySize(size);
        }
    }

    /**
     * Called in computeMemorySize() and only used in debug mode to fill the
     * memory size of the layout element's status
     *
     * @return the memory size of the layout element
     */
    protected long onComputeMemorySize() {
        return 0;
    }

    public boolean isInCurrentPage() {
        return _isInCurrentPage;
    }
    //endregion

    //region Sub class specialization methods
    /**
     * A Layout Element uses this method to update its view with correct bounds, this depens on the kind of layout element
     */
    protected void onInitBounds() {
        // do nothing
    }

    protected void onLEAnimationStart() {
    }

    protected void onLEAnimationEnd() {
    }

    /// Subclasses should override
    // enrichment view restore his state without description
    public void softRefresh() {

    }

    //region Low level methods
    public abstract void onLoad();

    /**
     * Subclass hooks: each runs after its lifecycle method's base work, except onStart, which runs
     * before autoplay and reset events.
     */
    public abstract void onDestroy();

    public abstract void onPreload();

    public abstract void onStart();

    public abstract void onUnload();

    public abstract void onPause();

    public void onActivityResume() {
        //do nothing
    }

    public void onActivityPause() {

    }

    public boolean isBlockGesture() {
        return _blockGesture;
    }

    public void setBlockGesture(boolean block) {
        this._blockGesture = block;
    }

    /**
     * Ask the layout element for it's current state that can be saved for later use
     *
     * @return LayoutElementState of current layout element
     */
    public LayoutElementState saveInstanceState() {
        // Default null means nothing to save; restoreInstanceState receives injected states in
        // load.
        return null;
    }

    /**
     * Inject layout element state previously saved into the layout element
     * By example restore the scroll postion
     *
     * @param state to be restored
     */
    public void restoreInstanceState(LayoutElementState state) {
    }

    /**
     * go to next layout element resource
     */
    @CallSuper
    public void nextContentIndex() {

    }

    /**
     * go to previous layout element resource
     */
    @CallSuper
    public void previousContentIndex() {

    }

    /**
     * Bitmap/zoom helpers
     */
    public Bitmap getSelfBitmap(Bitmap reuseBitmap, int maxSize) {
        // Renders into a reused bitmap erased to transparent, or a new ARGB_8888 bitmap capped at
        // maxSize per side. The canvas is scaled so the whole view fits: a 1024 by 768 view with
        // cap 512 draws at 0.5 by about 0.667, not keeping aspect.
        Bitmap h;
        if(reuseBitmap != null && !reuseBitmap.isRecycled()) {
            reuseBitmap.eraseColor(Color.TRANSPARENT);
            h = reuseBitmap;
        } else {
            h = Bitmap.createBitmap(Math.min(maxSize, getWidth()), Math.min(maxSize, getHeight()), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(h);
        canvas.scale((float) (h.getWidth()) / (float) (getWidth()),
                (float) (h.getHeight()) / (float) (getHeight()));
        // Drawing is enabled only for this render and left off afterwards.
        setWillNotDraw(false);
        draw(canvas);
        setWillNotDraw(true);
        return h;
    }

    public Bitmap getSelfBitmap(Bitmap reuseBitmap) {
        // Bitmaps are capped at 512 px per side.
        return getSelfBitmap(reuseBitmap, 512);
    }

    //endregion

    //region Fullscreen
    protected void dispatchFullscreenRequest(final Intent intent, final int x, final int y) {
        // Broadcasts to every registered fullscreen request listener with this element, the intent
        // and offsets; the ints are boxed for the generic event and unboxed in dispatch.
        DispatchListenersManager.getInstance().perform(new DispatchEvent4<FullscreenLEActivity.FullscreenLEActivityRequestListener, LayoutElement<?>, Intent, Integer, Integer>(FullscreenLEActivity.FullscreenLEActivityRequestListener.class) {
            @Override
            public void dispatch(FullscreenLEActivityRequestListener object, LayoutElement<?> layoutElement, Intent theIntent, Integer theX, Integer theY) {
                object.onFullscreenActivityRequest(layoutElement, theIntent, theX.intValue(), theY.intValue());
            }
        }, this, intent, x, y);
    }

    protected void dispatchFullscreenRequest() {
        // Variant carrying only this element, for callers with no intent or offset.
        DispatchListenersManager.getInstance().perform(new DispatchEvent1<FullscreenLEActivity.FullscreenLEActivityRequestListener, LayoutElement<?>>(FullscreenLEActivity.FullscreenLEActivityRequestListener.class) {
            @Override
            public void dispatch(FullscreenLEActivityRequestListener object, LayoutElement<?> layoutElement) {
                object.onFullscreenActivityRequest(layoutElement);
            }
        }, this);
    }

    /**
     * Transiting and toggling a view to and from fullscreen
     *
     * @param intent to be sent for getting instsantiated on a new activity
     * @param offsetX is the offsetX of the view on the current screen
     * @param offsetY is the offsetY of the view on the current screen
     */

    protected void toggleFullscreenWithAnimation(Intent intent, int offsetX, int offsetY) {
        // In a fullscreen instance, toggling finishes the host, which must then be an Activity;
        // otherwise an event goes out when the context is an AVEReaderContext, then the request is
        // dispatched.
        if (this._inFullscreen) {
            ((Activity) getContext()).finish();
        } else {
            if(getContext() instanceof AVEReaderContext) {
                EventBusUtils.dispatchLEEvent((AVEReaderContext)getContext(), 1051, getLayoutElementDescription());
            }
            dispatchFullscreenRequest(intent, offsetX, offsetY);
        }
    }

    /**
     * Same toggle without intent or offsets.
     */
    protected void toggleFullscreenWithAnimation() {
        if (this._inFullscreen) {
            ((Activity) getContext()).finish();
        } else {
            if(getContext() instanceof AVEReaderContext) {
                EventBusUtils.dispatchLEEvent((AVEReaderContext)getContext(), 1051, getLayoutElementDescription());
            }
            dispatchFullscreenRequest();
        }
    }

    public void setInFullscreen(boolean isFullscreen) {
        this._inFullscreen = isFullscreen;
    }

    public void setTapActions(AveActionDescription setActionDescription) {
        // Only an AveActionSetTapActions changes anything; it replaces the list and the execution
        // count.
        if (setActionDescription instanceof AveActionSetTapActions) {
            AveActionSetTapActions setTapActions = (AveActionSetTapActions) setActionDescription;
            this._onTapActions = setTapActions.getTapActions();
            this._tapActionsToExecute = setTapActions.getNumberOfExecutions();
        }
    }

    public List<AveActionDescription> getOnTapActions() {
        return this._onTapActions;
    }

    public int getNumberOfTimesOnTapActionsShouldBeExecuted() {
        return _tapActionsToExecute;
    }

    public void onTapActionExecuted() {
        // No lower bound: more calls than the count drive it negative.
        this._tapActionsToExecute--;
    }

    public void startFullscreen() {
        // Base behaviour only logs the class name; fullscreen-capable subclasses override it.
        Log.w(LOG_TAG, "Warning : request for fullscreen on a wrong LayoutElement !");
        Log.w(LOG_TAG, "launchFullScrenActivity not implemented for : " + this.getClass().getName());
    }
    //endregion Fullscreen

    public void accept(LayoutElementVisitor layoutElementVisitor) {
    }

    public PagePositionLocation getLocation(){
        // Needs a description with a parent page.
        return this._layoutElementDescription.getParentPage().getLocation();
    }

    //endregion

    //region Debug (Drawing + description)
    void debugInit() {
        // 10 dp text, also used as line spacing in dispatchDraw.
        _debugTextSize = Pixels.convertDipsToPixels( 10);
        _debugPaint.setTextSize(_debugTextSize);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Debug output is drawn after the children so it overlays them.
        super.dispatchDraw(canvas);

        if (ReaderEngineConstants.DEBUG_ENRICHMENTS_INFO) {
            // Display Rect and some IDs
            this._debugPaint.setColor(getDebugOverlayColor());
            CanvasUtils.debugRect(canvas, 0, 0, getWidth(), getHeight(), _debugPaint);

            // Lines step by the text size: ID at one line and Type at two, or the red message at
            // one, with Dim always at three.
            int offsetY = _debugTextSize;
            if (_layoutElementDescription != null) {
                this._debugPaint.setColor(getDebugTextColor());
                CanvasUtils.debugText(canvas, "ID: " + _layoutElementDescription.getID(), 0, offsetY, this._debugPaint);
                offsetY += _debugTextSize;
                CanvasUtils.debugText(canvas, "Type: " + _layoutElementDescription.getClass().getSimpleName(), 0, offsetY, this._debugPaint);
            } else {
                this._debugPaint.setColor(0xffff0000);
                CanvasUtils.debugText(canvas, "No bound desc???", 0, offsetY, this._debugPaint);
                offsetY += _debugTextSize;
            }
            offsetY += _debugTextSize;
            CanvasUtils.debugText(canvas, "Dim: " + getWidth() + " * " + getHeight(), 0, offsetY, this._debugPaint);
        }
    }

    protected int getDebugOverlayColor() {
        // Translucent red overlay; subclasses can override it.
        return 0x11ff0000;
    }

    protected int getDebugTextColor() {
        return Color.GREEN;
    }

    protected int getDebugTextOffset() {
        // Four text lines down, below the three debug lines.
        return _debugTextSize * 4;
    }

    /**
     * Subclasses may add keys; toString prints every entry.
     */
    public void addDebugExtras(Map<String, Object> outExtras) {
        boolean visible = getVisibility() == VISIBLE;
        outExtras.put("visible", visible);
        String size = String.valueOf(getWidth()) + " * " + getHeight();
        outExtras.put("size", size);
        outExtras.put("model", _layoutElementDescription);
    }

    @Override
    public String toString() {
        // Builds text like [Name@1a2b, visible = true, size = 100 * 50, model = ...]; a HashMap
        // gives no fixed entry order.
        StringBuilder sb = new StringBuilder();

        Map<String, Object> extras = new HashMap<String, Object>();
        this.addDebugExtras(extras);

        sb.append('[');
        sb.append(this.getClass().getSimpleName());
        sb.append('@');
        sb.append(Integer.toHexString(this.hashCode()));
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
            sb.append(", ").append(entry.getKey()).append(" = ").append(entry.getValue());
        }
        sb.append(']');

        return sb.toString();
    }
    //endregion
}
