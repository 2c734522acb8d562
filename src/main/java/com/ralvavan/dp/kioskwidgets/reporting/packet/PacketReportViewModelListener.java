/*
 * Four callbacks, each given the view model that changed, so one listener can serve several models
 * and read the new state from the model passed in.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

/**
 * Told when the list, the detail, the columns or the filter of the packet report change.
 */
public interface PacketReportViewModelListener {

    void onPacketReportViewModelListChanged(PacketReportViewModel packetReportViewModel);

    void onPacketReportViewModelMonitoredDetailChanged(PacketReportViewModel packetReportViewModel);

    void onPacketReportViewModelHeaderChanged(PacketReportViewModel packetReportViewModel);

    void onPacketReportViewModelFilterChanged(PacketReportViewModel packetReportViewModel);
}
