/*
 * Animates a crop rectangle from a start frame to an end frame, both in the same relative image
 * coordinates as the superclass's _relativeContentRect. Each edge is eased separately with _curve,
 * written into that rectangle, and shown through applyTransform. The frames are either set
 * directly (relative, or absolute pixels divided by the image size) or derived from _startFrame
 * and an amplitude, which grows or shrinks it with a random offset. startDelayedAnimation posts
 * _animRunnable after _delay seconds; startAnimation records the start time and calls anim, which
 * reposts _applyTransformRunable about every 30 ms until _duration seconds have passed. The image
 * size must be known before any init call; if the view has no size yet, initWithAmplitude defers
 * its work to onSizeChanged.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.ralvavan.easing.Easing;
import com.ralvavan.utils.SafeHandler;

public class KenBurnsImageView extends CropImageView {

    /**
     * Selects the branch of initWithAmplitude: FILL grows the start frame by default, and any
     * other value takes the FIT branch, which shrinks it.
     */
    public static final int FIT_MODE_FILL = 1100;
    public static final int FIT_MODE_FIT = 1101;



    /**
     * Start and end frames use the same relative units as _relativeContentRect; _tmpRect is
     * scratch space that interpolatePosition overwrites on every frame.
     */
    protected RectF _startFrame = new RectF();
    protected RectF _endFrame = new RectF();
    protected RectF _tmpRect = new RectF();

    /**
     * To manage the arbitrary delay between two scenes : TODO : add range min & max
     */
    protected float _delay;
    /**
     * to manage the duration of the kenbuns animation
     */

    protected float _duration;
    /**
     * to manage the curve of the animation, can be chage with setCUrve
     */

    protected Easing _curve;


    ///////////////////////////////////
    //TODO ENUM ?
    private static final int ANIM_STATE_BEFORE = 0;
    /**
     * BEFORE is restored only by reinit and reset; the stop methods and the natural end of an
     * animation set AFTER.
     */
    private static final int ANIM_STATE_RUNNING = 1;
    private static final int ANIM_STATE_AFTER = 2;



    /**
     * Fraction by which initWithAmplitude grows or shrinks the start frame; negatives are stored
     * as 0, and initWithStartEndRelativeFrames and reset set it to 0.
     */
    protected float _amplitude;
    protected int _kenFitMode = FIT_MODE_FILL;

    private int _animationState = ANIM_STATE_BEFORE;
    private long _animationStartTime = 0;

    /**
     * Read in onSizeChanged and cleared only once the animation has been started there, so it
     * waits across size changes until the frames are ready.
     */
    private boolean _autoStart = false;


    /**
     * Milliseconds the last onDraw took, subtracted from the 30 ms frame interval in anim.
     */
    private long _drawDelay = 0;

    //TIme between two frames
    private static final int ANIMATION_SENSIBILITY = 30;

    /**
     * we use this Runnable in order to ensure animatio fluidity and frame rate.
     */
    Runnable _applyTransformRunable = new Runnable() {
        // Applies the rectangle that the previous anim call stored, then lets anim compute the
        // next one and repost this runnable, so each frame shows the position computed one tick
        // earlier.
        @Override
        public void run() {
            applyTransform();
            anim();
        }
    };

    /**
     * Starts the animation; posted after the configured delay.
     */
    Runnable _animRunnable = new Runnable() {
        @Override
        public void run() {
            startAnimation();
        }
    };

    private Runnable _initRunnable = null;
    /**
     * Every animation callback is posted to and removed from this one handler, which lets the stop
     * methods cancel them by identity.
     */
    private Handler _handler = SafeHandler.getInstance().createHandler();


    /**
     * Simple constructor to use when creating a ImageView from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public KenBurnsImageView(Context context) {
        super(context);

        // Sets the superclass scale mode; this is separate from _kenFitMode, which only steers
        // initWithAmplitude.
        _fitMode = Matrix.ScaleToFit.FILL;

        _curve = Easing.QUADRATIC_IN_OUT;
        _delay = 0;
        // Delay and duration are in seconds and are multiplied by 1000 wherever they are used.
        _duration = 10;
    }


    /**
     * With a laid-out view this derives the end frame now and throws if the image size is unknown;
     * otherwise it stores a runnable that onSizeChanged runs once, and which skips the work
     * silently if the sizes are still zero. A second call before layout replaces the stored
     * runnable.
     */
    public void initWithAmplitude(final float amplitude) {

        if (getWidth() > 0 && getHeight() > 0) {
            initWithAmplitude(_startFrame, amplitude);
        } else {

            //TODO : mettre ce runnable a null ?


            _initRunnable = new Runnable() {
                @Override
                public void run() {

                    if (getWidth() > 0 && getHeight() > 0 && _imgWidth != 0 && _imgHeight != 0) {
                        initWithAmplitude(_startFrame, amplitude);
                    }
                }
            };
        }
    }

    /**
     * Requires a non-empty start frame and a known image size, and throws IllegalStateException
     * otherwise; the current rectangle is reset to the start frame before the end frame is built.
     */
    private void initWithAmplitude(RectF start, float arg_amplitude) {


        if (start == null || start.isEmpty()) {
            throw new IllegalStateException(" Must setRelativeScaleFrame !");
        }
        if (_imgWidth == 0 || _imgHeight == 0) {
            throw new IllegalStateException(" can't init kenburns without knowing img size, please set ImagBitmap before !");
        }


        _relativeContentRect.set(start);


        float amplitude = arg_amplitude <= 0 ? 0 : arg_amplitude;
        _amplitude = amplitude;

        // Image aspect ratio; for example, a 2000x1000 image gives 2.0.
        float ar = _imgWidth / ((_imgHeight * 1.0f));

        // With no height the current rectangle and amplitude are already updated, but _endFrame
        // keeps its old value and nothing is applied.
        if (getHeight() == 0) {
            return;
        }

        // Float division: a 1080x1920 view gives 0.5625, so the aspect ratio comparisons
        // below see the real view ratio.
        float ar2 = getWidth() / (float) getHeight();


        //FIT_MODE_FILL
        if (_kenFitMode == FIT_MODE_FILL) {


            //TODO ::: revoir, c'est faux... mettre parfois 0/0 pour 100/100 ( + si petit, + de chance d'avoir 0,0 si on touche au bord )

            // on calcul la taille reel de l'image dans la vue

            Float imgReelWidthInView = Float.valueOf(ar >= ar2 ? ((float) getHeight()) * ar : (float) getWidth());


            // The default end frame is the start frame grown on both axes; with an amplitude of
            // 0.2 a start 1.0 wide becomes 1.2. The image width used below is the width of the
            // image scaled to cover the view: a 1080x1920 view with a 2000x1000 image gives 1920 *
            // 2 = 3840.
            float endWidth = start.width() * (1 + amplitude);
            float endHeight = start.height() * (1 + amplitude);


            // Shifts by a random amount in [-amplitude, +amplitude) of the start size, then caps
            // the result at 0. With top 0, height 1 and amplitude 0.2, a shift of 0.1 gives 0 and
            // a shift of -0.15 gives -0.15.
            float endTop = (float) Math.min(0, start.top + (start.height() * amplitude) * (Math.random() * 2 - 1));
            float endLeft = (float) Math.min(0, start.left + (start.width() * amplitude) * (Math.random() * 2 - 1));

            // In about 80 percent of calls it tries a shrunken end frame instead, but only when
            // the view width reduced by the amplitude still reaches the image's scaled width.
            if (Math.random() > 0.2) {

                if (((float) getWidth() * (1 - amplitude)) >= imgReelWidthInView) {
                    endWidth = start.width() * (1 - amplitude);
                    endHeight = start.height() * (1 - amplitude);
                    endTop = Math.min(0, (float) Math.max(start.height() - endHeight, start.top + start.height() * amplitude * Math.random()));
                    endLeft = (float) Math.min(0, Math.max(start.width() - endWidth, start.left + start.width() * amplitude * Math.random()));
                }
            }


            // The end rectangle is assembled from the chosen top-left corner plus the chosen width
            // and height.
            _endFrame.left = endLeft;
            _endFrame.top = endTop;
            _endFrame.right = endLeft + (endWidth);
            _endFrame.bottom = endTop + (endHeight);


        } else {


            // The default in FIT mode is the start frame shrunk by the amplitude and centred, with
            // left and top no lower than 0. For example, start 0..1 with amplitude 0.2 gives
            // 0.1..0.9.
            _endFrame.left = Math.max(0, start.left + start.width() * amplitude / 2);
            _endFrame.top = Math.max(0, start.top + start.height() * amplitude / 2);

            _endFrame.right = (_endFrame.left) + start.width() * (1 - amplitude);
            _endFrame.bottom = (_endFrame.top) + start.height() * (1 - amplitude);


            // Width of the image when fitted inside the view: the 1080x1920 view with a 2000x1000
            // image gives 1080.
            float imgReelWidthInView = ar >= ar2 ? (float) getWidth() : ((float) getHeight()) * ar;


            // In about 80 percent of calls it grows the frame instead, centred on the start frame,
            // if the view width enlarged by the amplitude still fits within that image width.
            if (Math.random() > 0.2) {

                if (((float) getWidth() * (1 + amplitude)) <= imgReelWidthInView) {

                    _endFrame.left = start.left - start.width() * amplitude / 2;
                    _endFrame.top = start.top - start.height() * amplitude / 2;

                    _endFrame.right = (_endFrame.left) + start.width() * (1 + amplitude);
                    _endFrame.bottom = (_endFrame.top) + start.height() * (1 + amplitude);
                }
            }
        }


        // Shows the start frame at once, so the view does not wait for the animation to begin.
        applyTransform();
    }

    /**
     * you can call this method if you know exactly what rectangle you want to use as start and end frame
     *
     * @param start : absolute coordinate of start frame
     * @param end   absolute coordinate of end frame
     */
    public void initWithStartEndFrames(RectF start, RectF end) {

        if (_imgWidth == 0 || _imgHeight == 0) {
            throw new IllegalStateException(" can't init kenburns without knowing img size, please set ImagBitmap before !");
        }
        // Converts pixels to fractions of the image size; a left of 500 on a 2000-wide image
        // becomes 0.25. _amplitude is left as it was.
        _startFrame.left = start.left * (1.0f / _imgWidth);
        _startFrame.top = start.top * (1.0f / _imgHeight);
        _startFrame.right = start.right * (1.0f / _imgWidth);
        _startFrame.bottom = start.bottom * (1.0f / _imgHeight);


        _endFrame.left = end.left * (1.0f / _imgWidth);
        _endFrame.top = end.top * (1.0f / _imgHeight);
        _endFrame.right = end.right * (1.0f / _imgWidth);
        _endFrame.bottom = end.bottom * (1.0f / _imgHeight);


        _relativeContentRect.set(_startFrame);
        applyTransform();
    }

    /**
     * Both frames are copied as given, already in relative units, and the amplitude is cleared
     * because no frame is derived from it.
     */
    public void initWithStartEndRelativeFrames(RectF start, RectF end, boolean bla) {

        if (_imgWidth == 0 || _imgHeight == 0) {
            throw new IllegalStateException(" can't init kenburns without knowing img size, please set ImagBitmap before !");
        }
        _amplitude = 0;


        _startFrame.set(start);
        _relativeContentRect.set(_startFrame);

        _endFrame.set(end);
        applyTransform();
    }


    /**
     * Takes effect only on the next initWithAmplitude call.
     */
    public void setFitMode(int mode) {
        _kenFitMode = mode;
    }

    public int getAnimationState() {
        return _animationState;
    }

    /**
     * Writes the raw state without cancelling callbacks or changing the layer type.
     */
    public void setAnimationState(int animationState) {

        this._animationState = animationState;
    }

    /**
     * Ready when both frames have a positive width and height; negative coordinates are allowed.
     */
    public boolean isKenBurnsReady() {


        boolean r = true;

        r = r && _startFrame != null && !isRectEmptyWithRalvavanDefinition(_startFrame);
        r = r && _endFrame != null && !isRectEmptyWithRalvavanDefinition(_endFrame);

        return r;

    }

    private boolean isRectEmptyWithRalvavanDefinition(RectF rect) {

        return (rect.right - rect.left) <= 0 || (rect.bottom - rect.top) <= 0;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // The deferred init runs before the superclass handles the new size, and at most once,
        // because the runnable is then cleared.
        if (_initRunnable != null) {
            _initRunnable.run();
            _initRunnable = null;
        }

        super.onSizeChanged(w, h, oldw, oldh);

        // Auto-start uses the configured delay, and the flag stays set if the frames are not ready
        // yet.
        if (isKenBurnsReady() && _autoStart) {
            startDelayedAnimation();
            _autoStart = false;
        }

    }

    @Override
    public void setRelativeContentRect(RectF relativeContentRect) {
        super.setRelativeContentRect(relativeContentRect);
        // Whatever rectangle is set as the content also becomes the start frame of the next
        // animation.
        _startFrame.set(relativeContentRect);
    }

    public boolean isAnimationRunning() {
        return _animationState == ANIM_STATE_RUNNING;
    }

    public void startDelayedAnimation() {
        if (!isKenBurnsReady()) {
            throw new IllegalStateException(" you have to call initwithAmplitude  OR setEndfram/startFrame");
        }
        // The delay is converted from seconds to milliseconds, so 1.5 becomes 1500. Each call
        // posts another start, but startAnimation ignores any that arrive while the animation is
        // running.
        _handler.postDelayed(_animRunnable, (long) (_delay * 1000));
    }

    public void startAnimation() {


        // A second start while running is ignored, and an unready view only logs an error instead
        // of throwing; starting again from AFTER restarts from _startFrame.
        if (_animationState == ANIM_STATE_RUNNING) {

            return;
        }


        if (!isKenBurnsReady()) {
            Log.e("KenBurnsImageView", " startAnimation() you have to call initwithAmplitude  OR setEndfram/startFrame");
            return;
        }
        _animationStartTime = System.currentTimeMillis();
        _animationState = ANIM_STATE_RUNNING;

        anim();

    }

    public void stopAnimationWithFill() {
        // Jumps to the end frame; a delayed start that is already posted is left in place and will
        // still fire.
        _handler.removeCallbacks(_applyTransformRunable);
        _animationState = ANIM_STATE_AFTER;
        //Optimization :
        if (_relativeContentRect != null) {
            _relativeContentRect.set(_endFrame);
        }
        applyTransform();
    }

    /**
     * Freezes on whatever rectangle the last frame computed.
     */
    public void stopAnimationWithCurrent() {
        _handler.removeCallbacks(_applyTransformRunable);
        _handler.removeCallbacks(_animRunnable);
        _animationState = ANIM_STATE_AFTER;
        applyTransform();
    }


    /**
     * Cancels both the pending frame and any delayed start, and returns the view to the start
     * frame.
     */
    public void stopAnimation() {
        _handler.removeCallbacks(_applyTransformRunable);
        _handler.removeCallbacks(_animRunnable);

        _animationState = ANIM_STATE_AFTER;

        //Optimization :
        if (_relativeContentRect != null) {
            _relativeContentRect.set(_startFrame);
        }


        applyTransform();
    }

    private void anim() {


        if (_animationState == ANIM_STATE_RUNNING) {

            // Elapsed wall-clock milliseconds since startAnimation.
            long elapsedTime = System.currentTimeMillis() - _animationStartTime;

            _relativeContentRect.set(interpolatePosition(elapsedTime));
            boolean end = animShouldEnd(elapsedTime);
            // At the end the last eased rectangle is applied directly, and the state becomes AFTER
            // so that applyTransform restores the hardware layer.
            if (end) {
                _animationState = ANIM_STATE_AFTER;
                _animationStartTime = 0;
                applyTransform();
            } else {
                // schedule the next frame, keeping the frame rate despite draw time
                _handler.removeCallbacks(_applyTransformRunable);
                // Removing the callback first keeps only one frame pending. A 12 ms draw gives the
                // next frame in 18 ms, and a draw longer than 30 ms gives 0.
                _handler.postDelayed(_applyTransformRunable, Math.max(ANIMATION_SENSIBILITY - _drawDelay, 0));

            }
        }
    }

    @Override
    protected void applyTransform() {


        // The view uses a software layer while running and a hardware layer after the animation;
        // the BEFORE state leaves the layer type as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (_animationState == ANIM_STATE_RUNNING && getLayerType() == View.LAYER_TYPE_HARDWARE) {

                setLayerType(View.LAYER_TYPE_SOFTWARE, null);


            } else if (_animationState == ANIM_STATE_AFTER && getLayerType() == View.LAYER_TYPE_SOFTWARE) {

                setLayerType(View.LAYER_TYPE_HARDWARE, null);

            }
        }

        super.applyTransform();
    }


    private RectF interpolatePosition(float elapsedTime) {

        // Each edge starts at its start value, changes by end minus start, and runs over the
        // duration in milliseconds, so a duration of 10 gives 10000. The shared _tmpRect is
        // returned, and callers copy it.
        _tmpRect.left = _curve.ease(elapsedTime, _startFrame.left, _endFrame.left - _startFrame.left, _duration * 1000);
        _tmpRect.top = _curve.ease(elapsedTime, _startFrame.top, _endFrame.top - _startFrame.top, _duration * 1000);
        _tmpRect.right = _curve.ease(elapsedTime, _startFrame.right, _endFrame.right - _startFrame.right, _duration * 1000);
        _tmpRect.bottom = _curve.ease(elapsedTime, _startFrame.bottom, _endFrame.bottom - _startFrame.bottom, _duration * 1000);

        return _tmpRect;
    }


    public RectF getTmpRect() {
        return _tmpRect;
    }

    /**
     * Later interpolations write into the object passed here.
     */
    public void setTmpRect(RectF tmpRect) {
        this._tmpRect = tmpRect;
    }

    private boolean animShouldEnd(float elapsedTime) {

        // Compares elapsed milliseconds with the duration converted from seconds.
        return elapsedTime >= _duration * 1000;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Times the superclass draw so that anim can shorten the next frame delay by that amount.
        long drawTime = System.currentTimeMillis();
        super.onDraw(canvas);
        _drawDelay = System.currentTimeMillis() - drawTime;
    }

    /**
     * The frame getters return the live internal rectangles, so changing them changes the
     * animation; the setters copy values instead.
     */
    public RectF getStartFrame() {
        return _startFrame;
    }

    public void setStartFrame(RectF _startFrame) {
        this._startFrame.set(_startFrame);
    }

    public RectF getEndFrame() {
        return _endFrame;
    }

    public void setEndFrame(RectF _endFrame) {
        this._endFrame.set(_endFrame);
    }

    public RectF getCurrentFrame() {
        return _relativeContentRect;
    }

    public void setCurrentFrame(RectF _currentFrame) {
        // Copies without calling applyTransform, so the view changes only on the next transform.
        this._relativeContentRect.set(_currentFrame);
    }

    public float getDelay() {
        return _delay;
    }

    public void setDelay(float _delay) {
        this._delay = _delay;
    }

    public float getDuration() {
        return _duration;
    }

    public void setDuration(float _duration) {
        this._duration = _duration;
    }

    public Easing getCurve() {
        return _curve;
    }

    /**
     * Null leaves the curve unchanged; the four names map to quadratic or linear easings, and any
     * other string throws.
     */
    public void setCurve(String curve) throws IllegalArgumentException {

        if (curve != null) {

            if (curve.contentEquals("easeInOut")) {
                _curve = Easing.QUADRATIC_IN_OUT;
            } else if (curve.contentEquals("easeIn")) {
                _curve = Easing.QUADRATIC_IN;
            } else if (curve.contentEquals("easeOut")) {
                _curve = Easing.QUADRATIC_OUT;
            } else if (curve.contentEquals("linear")) {
                _curve = Easing.LINEAR_IN_OUT;
            } else {
                throw new IllegalArgumentException("KenBurnsImageView setCurve(String) can get only 4 values : \n easeInOut , easeIn , easeOut , linear");
            }
        }
    }

    public void setCurve(Easing curve) {
        this._curve = curve;
    }

    public float getAmplitude() {
        return _amplitude;
    }

    public boolean isAutoStart() {
        return _autoStart;
    }

    public void setAutoStart(boolean autoStart) {
        this._autoStart = autoStart;
    }


    /**
     * Keeps the frames and amplitude, returns to the start frame when ready, and allows a fresh
     * startAnimation.
     */
    public void reinit() {


        if (isAnimationRunning()) {
            stopAnimation();
        }

        if (_relativeContentRect != null && isKenBurnsReady()) {
            _relativeContentRect.set(_startFrame);
        }

        _animationState = ANIM_STATE_BEFORE;
        _animationStartTime = 0;

        applyTransform();
    }


    @Override
    public void reset() {

        if (isAnimationRunning()) {
            stopAnimation();
        }

        _animationState = ANIM_STATE_BEFORE;
        _animationStartTime = 0;

        _amplitude = 0;

        // The start frame is written back after the superclass reset, so it wins over whatever
        // that reset leaves in the content rectangle.
        super.reset();


        if (_relativeContentRect != null && isKenBurnsReady()) {
            _relativeContentRect.set(_startFrame);
        }

        applyTransform();

    }


}
