/*
 * Implements OnCatchEventWellListener with empty bodies. Every void callback does nothing and
 * every boolean callback returns false, so a subclass can override only the events it handles.
 */
package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.glasspane.ComicsAnnotationData;
import com.ralvavan.dp.reader.model.Constants;

public class SimpleOnCatchEventWellListener implements OnCatchEventWellListener {

	public SimpleOnCatchEventWellListener() {
	}

	@Override
	public void onCatchEndGesture(LayoutContainer sender, ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {

	}

	@Override
	public void onCatchBeginGesture(LayoutContainer sender, ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection,
			Constants.Point touchPoint) {

	}

	/**
	 * Reports the scroll as not handled by returning false.
	 */
	@Override
	public boolean onCatchHorizontalPageScrolled(LayoutContainer sender, float moveXPx) {
		return false;
	}

	@Override
	public void onCatchHorizontalScrollFinished() {

	}

	@Override
	public boolean onPageFlinged(float velocityX, float velocityY) {
		return false;
	}

	@Override
	public boolean onCatchVerticalPageScrolled(LayoutContainer sender, float moveYPx) {
		return false;
	}

	@Override
	public void onComicsAnnotationSelected(ComicsAnnotationData selectedTapData) {

	}
}
