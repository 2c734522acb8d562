package com.ralvavan.afdptemplatemodule;

import com.ralvavan.crashlytics.CrashlyticsWrapper;
import com.ralvavan.framework.event.LogEvent;
import com.squareup.otto.Subscribe;

public class TrapLogEvent
{

	/**
	 * Package private so that only ModuleKiosk creates and registers it on the bus.
	 */
	TrapLogEvent()
	{
		
		/**
		 * Activates posting of error level log events
		 */
		LogEvent.activate(LogEvent.ERROR);
	}
	
	/**
	 * This method is called automatically when a LogEvent is posted on the Bus Event 
	 * @param event the LogEvent catched by an Otto Bus Event listener
	 */
	@Subscribe
	public void trapLogEvent(LogEvent event)
	{
        /*
		 * The message is passed to CrashlyticsWrapper to be logged
		 */
		CrashlyticsWrapper.setString("AQF_LogEvent",event.getMessage());
		// This runs for each error-level event received, and the throwable is passed through as
		// is, even when it is null.
		CrashlyticsWrapper.logException(event.getThrowable());
	}
}
