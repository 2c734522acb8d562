/*
 * Builds a small overlay button that opens and closes the reader's top menu bar in reflow mode.
 * The button is a FrameLayout with an open icon and a close icon stacked on each other, and it is
 * added hidden to the ReaderView until enableButton shows it. A click calls showBrowserBar or
 * hideBrowserBar. Each of these slides the button by the BarManager's menu bar height, then on
 * animation end fixes the position through the top margin and swaps the visible icon.
 */
package com.ralvavan.dp.reader.reflow;

import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.utils.DisplayStateType;

/**
 * This class represents the menu bar button in reflow
 */
public class ReflowButtonMenuBar {

	/**
	 * Only one of the two icons is visible at a time, and the one shown decides what a click does.
	 */
	private ImageView _openMenuBrowseBar, _closeMenuBrowseBar;
	private FrameLayout _menuBarButton;
	private TranslateAnimation translateAnimation;
	
	private ReaderActivity _controller;
	private ReaderView _readerView;
	private ReflowManager _reflowManager;
	private BarManager _readerBarManager;

	/**
	 * Constructor
	 * @param controller : controller
	 * @param view : view
	 * @param reflowManager : reflow manager
	 */
	public ReflowButtonMenuBar(ReaderActivity controller, ReaderView view, ReflowManager reflowManager){
		this._controller = controller;
		this._readerView = view;
		this._reflowManager = reflowManager;	
		
		// The bar manager is read once here, so the reflow manager must already hold it when this
		// constructor runs.
		this._readerBarManager = reflowManager.getReaderBarManager();
		
		// Runs after the fields are set because building uses the controller as context and the
		// view as parent.
		buildMenuBarButton();
	}
	
	/**
	 * Build the menu bar button to open the menu bar
	 */
	private void buildMenuBarButton(){
		this._openMenuBrowseBar = new ImageView(_controller);
		this._openMenuBrowseBar.setImageResource(R.drawable.afdpreader_reflow_open_browser_bar);
		this._openMenuBrowseBar.setScaleType(ScaleType.FIT_CENTER);
		this._openMenuBrowseBar.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
		
		this._closeMenuBrowseBar = new ImageView(_controller);
		this._closeMenuBrowseBar.setImageResource(R.drawable.afdpreader_reflow_close_browser_bar);
		this._closeMenuBrowseBar.setScaleType(ScaleType.FIT_CENTER);
		this._closeMenuBrowseBar.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));	
		// INVISIBLE rather than GONE keeps the close icon in the layout, so the frame measures the
		// same whichever icon shows.
		this._closeMenuBrowseBar.setVisibility(View.INVISIBLE);
		
		this._menuBarButton = new FrameLayout(_controller);
		FrameLayout.LayoutParams paramsScrollBar = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
		// This 20 px left inset is reapplied at the end of every show and hide, which only change
		// the top margin.
		paramsScrollBar.setMargins(20, 0, 0, 0);
		this._menuBarButton.setLayoutParams(paramsScrollBar);
		this._menuBarButton.addView(_openMenuBrowseBar);
		this._menuBarButton.addView(_closeMenuBrowseBar);
		
		this._menuBarButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A visible open icon means the bar is closed, so the click opens it; otherwise it
				// closes it.
				if(_openMenuBrowseBar.isShown())
					showBrowserBar(DisplayStateType.REMOVED);
				else
					hideBrowserBar(DisplayStateType.ADDING);				
			}
		});
		
		this._menuBarButton.setVisibility(View.GONE);
		this._readerView.addView(_menuBarButton);
	}
	
	/**
	 * Hide the menu bar
	 * @param state : the current displaytype
	 */
	public void hideBrowserBar(DisplayStateType state){
		// Only the ADDING state hides the reader UI; other states just slide the button back up.
		if(state == DisplayStateType.ADDING)
			this._readerBarManager.setReaderUIVisibility(false);
		
		if(_menuBarButton != null){
			// The translation only moves the drawing. With a menu bar height of 80, the button
			// slides up 80 from its top margin of 80, and onAnimationEnd then sets the margin to 0
			// so the real position matches.
			translateAnimation = new TranslateAnimation(0, 0, 0, -_readerBarManager.getMenuBarHeight());
			translateAnimation.setDuration(100);
			translateAnimation.setFillEnabled(true);
			this._menuBarButton.startAnimation(translateAnimation);
			
			this._menuBarButton.getAnimation().setAnimationListener(new AnimationListener() {				 
				@Override
				public void onAnimationStart(Animation animation) {}				
				@Override
				public void onAnimationRepeat(Animation animation) {}				
				@Override
				public void onAnimationEnd(Animation animation) {
					FrameLayout.LayoutParams paramsScrollBar = (FrameLayout.LayoutParams)_menuBarButton.getLayoutParams();
					paramsScrollBar.setMargins(20, 0, 0, 0);
					_menuBarButton.setLayoutParams(paramsScrollBar);
					
					_closeMenuBrowseBar.setVisibility(View.INVISIBLE);
					_openMenuBrowseBar.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	/**
	 * Show the menu bar
	 * @param state : the current displaytype
	 */
	public void showBrowserBar(DisplayStateType state){
		if(_menuBarButton != null){
			this._readerBarManager.setReaderUIVisibility(true);
			// Opening the menu bar also turns the reflow title bar off.
			_reflowManager.enableTitleBar(false);
			
			translateAnimation = new TranslateAnimation(0, 0, 0, _readerBarManager.getMenuBarHeight());
			translateAnimation.setDuration(100);
			translateAnimation.setFillEnabled(true);
			this._menuBarButton.startAnimation(translateAnimation);
			
			this._menuBarButton.getAnimation().setAnimationListener(new AnimationListener() {				 
				@Override
				public void onAnimationStart(Animation animation) {}				
				@Override
				public void onAnimationRepeat(Animation animation) {}				
				@Override
				public void onAnimationEnd(Animation animation) {
					FrameLayout.LayoutParams paramsScrollBar = (FrameLayout.LayoutParams)_menuBarButton.getLayoutParams();
					// A top margin equal to the menu bar height places the button just below the
					// opened bar, where the animation left it.
					paramsScrollBar.setMargins(20, _readerBarManager.getMenuBarHeight(), 0, 0);
					_menuBarButton.setLayoutParams(paramsScrollBar);
					
					_openMenuBrowseBar.setVisibility(View.INVISIBLE);
					_closeMenuBrowseBar.setVisibility(View.VISIBLE);
				}
			});
		}
	}	
	
	/**
	 * Set the visibility of the button
	 * @param flag : true to show the button, false to hide it
	 */
	public void enableButton(boolean flag){
		// GONE, not INVISIBLE, so the hidden button takes no space in the reader view.
		if(flag)
			this._menuBarButton.setVisibility(View.VISIBLE);
		else
			this._menuBarButton.setVisibility(View.GONE);
	}
	
	//=========================================================================
	// Inner class or interface
	//=========================================================================	
	
	/**
	 * This interface provides means to reflow to close/open 
	 * the top reader bar 
	 */
	public interface BarManager{
		
		/**
		 * Set the visibility of the reader ui
		 * @param isVisible : boolean, true if visible
		 */
		public void setReaderUIVisibility(boolean isVisible);
		
		/**
		 * @return menu bar height
		 */
		public int getMenuBarHeight();
	}
}
