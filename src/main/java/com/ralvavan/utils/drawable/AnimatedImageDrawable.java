/*
 * Adds frame notifications to AnimationDrawable. Every selectDrawable call, whether from the
 * running animation or from a direct call, goes through the override. The override records the
 * index and notifies the listener only when the index differs from the last one recorded.
 */
package com.ralvavan.utils.drawable;

import android.graphics.drawable.AnimationDrawable;

/**
 * Frame animation telling a listener of each frame shown and of the end of a one shot run, with an
 * optional cross fade between frames.
 */
public class AnimatedImageDrawable extends AnimationDrawable {

    /**
     * Told of the frames of the animation.
     */
    public interface AnimatedDrawableListener {

        void onDrawableSelected(int index);

        /**
         * The last frame of a one shot animation was shown.
         */
        void onAnimationFinished();
    }

    private AnimatedDrawableListener _listener;
    /**
     * Stays at -1 until the first frame is selected, so selecting frame 0 also notifies the
     * listener.
     */
    private int _currentFrame = -1;

    public void setAnimatedDrawableListener(AnimatedDrawableListener listener) {
        _listener = listener;
    }

    /**
     * Duration of the fade from a frame to the next, in milliseconds.
     */
    public void setFadeDuration(int duration) {
        setEnterFadeDuration(duration);
        setExitFadeDuration(duration);
    }

    public int getCurrentFrame() {
        return _currentFrame;
    }

    @Override
    public boolean selectDrawable(int index) {
        boolean changed = super.selectDrawable(index);
        if (index != _currentFrame) {
            _currentFrame = index;
            // The listener is read into a local, so both callbacks go to the same listener even if
            // it is swapped during the first callback.
            AnimatedDrawableListener listener = _listener;
            if (listener != null) {
                listener.onDrawableSelected(index);
                // Finished is reported as soon as the last index is selected, just after its
                // onDrawableSelected, so it comes when the last frame starts showing rather than
                // after its duration; with 5 frames, that is index 4.
                if (isOneShot() && index == getNumberOfFrames() - 1) {
                    listener.onAnimationFinished();
                }
            }
        }
        return changed;
    }
}
