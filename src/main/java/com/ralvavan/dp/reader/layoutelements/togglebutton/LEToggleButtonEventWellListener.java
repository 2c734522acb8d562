/*
 * Turns touch gestures on a toggle button element into its Click-trigger actions and a gray
 * pressed tint. All the work happens in beginGesture. On OnDown it may run the actions (OnTouch
 * mode), may apply the tint, and records the press in _clicked. A later TouchUp runs the actions
 * in OnRelease mode only if _clicked is set, and removes the tint. When the base class declines a
 * gesture or the element is not VISIBLE, the flag and the tint are cleared. Scrolls and endGesture
 * are never handled.
 */
package com.ralvavan.dp.reader.layoutelements.togglebutton;

import android.graphics.PorterDuff;
import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEToggleButtonDescription;

import java.util.List;

public class LEToggleButtonEventWellListener extends LayoutElementEventWellListener<LEToggleButton>
{
    /**
     * Set on OnDown so that a TouchUp acts only after a press on this element. It is cleared only
     * when a gesture arrives that the base class rejects or that finds the element not VISIBLE.
     */
    private boolean _clicked;

    public LEToggleButtonEventWellListener(LEToggleButton leToggleButton)
    {
        super(leToggleButton);
        _clicked = false;
    }

    @Override
    public boolean isHandledScroll(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection)
    {
        return false;
    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point point)
    {
        boolean beginGesture = super.beginGesture(gestureType, gestureDirection, point);
        // INVISIBLE and GONE both count as untouchable, even if the base class accepted the
        // gesture.
        boolean isVisible = beginGesture && getLayoutElement().getVisibility() == View.VISIBLE;
        boolean result = false;
        if (isVisible)
        {
            if (gestureType == ITouchEventWell.GestureType.OnDown)
            {
                if (getLayoutElement().getLayoutElementDescription().getTouchType() == LEToggleButtonDescription.LEToggleTouchType.OnTouch)
                {
                    result = performAveActions();
                }

                if (getLayoutElement().getLayoutElementDescription().isGrayedWhenPressed())
                {
                    // 0x77000000 is a partly transparent black. SRC_ATOP draws it only over the
                    // element's opaque pixels, so transparent areas stay clear.
                    getLayoutElement().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                    // The gesture is reported as handled even when no actions ran.
                    result = true;
                }

                _clicked = true;
                return result;
            }
            else if (gestureType == ITouchEventWell.GestureType.TouchUp && _clicked)
            {
                if (getLayoutElement().getLayoutElementDescription().getTouchType() == LEToggleButtonDescription.LEToggleTouchType.OnRelease)
                {
                    result = performAveActions();
                }

                if (getLayoutElement().getLayoutElementDescription().isGrayedWhenPressed())
                {
                    getLayoutElement().disableColorFilter();
                }
                else
                {
                    // Without gray mode, the return value says whether any action ran. With gray
                    // mode, control falls through to the return of true.
                    return result;
                }
            }
            else if (gestureType != ITouchEventWell.GestureType.SingleTapUpConfirmed &&
                    gestureType != ITouchEventWell.GestureType.SingleTapUp)
            {
                return result;
            }

            return true;


        }
        else
        {
            _clicked = false;
            getLayoutElement().disableColorFilter();
        }

        return result;
    }

    @Override
    public boolean endGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection)
    {
        return false;
    }

    /**
     * Marks the element selected, then runs each Click-trigger action in list order. It returns
     * false when the list is empty, so a toggle with no Click actions reports the gesture as
     * unhandled.
     */
    private boolean performAveActions()
    {
        getLayoutElement().onSelectionChange(true);
        List<AveActionDescription> aveActions = getLayoutElement().getLayoutElementDescription()
                .getAveActions(AveActionDescription.TriggerType.Click);

        for (AveActionDescription actionDescription : aveActions)
        {
            getLayoutElement().performOnAveAction(actionDescription);
        }

        return aveActions.size() > 0;
    }
}
