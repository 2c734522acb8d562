/*
 * Adds a darkening backdrop and an edge shadow to the sliding panel. Setting content stores the
 * caller's view and rebuilds the hierarchy through setSlidingSide. That method wraps the view in a
 * LinearLayout together with a 16dp shadow strip on the edge that faces the uncovered area.
 * Changing the shown state fades the panel's own background between transparent and a dim color,
 * then lets the base class move the content. Until a view is stored, a side change only updates
 * the base class.
 */
package com.ralvavan.framework.utils.widgets.sliding;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.framework.R;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;

public class DecoratedSlidingView extends SlidingView {

	/**
	 * The caller's view as given to setContentView; once a side is set, the base class's content
	 * view is the generated LinearLayout holding it.
	 */
	private View _wrappedView;

	public DecoratedSlidingView(Context context) {
		this(context, null);
	}

	public DecoratedSlidingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DecoratedSlidingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setContentView(View contentView) {
		// Stored before setSlidingSide runs below, because that override returns early while this
		// field is null.
		_wrappedView = contentView;
		super.setContentView(contentView);
		// reset entire view
		setSlidingSide(_side);
	}

	@SuppressLint("NewApi")
	@Override
	public void setState(boolean visible, boolean animate, boolean force) {

		// The fade runs only when the state really changes. Otherwise, or before API 11, the
		// background is set at once, and hiding clears the background drawable entirely.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && _visible != visible) { // API 11
			ObjectAnimator color = ObjectAnimator.ofObject(this,
			                                               "backgroundColor",
			                                               new ArgbEvaluator(),
			                                               visible ? 0x00000000 : 0x90000000,
			                                               visible ? 0x90000000 : 0x00000000);
			color.setDuration(ANIM_TIME);
			color.start();
		} else {
			if (visible) {
				super.setBackgroundColor(0x90000000);
			} else {
				AQViewUtils.setBackgroundDrawable(this,null);
			}
		}
		super.setState(visible, animate, force);

	}

	@Override
	public void setSlidingSide(int slidingSide) {
		super.setSlidingSide(slidingSide);

		// The base call has already hidden the content without animation; with no stored view
		// there is nothing to wrap.
		if (_wrappedView == null) {
			return;
		}

		// reset entire view
		if (_contentView instanceof ViewGroup && ((ViewGroup) _contentView).indexOfChild(_wrappedView) != -1)
			((ViewGroup) _wrappedView.getParent()).removeView(_wrappedView);

		removeAllViews();

		// Left, start and top put the shadow after the content, while right, end and bottom put it
		// before, so the strip always borders the uncovered side; other gravity values add no
		// wrapper.
		switch (slidingSide) {
			case Gravity.START:
			case Gravity.LEFT:
				super.setContentView(new LinearLayout(getContext()) {
					{
						setOrientation(LinearLayout.HORIZONTAL);
						addView(_wrappedView);
						addView(new View(getContext()) {
							{
								// 16dp wide and full height, with weight 0 so the strip takes no
								// extra space; its drawable is drawn at alpha 64 of 255.
								setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(16),
								                                              ViewGroup.LayoutParams.MATCH_PARENT,
								                                              0));
								setBackgroundResource(R.drawable.af_shadow15_left);
								getBackground().setAlpha(64);
							}
						});
					}
				});
				break;
			case Gravity.END:
			case Gravity.RIGHT:
				super.setContentView(new LinearLayout(getContext()) {
					{
						setOrientation(LinearLayout.HORIZONTAL);
						addView(new View(getContext()) {
							{
								setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(16),
								                                              ViewGroup.LayoutParams.MATCH_PARENT,
								                                              0));
								setBackgroundResource(R.drawable.af_shadow15_right);
								getBackground().setAlpha(64);
							}
						});
						addView(_wrappedView);
					}
				});
				break;
			case Gravity.TOP:
				super.setContentView(new LinearLayout(getContext()) {
					{
						setOrientation(LinearLayout.VERTICAL);
						addView(_wrappedView);
						addView(new View(getContext()) {
							{
								setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								                                              Pixels.convertDipsToPixels(16),
								                                              0));
								setBackgroundResource(R.drawable.af_shadow15_up);
								getBackground().setAlpha(64);
							}
						});
					}
				});
				break;
			case Gravity.BOTTOM:
				super.setContentView(new LinearLayout(getContext()) {
					{
						setOrientation(LinearLayout.VERTICAL);

						addView(new View(getContext()) {
							{
								setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								                                              Pixels.convertDipsToPixels(16),
								                                              0));
								setBackgroundResource(R.drawable.af_shadow15_down);
								getBackground().setAlpha(64);
							}
						});
						addView(_wrappedView);
					}
				});
				break;
		}
	}
}
