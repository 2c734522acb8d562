/*
 * Builds the report screen as a LinearLayout that inflates its layout into itself, then adds a
 * filter view, a main list view and a detail view into three containers found in that layout. It
 * also holds the header-to-label map used by the column chooser. showDetail shows or hides the
 * detail container depending on whether an item is given.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvavan.dp.kioskwidgets.debug.MonitoredReportDetailView;
import com.ralvavan.dp.kioskwidgets.monitoring.Monitored;
import com.ralvavan.dp.kioskwidgets.reporting.packet.PacketReportViewModel.PacketHeader;
import com.ralvavan.kiosk.R;

import java.util.LinkedHashMap;

/**
 * The main root view for the monitoring activity (report view) <br>
 * 
 */
public class PacketReportView extends LinearLayout {

	/**
	 * Insertion order is ID, DATE, URL, DATA, SOURCE, CODE, TARGET, RESPONSE, which differs from
	 * the enum's declaration order. This map is the same mutable instance returned by
	 * getHeaderTolabel.
	 */
	public final LinkedHashMap<PacketHeader, String> _headerToLabel = new LinkedHashMap<PacketReportViewModel.PacketHeader, String>();

	LinearLayout _detailContainer = null;

	LinearLayout _filterContainer = null;

	LinearLayout _mainContainer = null;

	PacketMainView _mainView = null;

	PacketFilterView _filterView = null;

	MonitoredReportDetailView _detailView = null;

	public PacketReportView(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is attached to this view, so init must run after inflation for findViewById
		// to find the three containers.
		inflater.inflate(R.layout.afdpkw_monitoring_report_layout, this, true);
		init();
	}

	private void init() {
		Resources res = getResources();
		_headerToLabel.put(PacketHeader.ID, res.getString(R.string.af_monitoring_report_packet_model_header_label_id));
		_headerToLabel.put(PacketHeader.DATE, res.getString(R.string.af_monitoring_report_packet_model_header_label_date));
		_headerToLabel.put(PacketHeader.URL, res.getString(R.string.af_monitoring_report_packet_model_header_label_url));
		_headerToLabel.put(PacketHeader.DATA, res.getString(R.string.af_monitoring_report_packet_model_header_label_data));
		_headerToLabel.put(PacketHeader.SOURCE, res.getString(R.string.af_monitoring_report_packet_model_header_label_source));
		_headerToLabel.put(PacketHeader.CODE, res.getString(R.string.af_monitoring_report_packet_model_header_label_code));
		_headerToLabel.put(PacketHeader.TARGET, res.getString(R.string.af_monitoring_report_packet_model_header_label_target));
		_headerToLabel.put(PacketHeader.RESPONSE, res.getString(R.string.af_monitoring_report_packet_model_header_label_response));

		_filterContainer = (LinearLayout) findViewById(R.id.monitoring_report_filter_container);
		// The child views are created here and added to their containers; the getters return these
		// same instances, which the controller uses to attach its listeners.
		_filterView = new PacketFilterView(getContext());
		_filterContainer.addView(_filterView);

		_mainContainer = (LinearLayout) findViewById(R.id.monitoring_report_main_container);
		_mainView = new PacketMainView(getContext());

		_mainContainer.addView(_mainView);

		_detailView = new MonitoredReportDetailView(getContext());
		_detailContainer = (LinearLayout) findViewById(R.id.monitoring_report_detail_container_bibu);
		_detailContainer.addView(_detailView);

	}

	// *******************************
	// ******* PUBLIC INTERACTIONS ****
	// ******************************

	public PacketMainView getMainView() {
		return _mainView;
	}

	public PacketFilterView getFilterView() {
		return _filterView;
	}

	public MonitoredReportDetailView getDetailView() {
		return _detailView;
	}

	public LinkedHashMap<PacketHeader, String> getHeaderTolabel() {
		return _headerToLabel;
	}

	public void showDetail(Monitored item) {
		// A null item hides the container and leaves the detail view's content unchanged.
		if (item == null) {
			if (_detailContainer.getVisibility() == View.VISIBLE) {
				_detailContainer.setVisibility(View.GONE);
			}
			return;
		}
		// The content is updated before the container is shown. Only VISIBLE and GONE are
		// switched, so a container that is INVISIBLE stays that way.
		_detailView.update(item);
		if (_detailContainer.getVisibility() == View.GONE) {
			_detailContainer.setVisibility(View.VISIBLE);
		}
	}

}
