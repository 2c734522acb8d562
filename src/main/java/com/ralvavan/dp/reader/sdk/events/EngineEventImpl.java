/*
 * Base for engine events that forwards code and location straight to the reader event, with no
 * third argument as user-interface events take.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

class EngineEventImpl extends ReaderEventImpl implements EventBusService.EngineEvent
{

	EngineEventImpl(int eventCode, @NonNull Location location)
	{
		super(eventCode, location);
	}
}
