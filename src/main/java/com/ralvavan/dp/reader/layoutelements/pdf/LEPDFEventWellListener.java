/*
 * Touch handling for PDF elements. A gesture counts only if the base listener handles it and the
 * element is visible. A confirmed single tap runs the description's Click actions. Down and
 * touch-up gestures are claimed whenever Click actions exist. End-of-gesture and scroll queries
 * are always declined.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import java.util.List;

public class LEPDFEventWellListener extends LayoutElementEventWellListener<AbsLEPDF<?>>
{

    public LEPDFEventWellListener(AbsLEPDF<?> layoutElement)
    {
        super( layoutElement );
    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection direction, Constants.Point currentPt)
    {
        boolean isHandled = super.beginGesture( gestureType, direction, currentPt );
        // An element that is not VISIBLE claims nothing, even when the base listener handled the
        // gesture.
        isHandled &= getLayoutElement().getVisibility() == View.VISIBLE;

        if ( !isHandled ) return false;

        if ( gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed )
        {
            // The element's description must be an LEPDFDescription, or this cast fails.
            List<AveActionDescription> aveActionsToPerform = ((LEPDFDescription) getLayoutElement().getLayoutElementDescription()).getAveActions(
                    AveActionDescription.TriggerType.Click );
            for (AveActionDescription aveAction : aveActionsToPerform)
            {
                getLayoutElement().performOnAveAction( aveAction );
            }
            // Each Click action runs in list order; with an empty list the tap returns false and
            // is left unclaimed.
            if ( aveActionsToPerform.size() > 0 ) return true;
        }
        else if ( gestureType == ITouchEventWell.GestureType.OnDown )
        {
            // Down and touch-up are claimed only when a Click action exists, so elements without
            // one let these gestures pass.
            if ( ((LEPDFDescription) getLayoutElement().getLayoutElementDescription()).getAveActions( AveActionDescription.TriggerType.Click ).size() > 0 ) return true;
        }
        else if ( gestureType == ITouchEventWell.GestureType.TouchUp )
        {
            if ( ((LEPDFDescription) getLayoutElement().getLayoutElementDescription()).getAveActions( AveActionDescription.TriggerType.Click ).size() > 0 ) return true;
        }
        return false;
    }

    @Override
    public boolean endGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection direction)
    {
        // The element never claims the end of a gesture.
        return false;
    }

    @Override
    public boolean isHandledScroll(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection direction)
    {
        return false;
    }
}
