/*
 * A horizontal navigation bar for stepping through reading motions, with previous and next buttons
 * at the two edges and a centred group of first, zoom-out, zoom-in and close buttons. The
 * constructor picks one of two layouts based on whether the display exceeds 550 pixels in both
 * dimensions, and the enable methods repeat that same check so they restyle the buttons the way
 * that layout expects. onClick routes each tap to a perform method, which forwards it to the
 * INavigationBarListener given through setBarListener. The previous and next buttons carry an
 * enable or disable tag that decides whether a tap navigates or quits, and their direction is
 * swapped when the bar is right-to-left.
 */
package com.ralvavan.dp.reader.glasspane.navigationbars;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

/**
 * Acts as its own click listener for every button, so the identity checks in onClick are the only
 * way taps are told apart.
 */
public class NavigationView extends RemoveableLinearLayout implements View.OnClickListener {
	
	// The LOG_TAG
	private static final String LOG_TAG = "NavigationView";
	
	// Buttons
	private ImageView _buttonGoToFirstRM, _buttonGoToNextRM, _buttonClose, _buttonGoToPreviousRM, _buttonIncreaseZoom, _buttonDecreaseZoom;
	
	// Listener
	private INavigationBarListener _barListener;
	
	// RTL ?
	private boolean _RTL;

	// TAG Button
	private static String TAG_BUTTON_DISABLE = "ButtonDisable";
	/**
	 * onClick compares tags with ==, which matches only because setTag stores these exact static
	 * objects, so any tag set on the previous or next buttons must be one of these two constants.
	 */
	private static String TAG_BUTTON_ENABLE = "ButtonEnable";

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Taps are dropped entirely while the inherited isBeingAnimated reports true, including
		// close.
		if (isBeingAnimated()) {
			return;
		}
		
		if (v == _buttonGoToFirstRM) {
			performGoToFirstRM();
		} else if (v == _buttonGoToNextRM){
		    // Enabled navigation buttons navigate and disabled ones quit, so tapping "next" on the
		    // last motion closes the bar instead of doing nothing.
		    if (v.getTag() == TAG_BUTTON_ENABLE){
				// Under RTL the right-hand button moves backwards, so a tap on _buttonGoToNextRM
				// calls the listener's toPrevious.
				if (_RTL) {
					performGoToPreviousRM();
				} else {
					performGoToNextRM();
				}
			} else {
				performQuit();
			}
		} else if (v == _buttonGoToPreviousRM){
		    if (v.getTag() == TAG_BUTTON_ENABLE){
				// The mirror of the next-button case: under RTL the left-hand button moves
				// forwards.
				if (_RTL) {
					performGoToNextRM();
				} else {
					performGoToPreviousRM();
				}
			} else {
				performQuit();
			}
		} else if (v == _buttonDecreaseZoom){
			performDecreaseZoom();
		} else if (v == _buttonIncreaseZoom){
			performIncreaseZoom();
		} else if (v == _buttonClose){
			performQuit();
		}
	}
	
	/**
	 * Create a new navigation bar
	 * @param context
	 * @param isRTL
	 */
	public NavigationView(Context context, boolean isRTL) {
		// The layout choice is made once here, but the enable methods re-measure the display on
		// each call, so both must keep the same threshold.
		super(context);
		
		_RTL = isRTL;
		
		if(!isAvailableWidth()){			
			buildUIForSmartphone();
		} else {
			buildUIForTablet();
		}

	}
	
	public NavigationView(Context context){
		this(context, false);
	}
	
	/**
	 * Casts the context to Activity, so the view must be built with an Activity context or this
	 * throws ClassCastException, and the constructor calls it. The measure is raw pixels, not
	 * dips. Because both sides must exceed 550, rotation does not change the result: 480x800 gives
	 * false in either orientation (smartphone layout), and 600x1024 gives true (tablet layout).
	 */
	public boolean isAvailableWidth(){
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		
		if(height > 550 && width > 550)
			return true;
		else
			return false;
	}
	
	/**
	 * In the narrow layout the bar background covers the whole bar, and the navigation arrows are
	 * drawn as foreground images scaled with FIT_CENTER.
	 */
	public void buildUIForSmartphone() {
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER);
		
		this.setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);
		
		// GoToNextRM
		_buttonGoToNextRM = new ImageView(getContext());
		_buttonGoToNextRM.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		_buttonGoToNextRM.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_buttonGoToNextRM.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		_buttonGoToNextRM.setOnClickListener(this);
		
		// Must run after the ImageView is created, since it sets that button's tag and image;
		// calling it earlier would throw NullPointerException.
		enableGoToNextRMButton(true);

		// GoToPreviousRM
		_buttonGoToPreviousRM = new ImageView(getContext());
		_buttonGoToPreviousRM.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		_buttonGoToPreviousRM.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_buttonGoToPreviousRM.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		_buttonGoToPreviousRM.setOnClickListener(this);
		
		enableGoToPreviousRMButton(true);
		
		// GoToFirstRM
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		// A 2-dip padding around each centre button, converted to pixels for the current density.
		int marginButtonVert = Pixels.convertDipsToPixels(2);
		int marginButtonHorz = Pixels.convertDipsToPixels(2);

		_buttonGoToFirstRM = new ImageView(getContext());
		_buttonGoToFirstRM.setLayoutParams(buttonLayoutParams);
		_buttonGoToFirstRM.setPadding(marginButtonHorz, marginButtonVert , marginButtonHorz, marginButtonVert);
		_buttonGoToFirstRM.setImageResource(R.drawable.afdpreader_ic_menu_gnav_begin);
		_buttonGoToFirstRM.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_buttonGoToFirstRM.setOnClickListener(this);

		// ButtonClose
		_buttonClose = new ImageView(getContext());
		_buttonClose.setLayoutParams(buttonLayoutParams);
		_buttonClose.setPadding(marginButtonHorz, marginButtonVert , marginButtonHorz, marginButtonVert);
		_buttonClose.setImageResource(R.drawable.afdpreader_ic_menu_gnav_close);
		_buttonClose.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_buttonClose.setOnClickListener(this);
		
		_buttonIncreaseZoom = new ImageView(getContext());
		_buttonIncreaseZoom.setLayoutParams(buttonLayoutParams);
		_buttonIncreaseZoom.setPadding(marginButtonHorz, marginButtonVert , marginButtonHorz, marginButtonVert);
		_buttonIncreaseZoom.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_in);
		_buttonIncreaseZoom.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_buttonIncreaseZoom.setOnClickListener(this);
		
		_buttonDecreaseZoom = new ImageView(getContext());
		_buttonDecreaseZoom.setLayoutParams(buttonLayoutParams);
		_buttonDecreaseZoom.setPadding(marginButtonHorz, marginButtonVert , marginButtonHorz, marginButtonVert);
		_buttonDecreaseZoom.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_out);
		_buttonDecreaseZoom.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_buttonDecreaseZoom.setOnClickListener(this);
		
		// Layout for button previous
		LinearLayout layoutPrevious = new LinearLayout(getContext());
		// Each edge button sits in its own bottom-aligned wrapper so it hugs the lower edge of the
		// full-height bar.
		layoutPrevious.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		layoutPrevious.setGravity(Gravity.BOTTOM);
		layoutPrevious.addView(_buttonGoToPreviousRM);
		
		// LinearLayout container of button
		LinearLayout layoutButton = new LinearLayout(getContext());
		layoutButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		layoutButton.setOrientation(LinearLayout.HORIZONTAL);
		layoutButton.setGravity(Gravity.CENTER);
		layoutButton.addView(_buttonGoToFirstRM);
		layoutButton.addView(_buttonDecreaseZoom);
		layoutButton.addView(_buttonIncreaseZoom);
		layoutButton.addView(_buttonClose);
		
		// Layout centering the button container
		LinearLayout layoutPage = new LinearLayout(getContext());
		LinearLayout.LayoutParams pageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		// With weight 1, this column takes all leftover width, pushing the previous wrapper to the
		// left edge and the next wrapper to the right edge while the button group is centred
		// between them.
		pageLayoutParams.weight = 1;
		layoutPage.setLayoutParams(pageLayoutParams);
		layoutPage.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		layoutPage.addView(layoutButton);
		
		// Layout for button next
		LinearLayout layoutNext = new LinearLayout(getContext());
		layoutNext.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		layoutNext.setGravity(Gravity.BOTTOM);
		layoutNext.addView(_buttonGoToNextRM);
		
		// The order of children fixes the on-screen order left to right: previous, centre group,
		// next. The RTL swap in onClick relies on this order.
		addView(layoutPrevious);
		addView(layoutPage);
		addView(layoutNext);

	}
	
	/**
	 * Same tree as the narrow layout, except the background goes only on the centre group and the
	 * arrows are drawn as view backgrounds with no scale type, matching the wide branch of the
	 * enable methods.
	 */
	public void buildUIForTablet(){
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER);
		
		// GoToNextRM
		_buttonGoToNextRM = new ImageView(getContext());
		_buttonGoToNextRM.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		_buttonGoToNextRM.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		_buttonGoToNextRM.setOnClickListener(this);
		
		enableGoToNextRMButton(true);

		// GoToPreviousRM
		_buttonGoToPreviousRM = new ImageView(getContext());
		_buttonGoToPreviousRM.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		_buttonGoToPreviousRM.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		_buttonGoToPreviousRM.setOnClickListener(this);
		
		enableGoToPreviousRMButton(true);
		
		// GoToFirstRM
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		int marginButtonVert = Pixels.convertDipsToPixels(2);
		int marginButtonHorz = Pixels.convertDipsToPixels(2);

		_buttonGoToFirstRM = new ImageView(getContext());
		_buttonGoToFirstRM.setLayoutParams(buttonLayoutParams);
		_buttonGoToFirstRM.setPadding(marginButtonHorz, marginButtonVert , marginButtonHorz, marginButtonVert);
		_buttonGoToFirstRM.setImageResource(R.drawable.afdpreader_ic_menu_gnav_begin);
		_buttonGoToFirstRM.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_buttonGoToFirstRM.setOnClickListener(this);

		// ButtonClose
		_buttonClose = new ImageView(getContext());
		_buttonClose.setLayoutParams(buttonLayoutParams);
		_buttonClose.setPadding(marginButtonHorz, marginButtonVert , marginButtonHorz, marginButtonVert);
		_buttonClose.setImageResource(R.drawable.afdpreader_ic_menu_gnav_close);
		_buttonClose.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_buttonClose.setOnClickListener(this);
		
		_buttonIncreaseZoom = new ImageView(getContext());
		_buttonIncreaseZoom.setLayoutParams(buttonLayoutParams);
		_buttonIncreaseZoom.setPadding(marginButtonHorz, marginButtonVert , marginButtonHorz, marginButtonVert);
		_buttonIncreaseZoom.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_in);
		_buttonIncreaseZoom.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_buttonIncreaseZoom.setOnClickListener(this);
		
		_buttonDecreaseZoom = new ImageView(getContext());
		_buttonDecreaseZoom.setLayoutParams(buttonLayoutParams);
		_buttonDecreaseZoom.setPadding(marginButtonHorz, marginButtonVert , marginButtonHorz, marginButtonVert);
		_buttonDecreaseZoom.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_out);
		_buttonDecreaseZoom.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_buttonDecreaseZoom.setOnClickListener(this);
		
		// Layout for button previous
		LinearLayout layoutPrevious = new LinearLayout(getContext());
		layoutPrevious.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		layoutPrevious.setGravity(Gravity.BOTTOM);
		layoutPrevious.addView(_buttonGoToPreviousRM);
		
		// LinearLayout container of button
		LinearLayout layoutButton = new LinearLayout(getContext());
		layoutButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		layoutButton.setOrientation(LinearLayout.HORIZONTAL);
		layoutButton.setGravity(Gravity.CENTER);
		layoutButton.setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);
		layoutButton.addView(_buttonGoToFirstRM);
		layoutButton.addView(_buttonDecreaseZoom);
		layoutButton.addView(_buttonIncreaseZoom);
		layoutButton.addView(_buttonClose);
		
		// Layout centering the button container
		LinearLayout layoutPage = new LinearLayout(getContext());
		LinearLayout.LayoutParams pageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		pageLayoutParams.weight = 1;
		layoutPage.setLayoutParams(pageLayoutParams);
		layoutPage.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		layoutPage.addView(layoutButton);
		
		// Layout for button next
		LinearLayout layoutNext = new LinearLayout(getContext());
		layoutNext.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		layoutNext.setGravity(Gravity.BOTTOM);
		layoutNext.addView(_buttonGoToNextRM);
		
		addView(layoutPrevious);
		addView(layoutPage);
		addView(layoutNext);
	}
	
	
	
	/**
	 * Sets the tag onClick reads and swaps the artwork, as a foreground image in the narrow layout
	 * or as a background in the wide one. The button stays clickable when disabled, because a tap
	 * on it is meant to reach onClick and quit.
	 */
	public void enableGoToNextRMButton(boolean isEnable){
		if(isEnable){
		    _buttonGoToNextRM.setTag(TAG_BUTTON_ENABLE);
			if(!isAvailableWidth()){
				_buttonGoToNextRM.setImageResource(R.drawable.afdpreader_navigation_bar_next_zones_without_bc);
			}else{
				_buttonGoToNextRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_next_zones);
			}
		}else{
		    _buttonGoToNextRM.setTag(TAG_BUTTON_DISABLE);
			if(!isAvailableWidth()){
				_buttonGoToNextRM.setImageResource(R.drawable.afdpreader_navbar_end_next_zones_button_without_bc);
			}else{
				_buttonGoToNextRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_next_end_button_normal);
			}
		}	
	}
	
	/**
	 * Mirror of enableGoToNextRMButton for the previous button, with the same tag and artwork
	 * rules.
	 */
	public void enableGoToPreviousRMButton(boolean isEnable){
		if(isEnable){
		    _buttonGoToPreviousRM.setTag(TAG_BUTTON_ENABLE);
			if(!isAvailableWidth()){
				_buttonGoToPreviousRM.setImageResource(R.drawable.afdpreader_navigation_bar_previous_zones_without_bc);
			}else{
				_buttonGoToPreviousRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_previous_zones);
			}
		}else{
		    _buttonGoToPreviousRM.setTag(TAG_BUTTON_DISABLE);
			if(!isAvailableWidth()){
				_buttonGoToPreviousRM.setImageResource(R.drawable.afdpreader_navbar_end_previous_zones_button_without_bc);
			}else{
				_buttonGoToPreviousRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_previous_end_button_normal);
			}
		}
			
	}
	
	/**
	 * Unlike the navigation buttons, the zoom button is truly disabled through setEnabled, so a
	 * disabled View delivers no click and onClick is never reached. The enabled state clears the
	 * background, and the disabled state paints a drawable behind the icon.
	 */
	public void enableIncreaseZoomRMButton(boolean isEnable){
		if(isEnable){
			_buttonIncreaseZoom.setEnabled(true);
			AQViewUtils.setBackgroundDrawable(_buttonIncreaseZoom, null);
		}else{
			_buttonIncreaseZoom.setEnabled(false);
			_buttonIncreaseZoom.setBackgroundResource(R.drawable.afdpreader_navigation_bar_enable_button);
		}
	}
	
	/**
	 * Same enable and disable handling as the zoom-in button, applied to zoom-out.
	 */
	public void enableDecreaseZoomRMButton(boolean isEnable){
		if(isEnable){
			_buttonDecreaseZoom.setEnabled(true);
			AQViewUtils.setBackgroundDrawable(_buttonDecreaseZoom, null);
		}else{
			_buttonDecreaseZoom.setEnabled(false);
			_buttonDecreaseZoom.setBackgroundResource(R.drawable.afdpreader_navigation_bar_enable_button);
		}
	}
	
	/**
	 * Set listener
	 * @param listener
	 */
	public void setBarListener(INavigationBarListener listener) {
		// Replacing the listener takes effect on the next tap. Passing null makes every perform
		// method a no-op rather than an error.
		_barListener = listener;
	}
	
	/**
	 * Perform on button : to first Reading Motion
	 */
	public void performGoToFirstRM(){
		// The bar passes itself so the listener can tell which bar fired. These perform methods
		// are public, so code can also trigger them without a tap, skipping the animation and tag
		// checks in onClick.
		if (_barListener != null) {
			_barListener.toFirst(this);
		}
	}
	
	/**
	 * Perform on button : to Previous Reading Motion
	 */
	public void performGoToPreviousRM(){
		// Called for both edge buttons depending on RTL, so the listener sees logical direction,
		// not the side that was tapped.
		if (_barListener != null) {
			_barListener.toPrevious(this);
		}
	}
	
	/**
	 * Perform on button : to Next Reading Motion
	 */
	public void performGoToNextRM(){
		// Reached from the right button in LTR or the left button in RTL.
		if (_barListener != null) {
			_barListener.toNext(this);
		}
	} 
	
	/**
	 * Perform on button : to Quit
	 */
	public void performQuit(){
		// Reached from close and from either navigation button while it carries the disable tag.
		if (_barListener != null) {
			_barListener.quit(this);
		}
	}
	
	/**
	 * Perform on button : to Decrease Zoom
	 */
	public void performDecreaseZoom(){
		// Unlike the navigation callbacks, the zoom callbacks pass no reference to the bar.
		if (_barListener != null) {
			_barListener.decreaseZoom();
		}
	}
	
	/**
	 * Perform on button : to Increase Zoom
	 */
	public void performIncreaseZoom(){
		// Only reached by a tap while the zoom-in button is enabled, or by a direct call, which
		// ignores the enabled state.
		if (_barListener != null) {
			_barListener.increaseZoom();
		}
	}
}
