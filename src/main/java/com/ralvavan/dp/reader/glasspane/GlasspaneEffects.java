package com.ralvavan.dp.reader.glasspane;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Handles all visual effects of the Glasspane (which are contained in this layer).
 *
 */
@SuppressLint("ViewConstructor")
public class GlasspaneEffects extends GlasspaneLayout implements Animation.AnimationListener
{
    /*
     * Fade-in/out durations
     */
    public static final int FADE_TIME_MS = 250;

    /**
     * Animations
     */
    Animation _fadeIn;
    /**
     * These stay null until onBarsReady(), so animating before then starts a null animation.
     */
    Animation _fadeOut;

    public GlasspaneEffects(Context context)
    {
        super(context);

        // default state
        setVisibility(GONE);
    }

    protected void onBarsReady()
    {
        initAnimations();
    }

    /**
     * Creates the fade-in and fade-out animations
     */
    private void initAnimations()
    {
        /*
         * FadeIn
         */
        _fadeIn = new AlphaAnimation(0.0f, 1.0f);
        _fadeIn.setDuration(FADE_TIME_MS);
        _fadeIn.setAnimationListener(this);

        /*
         * FadeOut
         */
        _fadeOut = new AlphaAnimation(1.0f, 0.0f);
        _fadeOut.setDuration(FADE_TIME_MS);
        _fadeOut.setAnimationListener(this);
    }

    /**
     * If the glasspane is currently visible, hides it with an animation; if it is hidden, it makes it visible with an animation.
     */
    public void toggleVisibilityWithAnimation()
    {
        if (getVisibility() == GONE)
        {
            setVisibilityWithAnimation(true);
        }
        else if (getVisibility() == VISIBLE)
        {
            setVisibilityWithAnimation(false);
        }
    }

    /**
     * If the glasspane is currently visible or if isVisible is specified to false, hides it with an animation; if the glasspane is hidden or the value is set to true, it makes it visible with an animation.
     *
     * @param isVisible
     */
    public void setVisibilityWithAnimation(boolean isVisible)
    {
        // Hiding does not depend on isVisible: any call made while visible fades out, even with
        // true. A call while hidden with false does nothing.
        if (isVisible && getVisibility() == GONE)
        {
            clearAnimation();
            startAnimation(_fadeIn);
        }
        else if (getVisibility() == VISIBLE)
        {
            clearAnimation();
            startAnimation(_fadeOut);
        }
    }

    /**
     * When the glasspane is shown, it makes it visible and its children; when it is hidden, it hides the glasspane and its children.
     */
    @Override
    public void onAnimationStart(Animation animation)
    {
        /* FadeIn case */
        if (animation == _fadeIn)
        {
            dispatchFadeIn(true);
            // Visibility must be set at the start of the fade-in, or the animation would run on a
            // GONE view and never be seen.
            setVisibility(VISIBLE);
            setEnabled(true);
        }
        /* FadeOut case */
        else if (animation == _fadeOut)
        {
            // The start of the fade-out passes true, so the padding reset in dispatchFadeOut waits
            // until the end, when the pane is already hidden.
            dispatchFadeOut(true);
        }

    }

    /**
     * Notify each children at the end of an animation.
     */
    @Override
    public void onAnimationEnd(Animation animation)
    {
        if (animation == _fadeIn)
        {
            dispatchFadeIn(false);
        }
        else if (animation == _fadeOut)
        {
            // The pane becomes GONE before listeners are notified, so code run from
            // dispatchFadeOut and the subclass override already sees it hidden.
            setVisibility(GONE);
            setEnabled(false);
            dispatchFadeOut(false);
        }

    }

    /**
     * Reset padding to 0 because the insets are not longer applied. Otherwise, the whole space is not used.
     *
     * @param disableOnly
     */
    public void dispatchFadeOut(boolean disableOnly)
    {
        if (!disableOnly)
        {
            // Passing false (end of the fade-out) clears the reader insets to zero; passing true
            // (start of the fade-out) leaves them unchanged.
            dispatchApplyReaderInsets(0, 0, 0, 0);
        }
    }


    public void dispatchFadeIn(boolean disableOnly)
    {
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }
}
