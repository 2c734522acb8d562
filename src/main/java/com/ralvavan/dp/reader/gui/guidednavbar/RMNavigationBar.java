/*
 * Builds a horizontal navigation bar of image buttons and forwards their clicks to an
 * INavigationBarListener. The constructor measures the display once and picks one of two layouts.
 * In the smartphone layout the whole bar carries the background and the arrows use foreground
 * images. In the tablet layout only the middle group carries it and the arrows use background
 * drawables. The enable methods set each button's tag, image or enabled state, and onClick reads
 * those tags, so the build methods call them only after the buttons exist. Nothing happens on
 * click until a listener is set.
 */
package com.ralvavan.dp.reader.gui.guidednavbar;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

@Deprecated
public class RMNavigationBar extends RemoveableLinearLayout implements View.OnClickListener
{
	/**
	 * Marker stored as the tag of an arrow button while it can still move; onClick compares the
	 * tag against this value to decide between moving and quitting.
	 */
	private static String TAG_BUTTON_ENABLE = "ButtonEnable";

	/**
	 * Marker stored as the tag of an arrow button at the end of the sequence; with it the arrow
	 * quits instead of moving.
	 */
	private static String TAG_BUTTON_DISABLE = "ButtonDisable";

	private ImageView _buttonDecreaseZoom;

	private ImageView _buttonGoToReflow;

	private ImageView _buttonIncreaseZoom;

	private ImageView _buttonGoToNextRM;

	private ImageView _buttonGoToPreviousRM;

	private ImageView _buttonGoToFirstRM;

	private ImageView _buttonClose;

	/**
	 * Receiver of every action; it stays null until setNavigationBarListener is called, and each
	 * perform method does nothing while it is null.
	 */
	private INavigationBarListener _onRMDetectorBarListener;

	/**
	 * When true the arrows swap meaning: the next arrow calls toPrevious and the previous arrow
	 * calls toNext.
	 */
	private boolean _RTL;
	
	private static final String LOG_TAG = "RMNavigationBar";

	public RMNavigationBar(final Context context, boolean RTL) {
        super(context);

        _RTL = RTL;

        // Chooses the layout once, from the display size at construction; the enable methods later
        // repeat the same test to pick matching drawables.
        if (!isAvailableWidth()) {
            buildUIForSmartphone();
        }
        else {
            buildUIForTablet();
        }
    }

	public RMNavigationBar(final Context context)
	{
		this(context, false);
	}

	/**
	 * Reads the default display metrics through the window manager, so the context must be an
	 * Activity or the cast throws ClassCastException. Both sides must exceed 550 pixels: a 480x800
	 * display returns false and gets the smartphone layout, while 1200x1920 returns true and gets
	 * the tablet layout. The test uses raw pixels, not dips.
	 */
	public boolean isAvailableWidth()
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		return (displayMetrics.heightPixels > 550 && displayMetrics.widthPixels > 550);
	}

	public void buildUIForSmartphone()
	{
		// Smartphone variant: the background sits on the bar itself, so it spans the full width
		// behind all three groups.
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);

		_buttonGoToNextRM = new ImageView(getContext());
		_buttonGoToNextRM.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		_buttonGoToNextRM.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_buttonGoToNextRM.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		_buttonGoToNextRM.setOnClickListener(this);
		// Must come after the view is created; it sets the enabled tag and, since isAvailableWidth
		// is false on this path, the foreground arrow image.
		enableGoToNextRMButton(true);

		_buttonGoToPreviousRM = new ImageView(getContext());
		_buttonGoToPreviousRM.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		_buttonGoToPreviousRM.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_buttonGoToPreviousRM.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		_buttonGoToPreviousRM.setOnClickListener(this);
		enableGoToPreviousRMButton(true);

		LayoutParams buttonLayutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Two dips of padding on every side of the middle buttons, converted to pixels for the
		// current density.
		int buttonPaddingV = Pixels.convertDipsToPixels(2);
		int buttonPaddingH = Pixels.convertDipsToPixels(2);

		_buttonGoToFirstRM = new ImageView(getContext());
		_buttonGoToFirstRM.setLayoutParams(buttonLayutParams);
		_buttonGoToFirstRM.setPadding(buttonPaddingH, buttonPaddingV, buttonPaddingH, buttonPaddingV);
		_buttonGoToFirstRM.setImageResource(R.drawable.afdpreader_ic_menu_gnav_begin);
		_buttonGoToFirstRM.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_buttonGoToFirstRM.setOnClickListener(this);

		_buttonClose = new ImageView(getContext());
		_buttonClose.setLayoutParams(buttonLayutParams);
		_buttonClose.setPadding(buttonPaddingH, buttonPaddingV, buttonPaddingH, buttonPaddingV);
		_buttonClose.setImageResource(R.drawable.afdpreader_ic_menu_gnav_close);
		_buttonClose.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_buttonClose.setOnClickListener(this);

		_buttonIncreaseZoom = new ImageView(getContext());
		_buttonIncreaseZoom.setLayoutParams(buttonLayutParams);
		_buttonIncreaseZoom.setPadding(buttonPaddingH, buttonPaddingV, buttonPaddingH, buttonPaddingV);
		_buttonIncreaseZoom.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_in);
		_buttonIncreaseZoom.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_buttonIncreaseZoom.setOnClickListener(this);

		_buttonDecreaseZoom = new ImageView(getContext());
		_buttonDecreaseZoom.setLayoutParams(buttonLayutParams);
		_buttonDecreaseZoom.setPadding(buttonPaddingH, buttonPaddingV, buttonPaddingH, buttonPaddingV);
		_buttonDecreaseZoom.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_out);
		_buttonDecreaseZoom.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_buttonDecreaseZoom.setOnClickListener(this);

		_buttonGoToReflow = new ImageView(getContext());
		_buttonGoToReflow.setLayoutParams(buttonLayutParams);
		_buttonGoToReflow.setPadding(buttonPaddingH, buttonPaddingV, buttonPaddingH, buttonPaddingV);
		_buttonGoToReflow.setImageResource(R.drawable.afdpreader_reflow_button);
		_buttonGoToReflow.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_buttonGoToReflow.setOnClickListener(this);
		// Hides the reflow button at once; as GONE it takes no space in the middle group.
		enableGoToReflowButton(false);

		// Construction layout
		LinearLayout leftLayout = new LinearLayout(getContext());
		// The left slot holds only the previous arrow, pinned to the bottom of the bar's height.
		leftLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		leftLayout.setGravity(Gravity.BOTTOM);
		leftLayout.addView(_buttonGoToPreviousRM);
		
		LinearLayout centerLayout = new LinearLayout(getContext());
		LayoutParams centerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Eight dips of top margin push the middle group down, away from the top edge.
		centerLayoutParams.topMargin = Pixels.convertDipsToPixels(8);
		centerLayout.setLayoutParams(centerLayoutParams);
		centerLayout.setOrientation(LinearLayout.HORIZONTAL);
		centerLayout.setGravity(Gravity.CENTER);		
		centerLayout.addView(_buttonGoToFirstRM);
		centerLayout.addView(_buttonGoToReflow);
		centerLayout.addView(_buttonDecreaseZoom);
		centerLayout.addView(_buttonIncreaseZoom);
		centerLayout.addView(_buttonClose);
		
		LinearLayout centerLayoutRule = new LinearLayout(getContext());
		LayoutParams centerLayoutRuleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Weight 1 lets this wrapper take all width left after the two arrow slots, so the middle
		// group stays centred between the arrows whatever their image widths.
		centerLayoutRuleParams.weight = 1f;
		centerLayoutRule.setLayoutParams(centerLayoutRuleParams);
		centerLayoutRule.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);		
		centerLayoutRule.addView(centerLayout);

		LinearLayout rightLayout = new LinearLayout(getContext());
		rightLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		rightLayout.setGravity(Gravity.BOTTOM);
		rightLayout.addView(_buttonGoToNextRM);

		// Child order fixes the on-screen order, left to right: previous arrow, middle group, next
		// arrow.
		addView(leftLayout);
		addView(centerLayoutRule);
		addView(rightLayout);
	}

	/**
	 * Tablet variant with the same structure and child order. Here the bar itself gets no
	 * background and the arrows get no scale type, because the enable methods set their images as
	 * backgrounds.
	 */
	public void buildUIForTablet()
	{
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);

		_buttonGoToNextRM = new ImageView(getContext());
		_buttonGoToNextRM.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		_buttonGoToNextRM.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		_buttonGoToNextRM.setOnClickListener(this);
		enableGoToNextRMButton(true);

		_buttonGoToPreviousRM = new ImageView(getContext());
		_buttonGoToPreviousRM.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		_buttonGoToPreviousRM.setOnTouchListener(ButtonUtils.getFilterTouchListener());
		_buttonGoToPreviousRM.setOnClickListener(this);
		enableGoToPreviousRMButton(true);

		LayoutParams buttonLayutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		int buttonPaddingV = Pixels.convertDipsToPixels(2);
		int buttonPaddingH = Pixels.convertDipsToPixels(2);

		_buttonGoToFirstRM = new ImageView(getContext());
		_buttonGoToFirstRM.setLayoutParams(buttonLayutParams);
		_buttonGoToFirstRM.setPadding(buttonPaddingH, buttonPaddingV, buttonPaddingH, buttonPaddingV);
		_buttonGoToFirstRM.setImageResource(R.drawable.afdpreader_ic_menu_gnav_begin);
		_buttonGoToFirstRM.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_buttonGoToFirstRM.setOnClickListener(this);

		_buttonClose = new ImageView(getContext());
		_buttonClose.setLayoutParams(buttonLayutParams);
		_buttonClose.setPadding(buttonPaddingH, buttonPaddingV, buttonPaddingH, buttonPaddingV);
		_buttonClose.setImageResource(R.drawable.afdpreader_ic_menu_gnav_close);
		_buttonClose.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_buttonClose.setOnClickListener(this);

		_buttonIncreaseZoom = new ImageView(getContext());
		_buttonIncreaseZoom.setLayoutParams(buttonLayutParams);
		_buttonIncreaseZoom.setPadding(buttonPaddingH, buttonPaddingV, buttonPaddingH, buttonPaddingV);
		_buttonIncreaseZoom.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_in);
		_buttonIncreaseZoom.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_buttonIncreaseZoom.setOnClickListener(this);

		_buttonDecreaseZoom = new ImageView(getContext());
		_buttonDecreaseZoom.setLayoutParams(buttonLayutParams);
		_buttonDecreaseZoom.setPadding(buttonPaddingH, buttonPaddingV, buttonPaddingH, buttonPaddingV);
		_buttonDecreaseZoom.setImageResource(R.drawable.afdpreader_ic_menu_gnav_zoom_out);
		_buttonDecreaseZoom.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_buttonDecreaseZoom.setOnClickListener(this);

		_buttonGoToReflow = new ImageView(getContext());
		_buttonGoToReflow.setLayoutParams(buttonLayutParams);
		_buttonGoToReflow.setPadding(buttonPaddingH, buttonPaddingV, buttonPaddingH, buttonPaddingV);
		_buttonGoToReflow.setImageResource(R.drawable.afdpreader_reflow_button);
		_buttonGoToReflow.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_buttonGoToReflow.setOnClickListener(this);
		enableGoToReflowButton(false);

		// Construction layout
		LinearLayout leftLayout = new LinearLayout(getContext());
		leftLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		leftLayout.setGravity(Gravity.BOTTOM);
		leftLayout.addView(_buttonGoToPreviousRM);
		
		LinearLayout centerLayout = new LinearLayout(getContext());
		LayoutParams centerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		centerLayoutParams.topMargin = Pixels.convertDipsToPixels(8);
		centerLayout.setLayoutParams(centerLayoutParams);
		centerLayout.setOrientation(LinearLayout.HORIZONTAL);
		centerLayout.setGravity(Gravity.CENTER);
		// Only the middle group carries the background here, so the arrows on either side stand
		// outside it.
		centerLayout.setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);
		centerLayout.addView(_buttonGoToFirstRM);
		centerLayout.addView(_buttonGoToReflow);
		centerLayout.addView(_buttonDecreaseZoom);
		centerLayout.addView(_buttonIncreaseZoom);
		centerLayout.addView(_buttonClose);
		
		LinearLayout centerLayoutRule = new LinearLayout(getContext());
		LayoutParams centerLayoutRuleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		centerLayoutRuleParams.weight = 1f;
		centerLayoutRule.setLayoutParams(centerLayoutRuleParams);
		centerLayoutRule.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		centerLayoutRule.addView(centerLayout);		

		LinearLayout rightLayout = new LinearLayout(getContext());
		rightLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		rightLayout.setGravity(Gravity.BOTTOM);
		rightLayout.addView(_buttonGoToNextRM);

		addView(leftLayout);
		addView(centerLayoutRule);
		addView(rightLayout);
	}

	/**
	 * Dispatches by comparing the clicked view with each stored button.
	 */
	@Override
	public void onClick(View v)
	{
		// Clicks are dropped while isBeingAnimated reports true, so no listener call happens
		// mid-animation.
		if (isBeingAnimated()) {
            return;
        }

        if (v == _buttonGoToFirstRM) {
            performGoToFirstRM();
        }
        else if (v == _buttonGoToNextRM) {
            // The tag comes from enableGoToNextRMButton. With TAG_BUTTON_ENABLE the arrow moves,
            // in the direction set by _RTL. Any other tag, such as TAG_BUTTON_DISABLE at the end
            // of the sequence, turns the tap into a quit.
            if (v.getTag() == TAG_BUTTON_ENABLE) {
                if (_RTL) {
                    performGoToPreviousRM();
                }
                else {
                    performGoToNextRM();
                }
            }
            else {
                performQuit();
            }
        }
        else if (v == _buttonGoToPreviousRM) {
            // Mirror of the next arrow: in RTL mode this arrow moves forward, and once disabled it
            // also quits.
            if (v.getTag() == TAG_BUTTON_ENABLE) {
                if (_RTL) {
                    performGoToNextRM();
                }
                else {
                    performGoToPreviousRM();
                }
            }
            else {
                performQuit();
            }
        }
        else if (v == _buttonDecreaseZoom) {
            performDecreaseZoom();
        }
        else if (v == _buttonIncreaseZoom) {
            performIncreaseZoom();
        }
        else if (v == _buttonClose) {
            performQuit();
        }
        else if (v == _buttonGoToReflow) {
            perfomGoToReflow();
        }
    }

	/**
	 * Changes only the tag and picture, never setEnabled, so a disabled arrow still receives
	 * clicks and onClick turns them into a quit. The drawable goes in the foreground on small
	 * displays and in the background on large ones, and the display test runs again on each call.
	 */
	public void enableGoToNextRMButton(boolean enabled)
	{
		if (enabled) {
            _buttonGoToNextRM.setTag(TAG_BUTTON_ENABLE);
            if (!isAvailableWidth()) {
                _buttonGoToNextRM.setImageResource(R.drawable.afdpreader_navigation_bar_next_zones_without_bc);
            }
            else {
                _buttonGoToNextRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_next_zones);
            }
        }
        else {
            _buttonGoToNextRM.setTag(TAG_BUTTON_DISABLE);
            if (!isAvailableWidth()) {
                _buttonGoToNextRM.setImageResource(R.drawable.afdpreader_navbar_end_next_zones_button_without_bc);
            }
            else {
                _buttonGoToNextRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_next_end_button_normal);
            }
        }
	}

	/**
	 * Same rule as enableGoToNextRMButton, for the previous arrow: tag and drawable only, with
	 * foreground images on small displays and background images on large ones.
	 */
	public void enableGoToPreviousRMButton(boolean enabled)
	{
		if (enabled) {
            _buttonGoToPreviousRM.setTag(TAG_BUTTON_ENABLE);
            if (!isAvailableWidth()) {
                _buttonGoToPreviousRM.setImageResource(R.drawable.afdpreader_navigation_bar_previous_zones_without_bc);
            }
            else {
                _buttonGoToPreviousRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_previous_zones);
            }
        }
        else {
            _buttonGoToPreviousRM.setTag(TAG_BUTTON_DISABLE);
            if (!isAvailableWidth()) {
                _buttonGoToPreviousRM.setImageResource(R.drawable.afdpreader_navbar_end_previous_zones_button_without_bc);
            }
            else {
                _buttonGoToPreviousRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_previous_end_button_normal);
            }
        }
	}

	/**
	 * Unlike the arrows, the zoom buttons are switched with setEnabled, so a disabled one no
	 * longer triggers onClick. Enabling hands null to AQViewUtils.setBackgroundDrawable, and
	 * disabling sets a background drawable in its place.
	 */
	public void enableIncreaseZoomRMButton(boolean enabled)
	{
		if (enabled) {
            _buttonIncreaseZoom.setEnabled(true);
            AQViewUtils.setBackgroundDrawable(_buttonIncreaseZoom, null);
        }
        else {
            _buttonIncreaseZoom.setEnabled(false);
            _buttonIncreaseZoom.setBackgroundResource(R.drawable.afdpreader_navigation_bar_enable_button);
        }
	}

	/**
	 * Same pattern as enableIncreaseZoomRMButton, for the zoom-out button.
	 */
	public void enableDecreaseZoomRMButton(boolean enabled)
	{
		if (enabled) {
            _buttonDecreaseZoom.setEnabled(true);
            AQViewUtils.setBackgroundDrawable(_buttonDecreaseZoom, null);
        }
        else {
            _buttonDecreaseZoom.setEnabled(false);
            _buttonDecreaseZoom.setBackgroundResource(R.drawable.afdpreader_navigation_bar_enable_button);
        }
	}

	/**
	 * The requested state reaches only the debug log, and only when Debug.LOGENABLED is set.
	 */
	public void enableGoToReflowButton(boolean enabled)
	{
		if (Debug.LOGENABLED) {
            Log.d("reflow btn", "enable: " + enabled);
        }

        // The reflow button is always hidden, whatever state is requested
        _buttonGoToReflow.setEnabled(false);
        _buttonGoToReflow.setVisibility(View.GONE);
        _buttonGoToReflow.setBackgroundResource(R.drawable.afdpreader_navigation_bar_enable_button);
	}

	/**
	 * Replaces any earlier listener; passing null silences every button, because each perform
	 * method checks for null.
	 */
	public void setNavigationBarListener(INavigationBarListener onRMDetectorBarListener)
	{
		this._onRMDetectorBarListener = onRMDetectorBarListener;
	}
    
	
	/**
	 * Passes this bar to the listener so it can tell which bar sent the request; the zoom and
	 * reflow calls below pass no bar.
	 */
	public void performGoToFirstRM()
	{
		if (this._onRMDetectorBarListener != null)
		{
			_onRMDetectorBarListener.toFirst(this);
		}
	}

	public void performGoToPreviousRM()
	{
		if (this._onRMDetectorBarListener != null)
		{
			_onRMDetectorBarListener.toPrevious(this);
		}
	}

	public void performGoToNextRM()
	{
		if (this._onRMDetectorBarListener != null)
		{
			_onRMDetectorBarListener.toNext(this);
		}
	}

	/**
	 * Called by the close button, and by either arrow once its tag is no longer TAG_BUTTON_ENABLE.
	 */
	public void performQuit()
	{
		if (this._onRMDetectorBarListener != null)
		{
			_onRMDetectorBarListener.quit(this);
		}
	}

	public void performDecreaseZoom()
	{
		if (this._onRMDetectorBarListener != null)
		{
			_onRMDetectorBarListener.decreaseZoom();
		}
	}

	public void performIncreaseZoom()
	{
		if (this._onRMDetectorBarListener != null)
		{
			_onRMDetectorBarListener.increaseZoom();
		}
	}
    
    /**
     * Private, unlike the other perform methods; only onClick reaches it, through the reflow
     * button.
     */
    private void perfomGoToReflow() {
        if (this._onRMDetectorBarListener != null) {
            _onRMDetectorBarListener.goToReflow();
        }
        
    }
}
