/*
 * Annotation-deleted event: fixes event code 1013 and forwards the location and annotation type to
 * the shared annotation event base unchanged.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

class AnnotationDeletedEventImpl extends AnnotationEventImpl implements EventBusService.AnnotationDeletedEvent
{


	AnnotationDeletedEventImpl(@NonNull Location location, Integer annotType)
	{
		super(1013, location, annotType);
	}
}
