/*
 * Pairs one monitored packet with the list of packet headers to show, which
 * MonitoredPacketRowView.updateModel reads to fill a row and hide the unselected columns.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import com.ralvavan.dp.kioskwidgets.monitoring.packet.MonitoredPacket;

import java.util.List;

public class MonitoredPacketRowModel 
{
	public MonitoredPacketRowModel(MonitoredPacket monitoredPacket, List<PacketReportViewModel.PacketHeader> headers)
	{
		super();

		_monitoredPacket = monitoredPacket;
		_headersShown = headers;
	}
	
	MonitoredPacket _monitoredPacket;
	
	public MonitoredPacket getMonitoredPacket()
	{
		return _monitoredPacket;
	}
	
	List<PacketReportViewModel.PacketHeader> _headersShown;

	public List<PacketReportViewModel.PacketHeader> getHeaders()
	{
		return _headersShown;
	}
}
