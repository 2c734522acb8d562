/*
 * Annotation-updated event: fixes event code 1014 and forwards the location and annotation type to
 * the shared annotation event base unchanged.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

class AnnotationUpdatedEventImpl extends AnnotationEventImpl implements EventBusService.AnnotationUpdatedEvent
{

	AnnotationUpdatedEventImpl(@NonNull Location location, Integer annotType)
	{
		super(1014, location, annotType);
	}
}
