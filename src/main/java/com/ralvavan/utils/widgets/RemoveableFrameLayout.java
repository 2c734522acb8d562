/*
 * A FrameLayout that fades in when attached and fades out before removing itself from its parent,
 * delegating all state and animation to a RemoveableAnim it owns.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.utils.DisplayStateType;

public class RemoveableFrameLayout extends FrameLayout {

	private RemoveableAnim<FrameLayout> _anim;

	public RemoveableFrameLayout(Context context) {
		super(context);
		_anim = new RemoveableAnim<FrameLayout>(this);
	}

	public DisplayStateType getDisplayStateType() {
		return _anim.getDisplayStateType();
	}

	public void setDisplayStateType(DisplayStateType displayState) {
		_anim.setDisplayStateType(displayState);
	}

	public void setOnAnimationEnd(OnAnimationEndListener listener) {
		_anim.setOnAnimationEnd(listener);
	}

	/**
	 * super runs first, so the view is attached before the fade-in starts.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		_anim.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		_anim.onDetachedFromWindow();
	}

	public void removeFromParentView() {
		_anim.removeFromParentView();
	}


	public void toggleVisibility(ViewGroup parentPanel) {
		_anim.toggleVisibility(parentPanel);
	}

	public void hide() {
		_anim.hide();
	}
	
	public void forceHide() {
		_anim.forceHide();
	}

	public void displayWithAnimation() {
		_anim.displayWithAnimation();
	}
	public void display(ViewGroup parentPanel) {
		_anim.display(parentPanel);
	}
	/**
	 * True while either fade is between its start and its end.
	 */
	public boolean isBeingAnimated() {
		return _anim.isAnimationRunning();
	}
	/**
	 * Hack to have access to parent onAttachedToWindow.
	 */
	public void superclassOnAttachedToWindow() {
		// Runs only FrameLayout's attach handling, skipping the fade-in and the ADDING state that
		// onAttachedToWindow adds.
		super.onAttachedToWindow();
	}


}
