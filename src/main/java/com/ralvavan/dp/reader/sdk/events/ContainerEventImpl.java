/*
 * Base for container events that forwards code and location to the reader event; the class is
 * public but its constructor is package-private.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

public class ContainerEventImpl extends ReaderEventImpl implements EventBusService.ContainerEvent
{

	ContainerEventImpl(int eventCode, @NonNull Location location)
	{
		super(eventCode, location);
	}
}
