/*
 * A Pager without scroll bars that can switch items with a fade: goToArticleWithFadeAnim places a
 * temporary copy of the current item over the pager, jumps to the target index beneath it and
 * fades the copy out. onLayout pins the copy to the current scroll position. The animation
 * callbacks notify the OnFadeAnimationChangeIndex listener at start and end, and on end they
 * remove and destroy the copy. The current item and the adapter's views are cast to
 * ImagesCollectionItem, so the adapter must supply that type.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionItem;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.widget.pager.adapter.PagerAdapter;

public class PagerDiaporama extends Pager implements Animation.AnimationListener {

    private AlphaAnimation _animFadeOut;
    private OnFadeAnimationChangeIndex _fadeAnimationChangeIndexListener;
    
    /**
     * Constant for the tag of the view temp
     */
    public static final String TAG_VIEW_TEMP = "ViewTemp";
    
    /**
     * Temporary view showing the previous item while it fades out
     */
    private View _viewTemp;
    
    /**
     * True while the fade animation is running
     */
    private boolean isRunningFadeAnimation;

    /**
     * @see Pager#Pager(Context, AVEDocument.NavigationModeType)
     */
    public PagerDiaporama(Context context, AVEDocument.NavigationModeType navigationMode) {
        super(context, navigationMode);
        _showScrollBars = false;
    }

    /**
     * Set the {@link PagerAdapter adapter} providing the layout pagers.
     */
    @Override
    public void setAdapter(PagerAdapter adapter, boolean reset) {
        super.setAdapter(adapter, reset);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
    	super.onLayout(changed, l, t, r, b);
    	
    	int count = getChildCount();
	    for (int i = 0; i < count; i++) {
	        final View child = getChildAt(i);
	
	        // The temporary view is laid out at the current horizontal scroll offset, so it covers
	        // the visible item rather than the slot for its own index.
	        if(child == _viewTemp){
	            final int childWidth = child.getMeasuredWidth();
	            final int childHeight = child.getMeasuredHeight();
	            
	            child.layout(getScrollX(), 0, getScrollX() + childWidth, childHeight);
	        }
	    }
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
      super.onScrollChanged(l, t, oldl, oldt);
    }
 
    @SuppressLint("NewApi")
    public void goToArticleWithFadeAnim(int index, long fadeDuration) 
    {
        // Going to the index already shown does nothing; a fade still running is cancelled before
        // a new one starts.
        if(_lastIndex == index)
            return;
        if(_animFadeOut != null)
            _animFadeOut.cancel();
        
        ImagesCollectionItem currentView = ((ImagesCollectionItem)getCurrentLayoutPager());
        // The Ken Burns frame is copied before the jump, so the fading copy can freeze on what was
        // on screen.
        RectF currentFrame = new RectF(currentView.getKenBurnsImageView().getCurrentFrame());
        
        currentView.setVisibility(View.INVISIBLE);
        // The adapter builds a fresh view for the old index. It then gets the current drawable,
        // transparent backgrounds and the tag, so it matches the item being left.
        _viewTemp = _adapter.getView(_lastIndex,  null, this);
        
        _viewTemp.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _viewTemp.setBackgroundColor(Color.TRANSPARENT);
        addView(_viewTemp);
        _viewTemp.setVisibility(View.VISIBLE);
        
        ((ImagesCollectionItem)_viewTemp).forcePreloadInBackground(false);
        ((ImagesCollectionItem)_viewTemp).getLEImage().setBackgroundColor(Color.TRANSPARENT);
        ((ImagesCollectionItem)_viewTemp).getLEImage().getKenBurnsImageView().setImageDrawable(currentView.getKenBurnsImageView().getDrawable());
        
        _viewTemp.setTag(TAG_VIEW_TEMP);
        
        // Unload, cell reuse, preload, jump, load and start run in this order to bring the target
        // index up underneath the copy.
        unload();
        ((View)getCurrentLayoutPager()).setVisibility(View.VISIBLE);
        
        prepareReuseCell(index);
        preload();
        setCurrentScreen(index, false);
        load();
        start();
        performIsAtArticle(null, _lastIndex);
        
        // The copy's Ken Burns motion is stopped and set to the saved frame, so it doesn't jump
        // while fading.
        if (_viewTemp instanceof ImagesCollectionItem) 
        {
            ((ImagesCollectionItem)_viewTemp).getKenBurnsImageView().stopAnimationWithCurrent();
            ((ImagesCollectionItem)_viewTemp).getKenBurnsImageView().setCurrentFrame(currentFrame);
        }
        
        _animFadeOut = new AlphaAnimation(1, 0);
        _animFadeOut.setDuration(fadeDuration);
        // Fill-after keeps the copy fully transparent after the animation ends, until
        // onAnimationEnd removes it.
        _animFadeOut.setFillAfter(true);
        _animFadeOut.setAnimationListener(this);
        
        // View.setAlpha exists from API level 11; alpha is reset to 1 so the fade starts from an
        // opaque view.
        int version = android.os.Build.VERSION.SDK_INT;
        if(version >= 11)
            _viewTemp.setAlpha(1);
        
        isRunningFadeAnimation = true;
        _viewTemp.startAnimation(_animFadeOut);
    }

    public void goToArticleWithFadeAnim(int index) 
    {
        // Uses a default fade of 375 ms.
        goToArticleWithFadeAnim(index, 375);
    }
    
    @Override
    public void onAnimationStart(Animation animation)
    {
        // Only the current fade animation is reported; other animations whose callbacks reach here
        // are ignored.
        if(_animFadeOut == animation)
            performFadeAnimationChangeIndexStart(animation);
    }
    
    @Override
    public void onAnimationEnd(Animation animation) 
    {
        if(_animFadeOut == animation)
        {
            isRunningFadeAnimation = false;
        
            // The copy is detached if still attached, destroyed as an ILayoutPager and cleared
            // before the listener is told the fade ended.
            if(((ViewGroup)_viewTemp.getParent()) != null)
                ((ViewGroup)_viewTemp.getParent()).removeView(_viewTemp);
            ((ILayoutPager)_viewTemp).destroy();
            _viewTemp = null;
            
            performFadeAnimationChangeIndexEnded(animation);
        }
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {}
    
    public interface OnFadeAnimationChangeIndex
    {
        /**
         * Called when the fade animation starts
         */
        void onFadeAnimationChangeIndexStart();
        
        /**
         * Called when the animation is ended
         */
        void onFadeAnimationChangeIndexEnded();
    }

    /**
     * Set the {@link OnFadeAnimationChangeIndex OnFadeAnimationChangeIndex} listener.
     * @param listener {@link OnFadeAnimationChangeIndex OnFadeAnimationChangeIndex} listener
     */
    public void setFadeAnimationChangeIndexListener(
    	PagerDiaporama.OnFadeAnimationChangeIndex listener) {
	this._fadeAnimationChangeIndexListener = listener;
    }

    /**
     * Inform the {@link OnFadeAnimationChangeIndex OnFadeAnimationChangeIndex} listener through
     * {@link OnFadeAnimationChangeIndex#onFadeAnimationChangeIndexStart() OnFadeAnimationChangeIndex.onFadeAnimationChangeIndexStart()}
     * @param animation the fade animation
     */
    public void performFadeAnimationChangeIndexStart(
	    Animation animation) {
	if (_fadeAnimationChangeIndexListener != null) {
	    _fadeAnimationChangeIndexListener
		    .onFadeAnimationChangeIndexStart();
	}
    }
    
    /**
     * Inform the {@link OnFadeAnimationChangeIndex OnFadeAnimationChangeIndex} listener through
     * {@link OnFadeAnimationChangeIndex#onFadeAnimationChangeIndexEnded() OnFadeAnimationChangeIndex.onFadeAnimationChangeIndexEnded()}
     * @param animation the fade animation
     */
    public void performFadeAnimationChangeIndexEnded(
	    Animation animation) {
	if (_fadeAnimationChangeIndexListener != null) {
	    _fadeAnimationChangeIndexListener.onFadeAnimationChangeIndexEnded();
	}
    }
    
    public boolean isRunningFadeAnimation(){
        return isRunningFadeAnimation;
    }
}
