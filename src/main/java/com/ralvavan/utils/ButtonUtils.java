package com.ralvavan.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralvavan.framework.utils.view.AQViewUtils;

/**
 * Utils for button or any others views with colored background
 * 
 *
 */
public class ButtonUtils {

	// -------------
	// Button Filter
	// -------------

	/**
	 * Allow to set a filter on view at touch event.
	 * 
	 * @return a OnTouchListener of the view when user click on it
	 */
	public static View.OnTouchListener getFilterTouchListener() {

		// Pressed state darkens the view: the color's alpha is 0x77 (119 of 255, about 47%), and
		// SRC_ATOP keeps the darkening inside the opaque pixels of the background.
		ColorFilter pressFilter = new PorterDuffColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
		return getFilterTouchListener(pressFilter);
	}

	/**
	 * Allow to set a filter on view at touch event.
	 * 
	 * @param pressFilter
	 * 
	 * @return a OnTouchListener of the view when user click on it
	 */
	public static View.OnTouchListener getFilterTouchListener(ColorFilter pressFilter) {

		// A null default filter means the filter is cleared on release, so the view goes back to
		// its unfiltered look.
		return getFilterTouchListener(null, pressFilter);
	}

	/**
	 * Allow to set a filter on view at touch event.
	 * 
	 * @param defaultFilter
	 * @param pressFilter
	 * 
	 * @return a OnTouchListener of the view when user click on it
	 */
	public static View.OnTouchListener getFilterTouchListener(final ColorFilter defaultFilter, final ColorFilter pressFilter) {
		return new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Views with a background get the filter on that background; an ImageView without
				// a background gets it on its image instead. A view that has neither is left
				// untouched.
				if (v.getBackground() != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// The filter is set on the background drawable object itself, so any other
						// view that shares this drawable instance is darkened too.
						v.getBackground().setColorFilter(pressFilter);

						// Setting a background can replace the view's padding with the drawable's
						// own padding. The current padding is saved here and put back after the
						// background is reassigned.
						int paddingBottom = v.getPaddingBottom();
						int paddingTop = v.getPaddingTop();
						int paddingLeft = v.getPaddingLeft();
						int paddingRight = v.getPaddingRight();

						// The same drawable is set again so that the view picks up the changed
						// filter.
						AQViewUtils.setBackgroundDrawable(v, v.getBackground());
						v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL
							|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						// ACTION_OUTSIDE is handled along with UP and CANCEL, so the pressed look
						// is also cleared when the gesture ends elsewhere.
						v.getBackground().setColorFilter(defaultFilter);

						int paddingBottom = v.getPaddingBottom();
						int paddingTop = v.getPaddingTop();
						int paddingLeft = v.getPaddingLeft();
						int paddingRight = v.getPaddingRight();

						AQViewUtils.setBackgroundDrawable(v, v.getBackground());
						v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
					}
				} else if (v instanceof ImageView) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((ImageView) v).setColorFilter(pressFilter);
					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL
							|| event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						((ImageView) v).setColorFilter(defaultFilter);
					}
				}
				v.requestLayout();
				v.invalidate();
				// Returning false leaves the event unconsumed, so the view's own click and
				// long-click handling still runs.
				return false;
			}
		};
	}
	
	/**
	 * If a button has a drawableLeft, this method center the text
	 * @param button
	 */
	public static void centerTextWithDrawables(Button button){
		Drawable[] drawables = button.getCompoundDrawables();
		if(drawables != null && drawables.length > 0 && drawables[0] != null){
			// The intrinsic width is read from the left drawable, whatever its drawable type.
			// Adding its width to the right padding balances the left
			// drawable, so the text sits in the middle of the button.
			int drawableWidth = drawables[0].getIntrinsicWidth();		
			button.setPadding(button.getPaddingLeft(), button.getPaddingTop(), button.getPaddingRight() + drawableWidth, button.getPaddingBottom());			
		}
	}
	
	// ---------------------------
	// ProgressBar background view
	// ---------------------------
	
	/**
	 * draw a background with progress view using LayerDrawable
	 * the view background must be a color
	 * @param context 			the context
	 * @param view				the view on which the progress is drawn
	 * @param backgroundColor	the color of the background drawable
	 * @param progressId		the progress drawable id
	 * @param progress			the percentage of the progression
	 */
	public static void drawProgressBarBackground(Context context, View view, String backgroundColor, int progressId, int progress){		
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
		drawProgressBarBackground(context, view, new ColorDrawable(Color.parseColor(backgroundColor)), context.getResources().getDrawable(progressId), progress);
	}
	
	/**
	 * draw a background with progress view using LayerDrawable
	 * the view background must be a color
	 * @param context 				the context
	 * @param view					the view on which the progress is drawn
	 * @param backgroundDrawableId	the background drawable id
	 * @param progressDrawableId	the progress drawable id
	 * @param progress				the percentage of the progression
	 */
	public static void drawProgressBarBackground(Context context, View view, int backgroundDrawableId, int progressDrawableId, int progress){		
		drawProgressBarBackground(context, view, context.getResources().getDrawable(backgroundDrawableId), context.getResources().getDrawable(progressDrawableId), progress);
	}
	
	/**
	 * draw a background with progress view using LayerDrawable
	 * the view background must be a color
	 * @param context 				the context
	 * @param view					the view on which the progress is drawn
	 * @param backgroundDrawable	the background drawable
	 * @param progressDrawable		the progress drawable
	 * @param progress				the percentage of the progression
	 */
	@SuppressLint("NewApi")
	public static void drawProgressBarBackground(Context context, View view, Drawable backgroundDrawable, Drawable progressDrawable, int progress){		

		// The progress is clamped to 0..100 before it is turned into a clip level.
		if(progress < 0)
			progress = 0;
		else if(progress > 100)
			progress = 100;

		Drawable[] backgrounds = new Drawable[2];
				
		// set the progress drawable in a clip drawable and set level to display the progression
		ClipDrawable clipPercentageDrawable = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		// ClipDrawable levels run from 0 to 10000, so the percentage is multiplied by 100. For
		// example, 37% gives level 3700, which shows the left 37% of the progress drawable.
		clipPercentageDrawable.setLevel(progress * 100); 

		// The layer order matters: layer 0 is drawn first, so the clipped progress is painted on
		// top of the background.
		backgrounds[0] = backgroundDrawable;
		backgrounds[1] = clipPercentageDrawable;

		LayerDrawable backgroundDrawableProgressBar = new LayerDrawable(backgrounds);
		// View.setBackground only exists from API 16. Older releases use the deprecated
		// setBackgroundDrawable, which is why the NewApi lint warning is suppressed.
		if (Build.VERSION.SDK_INT < 16)
			view.setBackgroundDrawable(backgroundDrawableProgressBar);
		else
			view.setBackground(backgroundDrawableProgressBar);
	}
	
	/**
	 * draw a background with progress view using LayerDrawable
	 * the view background must be a 9patch
	 * @param context 				the context
	 * @param view					the view on which the progress is drawn
	 * @param backgroundDrawableId	the 9patch background drawable id
	 * @param progress				the percentage of the progression
	 */
	@SuppressLint("NewApi")
	public static void drawProgressBar9patchBackground(Context context, View view, int backgroundDrawableId, int progress){		
		
		// The progress is clamped to 0..100, just as in drawProgressBarBackground.
		if(progress < 0)
			progress = 0;
		else if(progress > 100)
			progress = 100;
		
		Drawable[] backgrounds = new Drawable[1];
		// Here the background itself is the part that gets clipped, so nothing is drawn beyond the
		// progress width.
		Drawable backgroundDrawable = context.getResources().getDrawable(backgroundDrawableId);
		
		// set the progress drawable in a clip drawable and set level to display the progression
		ClipDrawable clipPercentageDrawable = new ClipDrawable(backgroundDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		// The level is progress * 100, so 0..100 maps onto ClipDrawable's 0..10000 range.
		clipPercentageDrawable.setLevel(progress * 100); 

		backgrounds[0] = clipPercentageDrawable;

		LayerDrawable backgroundDrawableProgressBar = new LayerDrawable(backgrounds);
		if (Build.VERSION.SDK_INT < 16)
			view.setBackgroundDrawable(backgroundDrawableProgressBar);
		else
			view.setBackground(backgroundDrawableProgressBar);
	}


}
