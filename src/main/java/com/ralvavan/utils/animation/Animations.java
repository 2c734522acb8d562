/*
 * Static factories that each build a new Android view Animation: alpha fades, scales pivoted at
 * the view's center, and slides by one view width or height or by a given pixel distance. Most run
 * 375 ms with an accelerate interpolator. Callers start the returned object on a view themselves.
 * The only cached object is the AnimationSet from getAppearAfterWaitingAnimationSet, kept in a
 * static field and shared by every caller. hide starts a set on a view and makes that view
 * INVISIBLE when the set ends.
 */
package com.ralvavan.utils.animation;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class Animations {

    /**
     * Filled on the first call to getAppearAfterWaitingAnimationSet, then returned unchanged by
     * every later call.
     */
    private static AnimationSet _appearAfterWaitingAnimationSet;
    
    public static Animation getInAlphaAnimation() {
        Animation alphaInAnimation = new AlphaAnimation(0, 1);
        alphaInAnimation.setDuration(375);
        // Fill-after keeps the view at the final alpha of 1 once the 375 ms end, instead of
        // jumping back to its pre-animation alpha.
        alphaInAnimation.setFillAfter(true);
        return alphaInAnimation;
    }
    public static Animation getOutAlphaAnimation() {
        Animation alphaOutAnimation = new AlphaAnimation(1, 0);
        alphaOutAnimation.setDuration(375);
        // Fill-after holds the view at alpha 0 afterwards, but its visibility is not changed, so
        // it still takes layout space and can receive touches.
        alphaOutAnimation.setFillAfter(true);
        return alphaOutAnimation;
    }
    public static Animation getOutScaleAnimation() {
        // Grows from 40% to full size around the view's center (0.5 of its own width and height);
        // for example, a 200 px wide view starts 80 px wide.
        Animation scaleOutAnimation = new ScaleAnimation(0.4f, 1f, 0.4f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleOutAnimation.setDuration(150);
        scaleOutAnimation.setInterpolator(new AccelerateInterpolator());
        scaleOutAnimation.setFillAfter(true);
        return scaleOutAnimation;
    }
    public static Animation getInScaleAnimation() {
        // Shrinks from full size to 40% around the center and, with fill-after, stays at that
        // reduced size after the 150 ms end.
        Animation scaleInAnimation = new ScaleAnimation(1f, 0.4f, 1f, 0.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleInAnimation.setDuration(150);
        scaleInAnimation.setInterpolator(new AccelerateInterpolator());
        scaleInAnimation.setFillAfter(true);
        return scaleInAnimation;
    }
    public static Animation inFromRightAnimation() {
        // RELATIVE_TO_SELF 1.0 starts the view one full width to the right; a 300 px wide view
        // slides from +300 px to 0.
        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, +1.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        inFromRight.setDuration(375);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }
    public static Animation outToLeftAnimation() {
        // Without fill-after, the view is drawn at its layout position again once the slide to one
        // width left has ended.
        Animation outToLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        outToLeft.setDuration(375);
        outToLeft.setInterpolator(new AccelerateInterpolator());
        return outToLeft;
    }
    public static Animation inFromLeftAnimation() {
        Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        inFromLeft.setDuration(375);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }
    public static Animation outToRightAnimation() {
        Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, +1,
            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        outtoRight.setDuration(375);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }
    public static Animation outToBottomAnimation() {
        Animation outToBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, +1);
        outToBottom.setDuration(375);
        outToBottom.setInterpolator(new AccelerateInterpolator());
        return outToBottom;
    }
    public static Animation outToLimitTopAnimation(float deltaTop) {
        // ABSOLUTE values are pixels, so deltaTop 120 moves the view 120 px up over 500 ms, easing
        // in and out.
        Animation outToLimitTop = new TranslateAnimation(
            Animation.ABSOLUTE, 0, 
            Animation.ABSOLUTE, 0,
            Animation.ABSOLUTE, 0,  
            Animation.ABSOLUTE, -deltaTop);
        outToLimitTop.setDuration(500);
        outToLimitTop.setInterpolator(new AccelerateDecelerateInterpolator());
        return outToLimitTop;
    }
    
    public static Animation inFromBottomAnimation() {
        Animation inFromBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, +1, Animation.RELATIVE_TO_SELF, 0);
        inFromBottom.setDuration(375);
        inFromBottom.setInterpolator(new AccelerateInterpolator());
        return inFromBottom;
    }
    
    public static AnimationSet getAppearAfterWaitingAnimationSet(){
        if (_appearAfterWaitingAnimationSet == null) {
            
            // Passing true makes every animation in the set use the set's interpolator.
            _appearAfterWaitingAnimationSet = new AnimationSet(true);
            _appearAfterWaitingAnimationSet.addAnimation(Animations.getInAlphaAnimation());
            
        }
        return _appearAfterWaitingAnimationSet;
    }

    /**
     * setAnimationListener replaces any listener already on the set; with the shared set from
     * getAppearAfterWaitingAnimationSet, this listener stays attached for that set's later runs.
     */
    public static void hide(final View view, AnimationSet hideAnimation){
        
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE hides the view but keeps its layout space.
                view.setVisibility(View.INVISIBLE);
            }
        });
        view.startAnimation(hideAnimation);
    }
}
