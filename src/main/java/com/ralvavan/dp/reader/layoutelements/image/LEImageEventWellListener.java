/*
 * Turns touch gestures on an LEImage into button press feedback, click actions and full-screen
 * mode. beginGesture starts from the base listener's verdict ANDed with visibility, then decides
 * by gesture type. Button elements get a colour filter on OnDown and lose it on TouchUp or a
 * confirmed tap. A confirmed single tap runs every Click action in the description, and a double
 * tap opens full-screen mode when the description allows it. endGesture and isHandledScroll always
 * decline.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.List;

public class LEImageEventWellListener extends LayoutElementEventWellListener<LEImage> {

	public LEImageEventWellListener(LEImage layoutElement) {
		super(layoutElement);
	}

	@Override
	public boolean beginGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction, Constants.Point point) {
		boolean motionHandled = super.beginGesture(type, direction, point);
		// The base check and visibility must both pass; if either fails, the else branch clears
		// any button tint.
		motionHandled &= getLayoutElement().getVisibility() == View.VISIBLE;

		if (motionHandled) {
			if (type == ITouchEventWell.GestureType.OnDown) {
				if (getLayoutElement().getLayoutElementDescription().isButton()) {
					getLayoutElement().enableColorFilter();
					motionHandled = true;
				} else {
					motionHandled = false;
				}
			} else if (type == ITouchEventWell.GestureType.TouchUp) {
				if (getLayoutElement().getLayoutElementDescription().isButton()) {
					getLayoutElement().disableColorFilter();
					motionHandled = true;
				} else {
					motionHandled = false;
				}
			} else {
				// Every other gesture type is declined here, but the later tap and double-tap
				// checks may set the flag true again.
				motionHandled = false;
			}

			if (type == ITouchEventWell.GestureType.SingleTapUpConfirmed) {
				if(getLayoutElement().getLayoutElementDescription().isButton()){
					getLayoutElement().disableColorFilter();
					motionHandled = true;
				}
				
				List<AveActionDescription> aveActions = getLayoutElement().getLayoutElementDescription().getAveActions(AveActionDescription.TriggerType.Click);
				for(AveActionDescription aveAction : aveActions) {
					getLayoutElement().performOnAveAction(aveAction);
				}
				// Handled if the tap was on a button or ran at least one Click action. For
				// example, a non-button with two actions returns true, and one with none returns
				// false.
				motionHandled |= aveActions.size() > 0;
			}

			if (getLayoutElement().getLayoutElementDescription().isFullScreen() && type.equals(ITouchEventWell.GestureType.DoubleTap)) {
				getLayoutElement().runFullscreenMode();
				motionHandled = true;
			}
		} else {
			// Clears the pressed tint when the gesture is rejected, so a button does not keep its
			// highlight.
			if(getLayoutElement().getLayoutElementDescription().isButton())
				getLayoutElement().disableColorFilter();
		}

		return motionHandled;
	}
	
	@Override
	public boolean endGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
		return false;
	}
	
	@Override
	public boolean isHandledScroll(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
		return false;	
	}
	
}
