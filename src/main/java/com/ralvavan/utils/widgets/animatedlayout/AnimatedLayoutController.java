/*
 * Animates a ViewGroup between collapsed and expanded by driving two values together, height at
 * index 0 and alpha at index 1, from 0 and 0 up to the stored expanded height and 1. show and hide
 * each start their own AnimationMultiple. This class listens to both and writes every new value
 * pair into the layout's params and alpha. The state flips as soon as an animation starts, so
 * toggle during an animation reverses it, and the reverse animation starts from the values the
 * stopped one had reached. The expanded size must be given through initializeLayoutParams before
 * show can grow the layout to it.
 */
package com.ralvavan.utils.widgets.animatedlayout;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;

import com.ralvavan.tasks.Debug;
import com.ralvavan.utils.AnimationMultiple;

@SuppressLint("NewApi")
public class AnimatedLayoutController implements AnimationMultiple.AnimationMultipleListener
{
    private ViewGroup _layout;

    private AnimationMultiple _animationExpand;
    private AnimationMultiple _animationCollapse;
    private int _animationTime;

    // Used to set expand and collapse modifications
    private int _heightTarget;
    private int _widthTarget;

    /**
     * Starts as SHOW, so the layout is taken to be expanded until hide or hideWithoutAnimation
     * runs.
     */
    private AnimatedLayoutState _state;

    private static final int ANIMATION_TIME_DEFAULT = 750;

    public static enum AnimatedLayoutState
    {
        /**
         * When animatedLinearLayout is open and visible Note that the layout may be at half size
         */
        SHOW,
        /**
         * When animatedLinearLayout is hidden and hasn't got any size
         */
        HIDE;
    }

    /**
     * Use by implementation
     * 
     * @param pViewGroup
     */
    public AnimatedLayoutController(ViewGroup pViewGroup)
    {
        _layout = pViewGroup;
        _animationTime = ANIMATION_TIME_DEFAULT;
        _state = AnimatedLayoutState.SHOW;

        buildAnimation();
    }

    /**
     * Create and initialise animation with default params
     */
    protected void buildAnimation()
    {
        _animationExpand = new AnimationMultiple();
        // Both animations report to this controller and onAnimationMultipleChanged treats them
        // alike, so whichever one is running sets the size.
        _animationExpand.addAnimationMultipleListener(this);

        _animationCollapse = new AnimationMultiple();
        _animationCollapse.addAnimationMultipleListener(this);
    }

    /**
     * Initialize layout params with expanded size. This method use to store expanded size.
     * 
     * @param pWidth
     *            The width of the AnimatedLinearLayout expanded size.
     * @param pHeight
     *            The height of the AnimatedLinearLayout expanded size.
     */
    public void initializeLayoutParams(int pWidth, int pHeight)
    {
        // AnimatedLinearLayout.setLayoutParams calls this, so the target follows whatever params
        // that layout last received.
        _widthTarget = pWidth;
        _heightTarget = pHeight;
        if (Debug.LOGENABLED)
            Log.e("AnimatedLayoutControlle", "size : " + _widthTarget + ", " + _heightTarget);
    }

    public void setAnimationTime(int pTime)
    {
        // Read only when show or hide starts an animation.
        _animationTime = pTime;
    }

    public void toggle()
    {
        if (_state == AnimatedLayoutState.SHOW)
        {
            hide();
        }
        else if (_state == AnimatedLayoutState.HIDE)
        {
            show();
        }
    }

    public void show()
    {
        // The state check makes a second show call do nothing while the layout is expanding or
        // already shown.
        if (!_animationExpand.isAnimationRunning() && _state == AnimatedLayoutState.HIDE)
        {
            float[] from;
            float[] current = new float[2];
            float[] to = new float[2];

            from = new float[] { 0, 0 };
            to = new float[] { _heightTarget, 1 };

            // Starting from the collapse's current values keeps the layout from jumping. Example:
            // if the collapse has reached height 40 and alpha 0.3, the expansion runs from 40 and
            // 0.3 up to the target height and 1.
            if (_animationCollapse.isAnimationRunning())
            {
                _animationCollapse.stopAnimation();
                current = _animationCollapse.getCurrentVal();
                from[0] = current[0];
                from[1] = current[1];
            }

            float[] time = new float[] { 0, 0 };
            _animationExpand.startAnimation(from, to, time, _animationTime);

            _state = AnimatedLayoutState.SHOW;
        }
    }

    public void hide()
    {
        if (!_animationCollapse.isAnimationRunning() && _state == AnimatedLayoutState.SHOW)
        {
            float[] from = new float[2];
            float[] current;
            float[] to = new float[] { 0, 0 };

            // With no expansion running, the collapse starts from the full expanded height and
            // full alpha.
            from[0] = _heightTarget;
            from[1] = 1;

            if (_animationExpand.isAnimationRunning())
            {
                _animationExpand.stopAnimation();
                current = _animationExpand.getCurrentVal();
                from[0] = current[0];
                from[1] = current[1];
            }

            float[] time = new float[] { 0, 0 };
            _animationCollapse.startAnimation(from, to, time, _animationTime);

            _state = AnimatedLayoutState.HIDE;
        }
    }

    public void hideWithoutAnimation()
    {
        // Writes the params field directly rather than calling setLayoutParams, so the stored
        // target height is kept and a later show still expands to it.
        _layout.getLayoutParams().height = 0;
        // setAlpha exists only from API level 11, so on older versions only the height changes.
        if (Build.VERSION.SDK_INT >= 11)
        {
            _layout.setAlpha(0);
        }
        _layout.requestLayout();
        _state = AnimatedLayoutState.HIDE;
    }

    public void showWithoutAnimation()
    {
        _layout.getLayoutParams().height = _heightTarget;
        if (Build.VERSION.SDK_INT >= 11)
        {
            _layout.setAlpha(1);
        }
        _layout.requestLayout();
        _state = AnimatedLayoutState.SHOW;
    }

    @Override
    public void onAnimationMultipleStarted(Object pSource)
    {
    }

    @Override
    public void onAnimationMultipleChanged(Object pSource, float[] pNewValues)
    {
        // The cast truncates, so 120.7 becomes height 120; requestLayout makes the new height take
        // effect.
        _layout.getLayoutParams().height = (int) (pNewValues[0]);
        if (Build.VERSION.SDK_INT >= 11)
        {
            _layout.setAlpha(pNewValues[1]);
        }
        _layout.requestLayout();
    }

    @Override
    public void onAnimationMultipleStopped(Object pSource)
    {
    }

    @Override
    public void onAnimationMultipleEnded(Object pSource)
    {
    }

}
