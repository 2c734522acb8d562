/*
 * Event for showing or hiding annotations, with code 1011, that carries a visibility flag instead
 * of a caller-supplied annotation type.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class AnnotationToggledEventImpl extends AnnotationEventImpl implements EventBusService.AnnotationToggledEvent
{

	boolean _isVisible;

	AnnotationToggledEventImpl(@NonNull Location location, Boolean isVisible)
	{
		// The annotation type is fixed at 0, so getAnnotationType returns 0 for every toggle
		// event.
		super(1011, location, 0);
		// The Boolean is unboxed here, so a null isVisible throws NullPointerException.
		_isVisible = isVisible;
	}

	@Override
	public boolean isVisible()
	{
		return _isVisible;
	}

	@Override
	public Map<String, Object> dumpDebugMap()
	{
		Map <String, Object> map = super.dumpDebugMap();
		map.put("visible", _isVisible);
		return map;
	}
}
