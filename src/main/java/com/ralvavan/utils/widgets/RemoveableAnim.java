/*
 * Drives a view through fade-in and fade-out alpha animations and records its place in that cycle
 * as a DisplayStateType: REMOVED, ADDING, ADDED or REMOVING. Attaching the view starts the fade-in
 * and sets ADDING; the end of the fade-in sets ADDED. removeFromParentView starts the fade-out and
 * sets REMOVING; the end of the fade-out detaches the view, sets REMOVED and notifies the
 * listener. The host view must forward its attach and detach callbacks here.
 */
package com.ralvavan.utils.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.ralvavan.utils.DisplayStateType;

/**
 * Helper class to animate the appearance and removal of a view.
 */
public class RemoveableAnim<T extends View> implements Animation.AnimationListener {
	T _layout;
	private Animation _animOut;
	private Animation _animIn;
	/**
	 * Starts as REMOVED, the only state in which display and displayWithAnimation act.
	 */
	private DisplayStateType _displayState = DisplayStateType.REMOVED;
	private OnAnimationEndListener _onAnimationEndListener;

	public RemoveableAnim(T layout) {
		_layout = layout;
		buildAnimations();
	}

	public DisplayStateType getDisplayStateType() {
		return _displayState;
	}

	public void setDisplayStateType(DisplayStateType displayState) {
		_displayState = displayState;
	}

	/**
	 * Each fade lasts 375 ms and keeps its final alpha afterwards, so a faded-out view stays
	 * invisible until it is removed.
	 */
	protected void buildAnimations() {

		_animOut = new AlphaAnimation(1, 0);
		_animOut.setDuration(375);
		_animOut.setFillAfter(true);
		_animOut.setAnimationListener(this);

		_animIn = new AlphaAnimation(0, 1);
		_animIn.setDuration(375);
		_animIn.setFillAfter(true);
		_animIn.setAnimationListener(this);
	}

	public void setOnAnimationEnd(OnAnimationEndListener listener) {
		_onAnimationEndListener = listener;
	}

	/**
	 * Runs on every attach, including the one that display causes, and starts a fade-in whatever
	 * the current state.
	 */
	protected void onAttachedToWindow() {
		_displayState = DisplayStateType.ADDING;
		_layout.startAnimation(_animIn);
	}

	/**
	 * Detaching by any means, even in the middle of a fade, ends in REMOVED.
	 */
	protected void onDetachedFromWindow() {
		_displayState = DisplayStateType.REMOVED;
	}

	/**
	 * Acts only from ADDED; calls during a fade-in or fade-out are ignored.
	 */
	public void removeFromParentView() {
		if (_displayState == DisplayStateType.ADDED) {
			_displayState = DisplayStateType.REMOVING;
			_layout.startAnimation(_animOut);
		}
	}

	/**
	 * The ADDING and REMOVING states are ignored, so a toggle in the middle of an animation does
	 * nothing.
	 */
	public void toggleVisibility(ViewGroup parentPanel) {
		if (_displayState == DisplayStateType.ADDED) {
			removeFromParentView();
		} else if (_displayState == DisplayStateType.REMOVED) {
			display(parentPanel);
		}
	}

	public void hide() {
		removeFromParentView();
	}

	/**
	 * Forces the ADDED state on a view that has a parent, so the fade-out starts from any state,
	 * including mid-animation. A view without a parent is marked REMOVED at once.
	 */
	public void forceHide() {
		if (_layout.getParent() == null) {
			_displayState = DisplayStateType.REMOVED;
			return;
		}
		_displayState = DisplayStateType.ADDED;
		removeFromParentView();
	}

	/**
	 * Only adds the view to the parent; the fade-in and the ADDING state come from the attach
	 * callback.
	 */
	public void display(ViewGroup parentPanel) {
		if (_displayState == DisplayStateType.REMOVED && parentPanel != null && _layout.getParent() == null) {
			parentPanel.addView(_layout);
		}
	}

	/**
	 * Fades in a view without adding it to a parent.
	 */
	public void displayWithAnimation() {
		if (_displayState == DisplayStateType.REMOVED) {
			_displayState = DisplayStateType.ADDING;
			_layout.startAnimation(_animIn);
		}
	}

	public void onAnimationEnd(Animation animation) {
		if (animation.equals(_animOut)) {
			if (_layout.getParent() != null) {
				((View) _layout.getParent()).post(new Runnable() {
					public void run() {
						if (((ViewGroup) _layout.getParent()) != null) {
							((ViewGroup) _layout.getParent()).removeView(_layout);
						}
						_displayState = DisplayStateType.REMOVED;
						performFinishedDisappear();
					}
				});
			} else {
				_displayState = DisplayStateType.REMOVED;
				performFinishedDisappear();
			}

		} else if (animation.equals(_animIn)) {
			_displayState = DisplayStateType.ADDED;
			performFinishedAppear();
		}
	}

	public void performFinishedAppear() {
		if (_onAnimationEndListener != null) {
			_onAnimationEndListener.onFinishedAppear(_layout);
		}
	}

	public void performFinishedDisappear() {
		if (_onAnimationEndListener != null) {
			_onAnimationEndListener.onFinishedDisappear(_layout);
		}
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}

	public boolean isAnimationRunning() {
		return isInAnimationRunning() || isOutAnimationRunning();
	}

	/**
	 * True only between the start and the end of the fade-in; false if it has never started.
	 */
	public boolean isInAnimationRunning() {
		return _animIn.hasStarted() && !_animIn.hasEnded();
	}

	public boolean isOutAnimationRunning() {
		return _animOut.hasStarted() && !_animOut.hasEnded();
	}
}
