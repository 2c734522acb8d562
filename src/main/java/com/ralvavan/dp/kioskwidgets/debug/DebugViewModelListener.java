/*
 * Four callbacks, each passing the DebugViewModel that changed, so one listener can serve several
 * models.
 */
package com.ralvavan.dp.kioskwidgets.debug;

/**
 * Told when a value of the debug view model changes.
 */
public interface DebugViewModelListener {

	void onMonitoringChanged(DebugViewModel sender);

	void onCanViewReportChanged(DebugViewModel sender);

	void onCanSendDeviceId(DebugViewModel sender);

	void onHasDatabaseChanged(DebugViewModel sender);
}
