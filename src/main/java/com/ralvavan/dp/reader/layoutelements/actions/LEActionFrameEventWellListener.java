/*
 * Gesture listener for LEActionFrame that reacts only to a confirmed single tap, performing every
 * Click action in the frame's description. A tap with at least one Click action claims the
 * gesture. Other gesture types, end-of-gesture and scroll queries all report unhandled.
 */
package com.ralvavan.dp.reader.layoutelements.actions;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.List;

public class LEActionFrameEventWellListener extends LayoutElementEventWellListener<LEActionFrame> {

	public LEActionFrameEventWellListener(LEActionFrame layoutElement) {
		super(layoutElement);
	}

	@Override
	public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection direction, Constants.Point point) {
		boolean result = super.beginGesture(gestureType, direction, point);

		// Only gestures the base listener accepted are looked at further.
		if (result) {
			if (gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed) {
				// The click actions are run in the order the description returns them.
				List<AveActionDescription> avaActions = getLayoutElement().getLayoutElementDescription().getAveActions(AveActionDescription.TriggerType.Click);
				for(AveActionDescription action : avaActions){
					getLayoutElement().performOnAveAction(action);
				}
				// A tap counts as handled only if at least one Click action existed; otherwise it
				// is reported unhandled even though the base accepted it.
				result = avaActions.size() > 0;
			} else {
				result = false;
			}
		}
		return result;
	}

	@Override
	public boolean endGesture(ITouchEventWell.GestureType gesture, ITouchEventWell.GestureDirection direction) {
		// Never claims the end of a gesture.
		return false;
	}

	@Override
	public boolean isHandledScroll(ITouchEventWell.GestureType gesture, ITouchEventWell.GestureDirection direction) {
		return false;
	}


}
