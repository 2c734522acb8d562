/*
 * Annotation-created event: fixes event code 1012 and passes the location and annotation type up
 * to the shared annotation event base.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

class AnnotationCreatedEventImpl extends AnnotationEventImpl implements EventBusService.AnnotationCreatedEvent
{

	AnnotationCreatedEventImpl(@NonNull Location location, Integer annotType)
	{
		super(1012, location, annotType);
	}
}
