/*
 * Common base for annotation events. It keeps an annotation type beside the user-interface event
 * data, and adds that type as a readable name to the debug map the parent builds.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.AnnotationUtils;
import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class AnnotationEventImpl extends UserInterfaceEventImpl implements EventBusService.AnnotationEvent
{

	int _annotationType;

	AnnotationEventImpl(int eventCode, @NonNull Location location, Integer annotType)
	{
		// Every annotation event passes 7 as the third parent argument, whatever its event code.
		super(eventCode, location, 7);

		// The Integer is unboxed here, so a null annotType throws NullPointerException.
		_annotationType = annotType;
	}

	@Override
	public int getAnnotationType()
	{
		return _annotationType;
	}

	@Override
	public Map<String, Object> dumpDebugMap()
	{
		Map <String, Object> map = super.dumpDebugMap();
		map.put("annotType", AnnotationUtils.getStringFromSDKAnnotationType(_annotationType));
		return map;
	}
}
