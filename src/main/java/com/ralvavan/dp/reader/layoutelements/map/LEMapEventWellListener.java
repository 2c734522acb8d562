/*
 * Handles touch gestures for a map layout element on top of the shared layout-element listener,
 * adding map-specific work when a gesture begins. When the base class accepts a gesture, a
 * confirmed single tap on a map without Google Play services shows a long error toast. Otherwise
 * the element's bounds are refreshed. Scroll, scale and end calls pass straight to the base class,
 * and this listener never reports a scroll as handled.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.view.MotionEvent;
import android.widget.Toast;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureDirection;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureReturn;
import com.ralvavan.dp.reader.engine.ITouchEventWell.GestureType;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants.Point;

/**
 * Layout Geomap's EventWell listener.
 */
public class LEMapEventWellListener extends LayoutElementEventWellListener<LEMap>
{
	public LEMapEventWellListener(LEMap layoutElement)
	{
		super(layoutElement);
	}

	@Override
	public boolean beginGesture(GestureType gestureType, GestureDirection direction, Point point)
	{
		// Both branches below return false, so the start of a gesture is never reported as
		// consumed by this listener.
		if (super.beginGesture(gestureType, direction, point))
		{
			LEMap layoutElement = getLayoutElement();
			
			if ((gestureType == GestureType.SingleTapUpConfirmed) && (!layoutElement.isGooglePlayServiceAvailable()))
			{
				Toast.makeText(layoutElement.getContext(), R.string.afdpreaderengine_lemap_map_error_text_view, Toast.LENGTH_LONG).show();
			}
			return false;
		}
		// Reached only when the base class returns false; the element recomputes its bounds before
		// the gesture continues.
		getLayoutElement().updateBounds();
		return false;
	}

	@Override
	public boolean endGesture(GestureType gestureType, GestureDirection direction)
	{
		return super.endGesture(gestureType, direction);
	}

	@Override
	public GestureReturn scrollVertical(MotionEvent event, float deltaY)
	{
		return super.scrollVertical(event, deltaY);
	}

	@Override
	public GestureReturn scrollHorizontal(MotionEvent event, float deltaX)
	{
		return super.scrollHorizontal(event, deltaX);
	}

	@Override
	public GestureReturn scale(float factor, float focusX, float focusY)
	{
		return super.scale(factor, focusX, focusY);
	}

	/**
	 * Always false, whatever the gesture type or direction.
	 */
	@Override
	public boolean isHandledScroll(GestureType gestureType, GestureDirection direction)
	{
		return false;
	}
}
