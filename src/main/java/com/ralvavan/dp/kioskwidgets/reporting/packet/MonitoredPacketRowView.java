/*
 * Displays one row of the packet report by inflating a row layout into itself and looking up one
 * TextView per packet column. It also maps each PacketHeader to its view. updateModel fills all
 * eight columns from the model's packet. It then leaves visible only the columns whose header
 * appears in the model's header list, so the row lines up with the toggled header row. The
 * constructor runs buildUI before bind because bind stores the view references that buildUI
 * assigns.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskwidgets.monitoring.packet.MonitoredPacket;
import com.ralvavan.dp.kioskwidgets.reporting.packet.PacketReportViewModel.PacketHeader;
import com.ralvavan.kiosk.R;
import com.ralvavan.utils.adapter.IGenItemObserver;

import java.util.HashMap;

public class MonitoredPacketRowView extends LinearLayout implements IGenItemObserver<MonitoredPacketRowModel>
{

    private TextView _id;
    private TextView _date;
    private TextView _url;
    private TextView _data;
    private TextView _source;
    private TextView _code;
    private TextView _target;
    private TextView _response;
    
    /**
     * Filled once by bind with all eight headers; updateModel iterates over its keys, so only
     * these eight headers are ever toggled.
     */
    HashMap<PacketReportViewModel.PacketHeader, View> _headersToView = new HashMap<PacketReportViewModel.PacketHeader, View>();
    
    public MonitoredPacketRowView(Context context)
    {
        super(context);

        buildUI();
        bind();
    }

    private void bind()
    {
    	_headersToView.put(PacketHeader.ID, _id);
    	_headersToView.put(PacketHeader.DATE, _date);
    	_headersToView.put(PacketHeader.URL, _url);
    	_headersToView.put(PacketHeader.DATA, _data);
    	_headersToView.put(PacketHeader.SOURCE, _source);
    	_headersToView.put(PacketHeader.CODE, _code);
    	_headersToView.put(PacketHeader.TARGET, _target);
    	_headersToView.put(PacketHeader.RESPONSE, _response);
    }
    
    private void buildUI()
    {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the row's children children of this LinearLayout, so the
        // findViewById calls below can reach them.
        layoutInflater.inflate(R.layout.afdpkw_monitoring_report_list_item, this, true);
        
        _id = (TextView) findViewById(R.id.montoring_report_row_id);
        _date = (TextView) findViewById(R.id.montoring_report_row_date);
        _url = (TextView) findViewById(R.id.montoring_report_row_url);
        _data = (TextView) findViewById(R.id.montoring_report_row_data);
        _source = (TextView) findViewById(R.id.montoring_report_row_source);
        _code = (TextView) findViewById(R.id.montoring_report_row_code);
        _target = (TextView) findViewById(R.id.montoring_report_row_target);
        _response = (TextView) findViewById(R.id.montoring_report_row_response);

        setBackgroundResource(R.drawable.list_selector);
    }

	/* (non-Javadoc)
	 * @see com.ralvavan.utils.adapter.IGenItemObserver#updateModel(java.lang.Object)
	 */
	@Override
	public void updateModel(MonitoredPacketRowModel monitoredPacketRowModel)
	{
		MonitoredPacket monitoredPacket = monitoredPacketRowModel.getMonitoredPacket();
		// Concatenating with an empty string turns the request id into a String before it reaches
		// setText.
		_id.setText(monitoredPacket.getRequestId() + "");
		_date.setText(monitoredPacket.getTimeAsString());
		_url.setText(monitoredPacket.getUrl());
		_data.setText(monitoredPacket.getData());
		_source.setText(monitoredPacket.getSource());
		_code.setText(monitoredPacket.getCode());
		_target.setText(monitoredPacket.getTarget());
		_response.setText(monitoredPacket.getResponse());
		
		// Every mapped view is set to either VISIBLE or GONE, so a column hidden for an earlier
		// model reappears when a later model lists its header, and GONE columns take up no width.
		for (PacketHeader packetHeader : _headersToView.keySet()) {
			if (monitoredPacketRowModel.getHeaders().contains(packetHeader)) {
				_headersToView.get(packetHeader).setVisibility(View.VISIBLE);
			}
			else {
				_headersToView.get(packetHeader).setVisibility(View.GONE);
			}
		}
	}	
}
