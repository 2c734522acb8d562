/*
 * Shows a bottom navigation bar of five image buttons (previous, first, resume, close and next)
 * and passes their taps to an INavigationBarListener. The constructor measures the display and
 * builds one of two layouts. The compact one has plain arrow icons over a background spanning the
 * whole bar and is used when either side is 550 pixels or less; the wide one shows the arrow
 * drawables as backgrounds. Both put previous at the left, the other three in a centred middle
 * group, and next at the right. onClick drops taps while the inherited isBeingAnimated returns
 * true, and a bar with no listener does nothing.
 */
package com.ralvavan.dp.reader.gui.guidednavbar;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

@Deprecated
public class RMDetectorBar extends RemoveableLinearLayout implements OnClickListener
{
	private ImageView _buttonGoToFirstRM;
	private ImageView _buttonGoToInitialRM;
	private ImageView _buttonGoToNextRM;
	private ImageView _buttonGoToPreviousRM;
	private ImageView _buttonClose;
	/**
	 * Stays null until setNavigationBarListener is called; every perform method checks it first,
	 * so taps before then are ignored.
	 */
	private INavigationBarListener _onRMDetectorBarListener;
	/**
	 * When true, onClick swaps the actions of the next and previous buttons, while the buttons
	 * themselves stay where they are.
	 */
	private boolean _RTL;

	public RMDetectorBar(final Context context)
	{
		// Defaults to left-to-right behaviour.
		this(context, false);
	}

	public RMDetectorBar(final Context context, final boolean RTL)
	{
		super(context);
		_RTL = RTL;
		// The layout is chosen from the display size at construction time; nothing here rebuilds
		// it later.
		if (!isAvailableWidth()){
			buildUIForSmartphone();
		} else {
			buildUIForTablet();
		}
	}

	/**
	 * Reads the default display's size in raw pixels through the owning Activity, so the Context
	 * given to the constructor must be an Activity or the cast throws ClassCastException. Both
	 * sides must exceed 550: a 1080 x 1920 display passes, while a 480 x 800 one fails on its
	 * width and gets the compact layout.
	 */
	public boolean isAvailableWidth() {
        final DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels > 550 && metrics.widthPixels > 550;
    }

	/**
	 * In the compact layout the bar itself carries the middle background, and the next and
	 * previous arrows are image content scaled to the bar's height rather than backgrounds.
	 */
	public void buildUIForSmartphone() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.BOTTOM);
		setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);

		LinearLayout.LayoutParams layoutParams;

		// next
		_buttonGoToNextRM = new ImageView(getContext());
		// MATCH_PARENT height makes each arrow as tall as the bar, and FIT_CENTER keeps the
		// image's aspect ratio within that height.
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		_buttonGoToNextRM.setLayoutParams(layoutParams);
		_buttonGoToNextRM.setScaleType(ScaleType.FIT_CENTER);
		_buttonGoToNextRM.setImageResource(R.drawable.afdpreader_navigation_bar_next_zones_without_bc);
		_buttonGoToNextRM.setOnClickListener(this);

		// previous
		_buttonGoToPreviousRM = new ImageView(getContext());
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		_buttonGoToPreviousRM.setLayoutParams(layoutParams);
		_buttonGoToPreviousRM.setScaleType(ScaleType.FIT_CENTER);
		_buttonGoToPreviousRM.setImageResource(R.drawable.afdpreader_navigation_bar_previous_zones_without_bc);
		_buttonGoToPreviousRM.setOnClickListener(this);

		// This one params object is shared by the first, close and resume buttons, so a change to
		// it would change all three.
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		final int paddingHeight = Pixels.convertDipsToPixels(2);
		final int paddingWidth = Pixels.convertDipsToPixels(2);

		// first
		_buttonGoToFirstRM = new ImageView(getContext());
		_buttonGoToFirstRM.setLayoutParams(layoutParams);
		_buttonGoToFirstRM.setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
		_buttonGoToFirstRM.setImageResource(R.drawable.afdpreader_ic_menu_gnav_begin);
		_buttonGoToFirstRM.setScaleType(ScaleType.FIT_CENTER);
		_buttonGoToFirstRM.setOnClickListener(this);

		// close
		_buttonClose = new ImageView(getContext());
		_buttonClose.setLayoutParams(layoutParams);
		_buttonClose.setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
		_buttonClose.setImageResource(R.drawable.afdpreader_ic_menu_gnav_close);
		_buttonClose.setScaleType(ScaleType.FIT_CENTER);
		_buttonClose.setOnClickListener(this);

		// go to Initial RM
		_buttonGoToInitialRM = new ImageView(getContext());
		_buttonGoToInitialRM.setLayoutParams(layoutParams);
		_buttonGoToInitialRM.setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
		_buttonGoToInitialRM.setImageResource(R.drawable.afdpreader_ic_menu_gnav_resume);
		_buttonGoToInitialRM.setScaleType(ScaleType.FIT_CENTER);
		_buttonGoToInitialRM.setOnClickListener(this);

		// The left slot holds previous, aligned to the bottom of the bar.
		final LinearLayout linearLayout1 = new LinearLayout(getContext());
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		linearLayout1.setLayoutParams(layoutParams);
		linearLayout1.setGravity(Gravity.BOTTOM);
		linearLayout1.addView(_buttonGoToPreviousRM);

		// The middle group holds first, resume and close in that order, pushed 8 dp below the top
		// and centred.
		final LinearLayout linearLayout2 = new LinearLayout(getContext());
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		layoutParams.topMargin = Pixels.convertDipsToPixels(8);
		linearLayout2.setLayoutParams(layoutParams);
		linearLayout2.setOrientation(HORIZONTAL);
		linearLayout2.setGravity(Gravity.CENTER);
		linearLayout2.addView(_buttonGoToFirstRM);
		linearLayout2.addView(_buttonGoToInitialRM);
		linearLayout2.addView(_buttonClose);

		final LinearLayout linearLayout4 = new LinearLayout(getContext());
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Weight 1 gives this wrapper all the width the two side slots leave over, so the middle
		// group ends up centred between them.
		layoutParams.weight = 1;
		linearLayout4.setLayoutParams(layoutParams);
		linearLayout4.setGravity(Gravity.CENTER | Gravity.BOTTOM);
		linearLayout4.addView(linearLayout2);

		final LinearLayout linearLayout5 = new LinearLayout(getContext());
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		linearLayout5.setLayoutParams(layoutParams);
		linearLayout5.setGravity(Gravity.BOTTOM);
		linearLayout5.addView(_buttonGoToNextRM);

		// Children are added left to right, so previous sits at the left and next at the right
		// whatever the RTL flag says.
		addView(linearLayout1);
		addView(linearLayout4);
		addView(linearLayout5);
	}
	/**
	 * The wide layout has the same arrangement, except the bar has no background of its own: the
	 * arrows show their drawables as view backgrounds, and only the middle group gets the bar
	 * background.
	 */
	public void buildUIForTablet() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.BOTTOM);

		LinearLayout.LayoutParams layoutParams;

		_buttonGoToNextRM = new ImageView(getContext());
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		_buttonGoToNextRM.setLayoutParams(layoutParams);
		// Set as a background rather than as image content, so no scale type applies to it.
		_buttonGoToNextRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_next_zones);
		_buttonGoToNextRM.setOnClickListener(this);

		_buttonGoToPreviousRM = new ImageView(getContext());
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		_buttonGoToPreviousRM.setLayoutParams(layoutParams);
		_buttonGoToPreviousRM.setBackgroundResource(R.drawable.afdpreader_navigation_bar_previous_zones);
		_buttonGoToPreviousRM.setOnClickListener(this);

		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		final int paddingHeight = Pixels.convertDipsToPixels(2);
		final int paddingWidth = Pixels.convertDipsToPixels(2);

		_buttonGoToFirstRM = new ImageView(getContext());
		_buttonGoToFirstRM.setLayoutParams(layoutParams);
		_buttonGoToFirstRM.setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
		_buttonGoToFirstRM.setImageResource(R.drawable.afdpreader_ic_menu_gnav_begin);
		_buttonGoToFirstRM.setScaleType(ScaleType.FIT_CENTER);
		_buttonGoToFirstRM.setOnClickListener(this);

		_buttonClose = new ImageView(getContext());
		_buttonClose.setLayoutParams(layoutParams);
		_buttonClose.setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
		_buttonClose.setImageResource(R.drawable.afdpreader_ic_menu_gnav_close);
		_buttonClose.setScaleType(ScaleType.FIT_CENTER);
		_buttonClose.setOnClickListener(this);

		_buttonGoToInitialRM = new ImageView(getContext());
		_buttonGoToInitialRM.setLayoutParams(layoutParams);
		_buttonGoToInitialRM.setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
		_buttonGoToInitialRM.setImageResource(R.drawable.afdpreader_ic_menu_gnav_resume);
		_buttonGoToInitialRM.setScaleType(ScaleType.FIT_CENTER);
		_buttonGoToInitialRM.setOnClickListener(this);

		final LinearLayout linearLayout1 = new LinearLayout(getContext());
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		linearLayout1.setLayoutParams(layoutParams);
		linearLayout1.setGravity(Gravity.BOTTOM);
		linearLayout1.addView(_buttonGoToPreviousRM);

		final LinearLayout linearLayout2 = new LinearLayout(getContext());
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		layoutParams.topMargin = Pixels.convertDipsToPixels(8);
		linearLayout2.setLayoutParams(layoutParams);
		linearLayout2.setOrientation(HORIZONTAL);
		linearLayout2.setGravity(Gravity.CENTER);
		// In this layout only the middle group carries the bar background.
		linearLayout2.setBackgroundResource(R.drawable.afdpreader_navigation_bar_middle_background);
		linearLayout2.addView(_buttonGoToFirstRM);
		linearLayout2.addView(_buttonGoToInitialRM);
		linearLayout2.addView(_buttonClose);

		final LinearLayout linearLayout4 = new LinearLayout(getContext());
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		layoutParams.weight = 1;
		linearLayout4.setLayoutParams(layoutParams);
		linearLayout4.setGravity(Gravity.CENTER | Gravity.BOTTOM);
		linearLayout4.addView(linearLayout2);

		final LinearLayout linearLayout5 = new LinearLayout(getContext());
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		linearLayout5.setLayoutParams(layoutParams);
		linearLayout5.setGravity(Gravity.BOTTOM);
		linearLayout5.addView(_buttonGoToNextRM);

		addView(linearLayout1);
		addView(linearLayout4);
		addView(linearLayout5);
	}

	/**
	 * Matches the tapped view by identity against the five stored buttons and ignores any other
	 * view. Taps that arrive during an animation are dropped, not queued.
	 */
	@Override
	public void onClick(View view)
	{
		if (!isBeingAnimated())
		{

			if (view == _buttonGoToFirstRM)
			{
				performGoToFirstRM();
			}
			else if (view == _buttonGoToNextRM)
			{
				// In right-to-left mode the right-hand arrow steps backwards and the left-hand one
				// steps forwards.
				if (_RTL) {
					performGoToPreviousRM();
				} else {
					performGoToNextRM();
				}
			}
			else if (view == _buttonGoToPreviousRM)
			{
				if (_RTL) {
					performGoToNextRM();
				} else {
					performGoToPreviousRM();
				}
			} else if (view == _buttonGoToInitialRM) {
				// Resume, first and close act the same in both directions.
				performGoToInitialRM();
			}
			else if (view == _buttonClose)
			{
				performQuit();
			}
		}
	}

	/**
	 * Set a listener to listen to the events
	 * @param listener
	 */
	public void setNavigationBarListener(final INavigationBarListener listener)
	{
		// Replaces any earlier listener; passing null makes every button do nothing.
		_onRMDetectorBarListener = listener;
	}

	/**
	 * Performs go to 1st RM
	 */
	public void performGoToFirstRM()
	{
		// The perform methods can also be called directly, which bypasses the animation check in
		// onClick.
		if (_onRMDetectorBarListener != null)
		{
			_onRMDetectorBarListener.toFirst(this);
		}
	}

	/**
	 * Perform a return to the previous RM
	 */
	public void performGoToPreviousRM()
	{
		if (_onRMDetectorBarListener != null)
		{
			// Reached from the previous button, or from the next button when the bar is right to
			// left.
			_onRMDetectorBarListener.toPrevious(this);
		}
	}

	/**
	 * Perform the Next RM action
	 */
	public void performGoToNextRM()
	{
		if (_onRMDetectorBarListener != null)
		{
			// Reached from the next button, or from the previous button when the bar is right to
			// left.
			_onRMDetectorBarListener.toNext(this);
		}
	}

	/**
	 * Perform quit action
	 */
	public void performQuit()
	{
		if (_onRMDetectorBarListener != null)
		{
			_onRMDetectorBarListener.quit(this);
		}
	}

	/**
	 * perform go to Initial RM
	 */
	public void performGoToInitialRM() {
		if (_onRMDetectorBarListener != null)
		{
			// Unlike the other callbacks, this one passes no reference to the bar.
			_onRMDetectorBarListener.goToInitialRM();
		}
	}
}
