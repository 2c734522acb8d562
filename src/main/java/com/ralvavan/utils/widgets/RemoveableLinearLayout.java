/*
 * A LinearLayout that fades in when attached and fades out before removing itself from its parent,
 * delegating its state and animation to a RemoveableAnim it owns.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.utils.DisplayStateType;

public class RemoveableLinearLayout extends LinearLayout {

	private RemoveableAnim<LinearLayout> _anim;

	public RemoveableLinearLayout(Context context) {
		super(context);
		_anim = new RemoveableAnim<LinearLayout>(this);
	}

	public DisplayStateType getDisplayStateType() {
		return _anim.getDisplayStateType();
	}

	public void setOnAnimationEnd(OnAnimationEndListener listener) {
		_anim.setOnAnimationEnd(listener);
	}

	/**
	 * Forwarded after super, which starts the fade-in and sets ADDING.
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

	/**
	 * Acts only from ADDED or REMOVED; calls in the middle of a fade are ignored.
	 */
	public void toggleVisibility(ViewGroup parentPanel) {
		_anim.toggleVisibility(parentPanel);
	}

	public void hide() {
		_anim.hide();
	}
	
	public void forceHide() {
		_anim.forceHide();
	}

	public void display(ViewGroup parentPanel) {
		_anim.display(parentPanel);
	}
	public void displayWithAnimation() {
		_anim.displayWithAnimation();
	}
	public boolean isBeingAnimated() {
		return _anim.isAnimationRunning();
	}
	/**
	 * Hack to have access to parent onAttachedToWindow.
	 */
	public void superclassOnAttachedToWindow() {
		// Runs only LinearLayout's attach handling, skipping the fade-in and the ADDING state.
		super.onAttachedToWindow();
	}
}
