package com.ralvavan.utils.animation;

import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ralvavan.utils.SafeHandler;

/**
 * Animator used to trigger a fadein or a fadeout on a specific view.
 */
public class FadeAnimator implements Animation.AnimationListener {

    /**
     * Used to post the delayed animation triggers.
     */
    private Handler _handler;

    /**
     * Animation which will make the view visible.
     */
    private Animation _animVisibilityIn;
    /**
     * Animation which will make the view invisible
     */
    private Animation _animVisibilityOut;

    /**
     * Last known state of the linked view.
     */
    boolean _isVisible;

    /**
     * Need to animate the view in after the current animation.
     */
    private boolean _needStartAnimationIn = false;
    /**
     * Need to animate the view out after the current animation.
     */
    private boolean _needStartAnimationOut = false;

    /**
     * The animation is running.
     */
    private boolean _isAnimationRunning = false;
    /**
     * The view is in the middle of the in animation.
     */
    private boolean _isAnimationInRunning = false;
    /**
     * Task to trigger the in animation after a delay.
     */
    Runnable _makeVisibleRunnable = new Runnable() {

        // Clears the pending flag first, because makeViewVisible refuses to start while a start is
        // still pending.
        @Override
        public void run() {
            _needStartAnimationIn = false;
            makeViewVisible();
        }
    };
    /**
     * The view is in the middle of the out animation.
     */
    private boolean _isAnimationOutRunning = false;

    /**
     * Task to trigger the out animation
     */
    Runnable _makeInvisibleRunnable = new Runnable() {

        // Clears the pending flag first, because makeViewInvisible refuses to start while a start
        // is still pending.
        @Override
        public void run() {
            _needStartAnimationOut = false;
            makeViewInvisible();
        }
    };

    /**
     * View to animate.
     */
    private View _toAnim;

    /**
     * Duration of the in animation.
     */
    private int _fadeInDuration = 350;
    /**
     * Duration of the out animation.
     */
    private int _fadeOutDuration = 350;

    /**
     * Avoid animation quick trigger.
     */
    private int _durationBetweenAnnaimation = 500;

    /**
     * Fade out interpolator.
     */
    private Interpolator _fadeInterpolator;
    /**
     * Fade in interpolator.
     */
    private Interpolator _apparitionInterpolator;

    /**
     * Animator listener.
     */
    private OnAnimatorListener _listener;

    /**
     * Create a new fade animator linked on a view.
     * 
     * @param toAnim
     *            Source view.
     */
    public FadeAnimator(View toAnim) {
        _toAnim = toAnim;
        // Pending triggers are posted on this handler, so they run later on the handler's thread
        // rather than within the caller.
        _handler = SafeHandler.getInstance().createHandler();
        _fadeInterpolator = new AccelerateInterpolator();
        _apparitionInterpolator = new DecelerateInterpolator();
        buildAnimations();
    }

    /**
     * Create the animations and the default parameters.
     */
    protected void buildAnimations() {

        _animVisibilityOut = new AlphaAnimation(1.0f, 0.0f);
        _animVisibilityOut.setDuration(_fadeOutDuration);
        _animVisibilityOut.setInterpolator(_fadeInterpolator);
        // Fill after keeps alpha at 0 until the end callback sets the view invisible and clears
        // the animation.
        _animVisibilityOut.setFillAfter(true);
        // Both animations report to this object; onAnimationEnd tells them apart by identity, so
        // the fields must not be replaced without re-registering.
        _animVisibilityOut.setAnimationListener(this);

        _animVisibilityIn = new AlphaAnimation(0.0f, 1.0f);
        _animVisibilityIn.setDuration(_fadeInDuration);
        _animVisibilityIn.setInterpolator(_apparitionInterpolator);
        _animVisibilityIn.setFillAfter(true);
        _animVisibilityIn.setAnimationListener(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Anything that is not the out animation is handled as the in animation.
        if (_animVisibilityOut == animation) {
            if (_listener != null) {
                _listener.onFadeOutEnd();
            }
            // The view becomes invisible only after the listener is told, so the listener still
            // sees it shown.
            _toAnim.setVisibility(View.INVISIBLE);
            // Clearing removes the filled alpha; without it the view would keep the final
            // transformation after the next visibility change.
            _toAnim.clearAnimation();
            _toAnim.setAnimation(null);
            _isAnimationOutRunning = false;
        }
        else {
            if (_listener != null) {
                _listener.onFadeInEnd();
            }
            
           
            _toAnim.clearAnimation();
            _toAnim.setAnimation(null);
            _isAnimationInRunning = false;
        }

        // The running flag is cleared before the queued request is scheduled, so the delayed
        // makeView call passes its guard.
        _isAnimationRunning = false;
        if (_needStartAnimationIn) {
            // Removing first keeps at most one trigger of each kind queued, however often
            // animations end.
            _handler.removeCallbacks(_makeVisibleRunnable);
            // The queued fade waits 500 ms by default after the previous one ends, so repeated
            // requests do not flicker.
            _handler.postDelayed(_makeVisibleRunnable, _durationBetweenAnnaimation);
        }
        if (_needStartAnimationOut) {
            _handler.removeCallbacks(_makeInvisibleRunnable);
            _handler.postDelayed(_makeInvisibleRunnable, _durationBetweenAnnaimation);
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Make the view visible with an animation.
     */
    public void makeViewVisible() {
        // The view is shown before animating so the fade is drawn; both isShown and the tracked
        // flag must say hidden.
        if (!_isAnimationRunning && !_needStartAnimationIn && !_toAnim.isShown() && !_isVisible) {
            _isAnimationRunning = true;
            _isAnimationInRunning = true;
            _isVisible = true;
            _toAnim.setVisibility(View.VISIBLE);
            _toAnim.startAnimation(_animVisibilityIn);
        }
    }

    /**
     * Make the view invisible with an animation
     */
    public void makeViewInvisible() {
        // Unlike the in path, visibility is not changed here; onAnimationEnd sets the view
        // invisible.
        if (!_isAnimationRunning && !_needStartAnimationOut && _toAnim.isShown() && _isVisible) {
            _isAnimationRunning = true;
            _isAnimationOutRunning = true;
            _isVisible = false;
            _toAnim.startAnimation(_animVisibilityOut);
        }
    }

    /**
     * Make the view invisible after the current animation.
     */
    public void makeViewInvisibleAfterAnimation() {
        // A request made during another animation is queued and cancels any queued fade in; one
        // made during a fade out is dropped.
        if (_isAnimationRunning && !_isAnimationOutRunning) {
            _needStartAnimationOut = true;
            _needStartAnimationIn = false;
        }
        else if (!_isAnimationOutRunning) {
            makeViewInvisible();
        }
    }

    /**
     * Make the view visible after the current animation.
     */
    public void makeViewVisibleAfterAnimation() {
        // A request made during another animation is queued and cancels any queued fade out; one
        // made during a fade in is dropped.
        if (_isAnimationRunning && !_isAnimationInRunning) {
            _needStartAnimationIn = true;
            _needStartAnimationOut = false;
        }
        else if (!_isAnimationInRunning) {
            makeViewVisible();
        }
    }

    /**
     * Force the view visibility regardless of the current animation state.
     */
    public void forceMakeViewVisible() {
        // Sets the running flag and _isVisible; the direction flags are left untouched.
        if (!_toAnim.isShown()) {
            _isAnimationRunning = true;
            _isVisible = true;
            _toAnim.setVisibility(View.VISIBLE);
            _toAnim.startAnimation(_animVisibilityIn);
        }
    }

    /**
     * Force the view invisibility regardless of the current animation state.
     */
    public void forceMakeViewInvisible() {
        if (_toAnim.isShown()) {
            _isAnimationRunning = true;
            _isVisible = false;
            _toAnim.startAnimation(_animVisibilityOut);
        }
    }

    /**
     * Get the duration of the in animation.
     * 
     * @return The duration.
     */
    public int getFadeInDuration() {
        return _fadeInDuration;
    }

    /**
     * Set the animation duration.
     * 
     * @param _fadeInDuration
     *            Duration of the fade in.
     */
    public void setFadeInDuration(int _fadeInDuration) {
        this._fadeInDuration = _fadeInDuration;
        // The animation keeps its own duration, so it must be updated here as well as the field.
        _animVisibilityIn.setDuration(_fadeInDuration);
    }

    /**
     * Get the duration of the out animation.
     * 
     * @return The duration.
     */
    public int getFadeOutDuration() {
        return _fadeOutDuration;
    }

    /**
     * Set the animation duration.
     * 
     * @param _fadeOutDuration
     *            Duration of the fade out.
     */
    public void setFadeOutDuration(int _fadeOutDuration) {
        this._fadeOutDuration = _fadeOutDuration;
        _animVisibilityOut.setDuration(_fadeOutDuration);
    }

    /**
     * Get the listener of this animator.
     * 
     * @return The listener.
     */
    public OnAnimatorListener getListener() {
        return _listener;
    }

    /**
     * Set the listener of this animator.
     * 
     * @param _listener
     *            The new listener.
     */
    public void setListener(OnAnimatorListener _listener) {
        this._listener = _listener;
    }

    /**
     * Remove all the animation trigger already planned.
     */
    public void removeAnimation() {
        // Clears the flags and removes the runnables already posted on the handler.
        _needStartAnimationOut = false;
        _needStartAnimationIn = false;
        _handler.removeCallbacks(_makeVisibleRunnable);
        _handler.removeCallbacks(_makeInvisibleRunnable);
    }

    /**
     * Remove all trigger and reset the current animation state.
     */
    public void reinitAnimation() {
        // Resets the state flags only; any animation already started on the view keeps running and
        // will still call onAnimationEnd.
        _needStartAnimationIn = false;
        _needStartAnimationOut = false;
        _isAnimationRunning = false;
        _isAnimationInRunning = false;
        _isAnimationOutRunning = false;

    }

    /**
     * Get the duration between two animations.
     * 
     * @return The duration.
     */
    public int getDurationBetweenAnnaimation() {
        return _durationBetweenAnnaimation;
    }

    /**
     * Set the duration between two animations.
     * 
     * @param _durationBetweenAnnaimation
     *            The new duration.
     */
    public void setDurationBetweenAnnaimation(int _durationBetweenAnnaimation) {
        this._durationBetweenAnnaimation = _durationBetweenAnnaimation;
    }

    /**
     * Listener informed when a fade animation ends.
     */
    public interface OnAnimatorListener {

        /**
         * Called on fade in end
         */
        public void onFadeInEnd();

        /**
         * Called on fade out end
         */
        public void onFadeOutEnd();
    }

    
    
}
