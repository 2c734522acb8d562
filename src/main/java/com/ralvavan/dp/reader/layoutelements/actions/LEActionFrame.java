/*
 * Invisible frame element whose only behaviour is running its click actions through
 * LEActionFrameEventWellListener. Its load, unload, destroy and visible-rect hooks do nothing.
 * Preloading marks it loaded at once, because it has no content to fetch.
 */
package com.ralvavan.dp.reader.layoutelements.actions;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.frame.LEFrame;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;

public class LEActionFrame extends LEFrame {

	LEActionFrameEventWellListener _gestureDetector;

	public LEActionFrame(Context context) {
		super(context);
		_gestureDetector = new LEActionFrameEventWellListener(this);
	}

	@Override
	public void setLayoutElementDescription(LayoutElementDescription description) {
		super.setLayoutElementDescription(description);
		// Forces a transparent background after the base class has applied the description, so any
		// color set there is overridden.
		setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return _gestureDetector;
	}

	@Override
	public void onLoad() {

	}

	@Override
	public void onUnload() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onParentVisibleRectChange(Constants.Rect oldRect, Constants.Rect newRect) {

	}

	@Override
	public void onPreload() {
		// Nothing is loaded, so the state jumps straight to Loaded.
		setLoadContentState(Status.LoadState.Loaded);
	}
}
