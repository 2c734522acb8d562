/*
 * Reuses the pan-zoom event well but declines Scale gestures in beginGesture. Scroll, fling and
 * tap handling are left to the parent class.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.content.Context;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;

public class PanNoZoomImageViewEventWell extends PanZoomImageViewEventWell {

	public PanNoZoomImageViewEventWell(Context context) {
		super(context);
	}
	
	@Override
	public boolean beginGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction, Constants.Point point) {
		if(type == ITouchEventWell.GestureType.Scale)
			return false;
		
		return super.beginGesture(type, direction, point);
	}
	

}
