/*
 * Builds the main area of the packet report: a ListView whose column-header row is inflated on its
 * own and added with addHeaderView. A MonitoredPacketListViewReportHeader, built on ToggleView,
 * shows or hides each header cell per PacketHeader. refreshHeader updates those cells for a new
 * column list and by default notifies the adapter, so rows are redrawn and apply the same columns.
 * setAdapter both keeps the adapter for that notification and installs it on the list.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavan.dp.kioskwidgets.debug.ToggleView;
import com.ralvavan.dp.kioskwidgets.reporting.packet.PacketReportViewModel.PacketHeader;
import com.ralvavan.kiosk.R;

import java.util.List;

public class PacketMainView extends LinearLayout
{

    private ListView _monitoredPacketsListView;
    private LinearLayout _listHeader;
    private MonitoredPacketListViewReportHeader _listHeaderTogglableView;
    
    private BaseAdapter _monitoredPacketListViewAdapter;

    public PacketMainView(Context context)
    {
        super(context);

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.afdpkw_monitoring_report_packet_main, this, true);

        _monitoredPacketsListView = (ListView) findViewById(R.id.monitoring_report_list);

        // retrieving and creating headerView, to be added to list
        _listHeader = (LinearLayout) layoutInflater.inflate(R.layout.afdpkw_monitoring_report_list_header, null, false);
        _listHeaderTogglableView = new MonitoredPacketListViewReportHeader(_listHeader);
        
        // Doing this in the constructor puts addHeaderView before any setAdapter call, an order
        // older platform versions require.
        _monitoredPacketsListView.addHeaderView(_listHeader);
    }
    
    public void refreshHeader(List<PacketReportViewModel.PacketHeader> headers)
    {
    	refreshHeader(headers, true);
    }

    /**
     * With shouldNotifyAdatper false, or before any adapter is set, only the header cells change,
     * and rows keep their previous columns until the adapter is notified.
     */
    public void refreshHeader(List<PacketReportViewModel.PacketHeader> headers, boolean shouldNotifyAdatper)
    {
    	_listHeaderTogglableView.toggleView(headers);
    	if (shouldNotifyAdatper && _monitoredPacketListViewAdapter != null) {
    		_monitoredPacketListViewAdapter.notifyDataSetChanged();
    	}
    }
    

    public ListView getMonitoredPacketsListView()
    {
        return _monitoredPacketsListView;
    }

    public LinearLayout getListHeader()
    {
        return _listHeader;
    }
    
    /**
     * Replaces only the stored reference; the header already added to the list and wrapped by the
     * toggle view stays in place.
     */
    public void setListHeader(LinearLayout header)
    {
        _listHeader = header;
    }

    public MonitoredPacketListViewReportHeader getListHeaderTogglableView()
	{
		return _listHeaderTogglableView;
	}

	public void setListHeaderTogglableView(MonitoredPacketListViewReportHeader listHeaderTogglableView)
	{
		_listHeaderTogglableView = listHeaderTogglableView;
	}

    public BaseAdapter getAdapter()
    {
        return _monitoredPacketListViewAdapter;
    }

    public void setAdapter(BaseAdapter monitoredPacketListViewAdapter)
    {
        _monitoredPacketListViewAdapter = monitoredPacketListViewAdapter;
        
        _monitoredPacketsListView.setAdapter(monitoredPacketListViewAdapter);
    }
    
	/**
	 * Maps each of the eight PacketHeader values to its cell in the list header, the same eight
	 * columns that MonitoredPacketRowView toggles in each row.
	 */
	private static class MonitoredPacketListViewReportHeader extends ToggleView<PacketHeader> {

		public MonitoredPacketListViewReportHeader(View container) {
			super(container);
		}

		@Override
		protected void bindHeaderToView() {
			_headerToViewId.put(PacketHeader.ID, R.id.montoring_report_header_id);
			_headerToViewId.put(PacketHeader.DATE, R.id.montoring_report_header_date);
			_headerToViewId.put(PacketHeader.URL, R.id.montoring_report_header_url);

			_headerToViewId.put(PacketHeader.CODE, R.id.montoring_report_header_code);
			_headerToViewId.put(PacketHeader.DATA, R.id.montoring_report_header_data);
			_headerToViewId.put(PacketHeader.SOURCE, R.id.montoring_report_header_source);
			_headerToViewId.put(PacketHeader.TARGET, R.id.montoring_report_header_target);
			_headerToViewId.put(PacketHeader.RESPONSE, R.id.montoring_report_header_response);
		}
	}
}
