/*
 * Runs the packet report screen by wiring the view's widgets and the view model's change callbacks
 * together. Clicks and spinner choices write into the view model. The view model calls back here,
 * and these callbacks refresh the adapter, the column header, the detail pane and the highlighted
 * row. Packet lists are read from RequestMonitor on a background thread, filtered by annotation
 * state, and posted through SafeHandler into setPackets. The view model must be fully built before
 * the constructor runs, because the constructor registers itself as listener and then reads
 * headers and row models.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;

import com.ralvavan.dp.kioskwidgets.debug.ColumnChoiceDialog;
import com.ralvavan.dp.kioskwidgets.debug.ColumnChoiceProvider;
import com.ralvavan.dp.kioskwidgets.monitoring.Monitored;
import com.ralvavan.dp.kioskwidgets.monitoring.packet.MonitoredPacket;
import com.ralvavan.dp.kioskwidgets.monitoring.packet.RequestMonitor;
import com.ralvavan.dp.kioskwidgets.reporting.packet.PacketReportViewModel.AnnotationState;
import com.ralvavan.dp.kioskwidgets.reporting.packet.PacketReportViewModel.PacketHeader;
import com.ralvavan.kiosk.R;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.FilterUtils.Filter;
import com.ralvavan.utils.FilterUtils.FilterStrategy;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.share.DefaultShare;
import com.ralvavan.utils.share.ShareServiceFactory.ShareServiceEnum;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PacketReportController implements OnItemSelectedListener, ColumnChoiceProvider<PacketHeader>, OnItemClickListener, PacketReportViewModelListener, OnClickListener {
	PacketReportViewModel _packetReportViewModel;

	Context _context;

	/**
	 * Held weakly, so the column dialog and both mail actions return early once the activity has
	 * been collected.
	 */
	WeakReference<Activity> _activity;

	PacketReportView _packetReportView;

	/**
	 * Ctor
	 * 
	 * @param packetReportViewModel
	 *            : a view model to read/write the data from the main view of
	 *            the report
	 * @param packetReportView
	 *            : the main view of the report
	 * @param context
	 *            : context
	 * @param activity
	 * 
	 */
	public PacketReportController(PacketReportViewModel packetReportViewModel, PacketReportView packetReportView, Context context, Activity activity) {
		_packetReportViewModel = packetReportViewModel;
		_context = context;
		_packetReportView = packetReportView;
		_activity = new WeakReference<Activity>(activity);
		// Registered before init so that every later setter on the view model reaches this
		// controller; the view model keeps a single listener, so this replaces any earlier one.
		_packetReportViewModel.setPacketReportViewModelListener(this);
		init();
	}

	/**
	 * init the listeners of the main view
	 */
	protected void init() {
		// The adapter is given the view model's own row model list, which is cleared and refilled
		// in place. A later notifyDataSetChanged therefore shows the new rows without creating a
		// new adapter.
		AFGenHardTypedAdapter<MonitoredPacketRowModel> adapter = new AFGenHardTypedAdapter<MonitoredPacketRowModel>(_context,
				_packetReportViewModel.getPacketsRowModels(), MonitoredPacketRowView.class);
		_packetReportView.getMainView().setAdapter(adapter);
		_packetReportView.getMainView().refreshHeader(_packetReportViewModel.getHeaders());
		_packetReportView.getMainView().getMonitoredPacketsListView().setOnItemClickListener(this);
		_packetReportView.getFilterView().getColumnButton().setOnClickListener(this);
		_packetReportView.getFilterView().getAnnotatedSpinner().setOnItemSelectedListener(this);
		_packetReportView.getDetailView().getCloseButton().setOnClickListener(this);
		_packetReportView.getDetailView().getAnnotateButton().setOnClickListener(this);
		_packetReportView.getDetailView().getEmailButton().setOnClickListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Only the annotation spinner is handled, and its item id is used as the position: id 1
		// gives ANNOTATED, id 2 gives UNANNOTATED, and anything else gives ANY. setAnnoted fires
		// the filter callback, which refetches the packets.
		if (parent.getId() == R.id.monitoring_report_filter_annoted) {
			_packetReportViewModel.setAnnoted(convertToAnnotationState((int) id));
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by comparing view ids against the widgets held by the report
		// view, so each button needs a distinct id.
		if (v.getId() == _packetReportView.getFilterView().getColumnButton().getId()) {
			Activity activity = _activity.get();
			if (activity == null) {
				return;
			}
			// Passes the labels from the report view and this controller as the column provider.
			ColumnChoiceDialog<PacketHeader> dialog = new ColumnChoiceDialog<PacketHeader>(activity, _packetReportView.getHeaderTolabel());
			dialog.showDialog(this, null);
		} else if (v.getId() == _packetReportView.getDetailView().getCloseButton().getId()) {
			// Clearing the detail fires the detail callback, which hides the pane and removes the
			// row highlight.
			_packetReportViewModel.setDetail(null);
		} else if (v.getId() == _packetReportView.getDetailView().getAnnotateButton().getId()) {
			if (_packetReportViewModel.getDetail() != null) {
				// Flips the flag on the packet object itself, then refetches. Under an ANNOTATED
				// or UNANNOTATED filter, the toggled packet can therefore drop out of the list
				// while its detail stays open.
				_packetReportViewModel.getDetail().setAnnotated(!_packetReportViewModel.getDetail().isAnnotated());
				_packetReportView.getDetailView().toggleAnnotationText(_packetReportViewModel.getDetail().isAnnotated());
				refresh();
			}
		} else if (v.getId() == _packetReportView.getDetailView().getEmailButton().getId()) {
			if (_packetReportViewModel.getDetail() != null) {
				sendSingleMonitoredEmail(_packetReportViewModel.getDetail());
			}
		}

	}

	@Override
	public void onMultipleChoiceResult(LinkedList<com.ralvavan.dp.kioskwidgets.reporting.packet.PacketReportViewModel.PacketHeader> headers) {
		// setHeaders copies into the existing header list and fires the header callback, which
		// redraws the header row.
		_packetReportViewModel.setHeaders(headers);
	}

	@Override
	public List<PacketHeader> provideShownColumn() {
		return _packetReportViewModel.getHeaders();
	}

	/******************** called when an item of the main list has been clicked ********************/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Any exception while reading or casting the clicked item clears the detail instead of
			// propagating.
			MonitoredPacketRowModel packetModel = (MonitoredPacketRowModel) parent.getItemAtPosition(position);
			_packetReportViewModel.setDetail(packetModel.getMonitoredPacket());
		} catch (Exception e) {
			_packetReportViewModel.setDetail(null);
		}
	}

	/************************* called when the packet list has changed ******************************/
	@Override
	public void onPacketReportViewModelListChanged(PacketReportViewModel packetReportViewModel) {
		// The order matters: the adapter is refreshed, the old check is cleared, and then the
		// detail row is looked up again, because filtering may have moved it or removed it.
		_packetReportView.getMainView().getAdapter().notifyDataSetChanged();
		removeHighLight();
		if (_packetReportViewModel.getDetail() == null) {
			return;
		}
		// Example: if the detail packet's row model sits at index 2, pos is 3 and that row is
		// checked; -1 leaves nothing checked.
		int pos = detailRowPosition();
		if (pos != -1) {
			highLightRow(pos);
		}
	}

	/************************* called when an item has been clicked, call to show the detail view of the item ******************************/
	@Override
	public void onPacketReportViewModelMonitoredDetailChanged(PacketReportViewModel packetReportViewModel) {
		// A null detail hides the pane and clears the highlight; a non-null detail is shown, but
		// its row is only re-checked on the next list change.
		_packetReportView.showDetail(packetReportViewModel.getDetail());
		if (packetReportViewModel.getDetail() == null) {
			removeHighLight();
		}
	}

	@Override
	public void onPacketReportViewModelHeaderChanged(PacketReportViewModel packetReportViewModel) {
		_packetReportView.getMainView().refreshHeader(packetReportViewModel.getHeaders());
	}

	@Override
	public void onPacketReportViewModelFilterChanged(PacketReportViewModel packetReportViewModel) {
		retrievePackets();
	}

	// ************************************************
	// ********* get and filter packets from the monitoring modele ***********
	// ***********************************************

	/**
	 * retrieve Monitored report from the RequestMonitor Instance and filter the
	 * monitored for the view model
	 */
	public void refresh() {
		retrievePackets();
	}

	public void retrievePackets() {
		// Each call starts a new thread at one below normal priority. The filtered result is
		// applied through setPackets inside a runnable posted to SafeHandler.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				Filter<MonitoredPacket> filter = new Filter<MonitoredPacket>();

				Filter<MonitoredPacket> annoted = new Filter<MonitoredPacket>() {

					@Override
					public boolean apply(MonitoredPacket object) {
						// The annotation state is read from the view model while the filter runs,
						// not when the thread started. ANY keeps every packet, ANNOTATED keeps
						// packets with isAnnotated true, and UNANNOTATED keeps the rest.
						return _packetReportViewModel.getAnnoted() == AnnotationState.ANY
								|| _packetReportViewModel.getAnnoted() == AnnotationState.ANNOTATED && object.isAnnotated()
								|| _packetReportViewModel.getAnnoted() == AnnotationState.UNANNOTATED && !object.isAnnotated();
					}
				};

				filter.addFilter(annoted);
				// wraps the filter above, all sub-filters must match
				Filter<MonitoredPacket> allFilter = new Filter<MonitoredPacket>();
				allFilter.addFilter(filter);
				allFilter.strategy(FilterStrategy.ALL);
				// Copied into a new list owned by the posted runnable; setPackets then copies it
				// again into the view model's own list.
				final ArrayList<MonitoredPacket> filtered = new ArrayList<MonitoredPacket>(CollectionsUtils.filter(
						RequestMonitor.getInstance().getMonitored(), allFilter));
				SafeHandler.getInstance().post(new Runnable() {

					@Override
					public void run() {
						_packetReportViewModel.setPackets(filtered);
					}
				});

			}
		});
		thread.setPriority(Thread.NORM_PRIORITY - 1);
		thread.start();
	}

	// ***************************************
	// ***************** UTILITY METHODS *********************
	// *************************************
	private void highLightRow(int position) {
		// Checks the row through the ListView's choice state; position is a list position, not a
		// row model index.
		_packetReportView.getMainView().getMonitoredPacketsListView().setItemChecked(position, true);
	}

	private int detailRowPosition() {
		// Collects the row models whose packet has the detail's request id. Zero matches, for
		// example when filtering removed the packet, or more than one match gives -1.
		List<MonitoredPacketRowModel> detailRow = new ArrayList<MonitoredPacketRowModel>(CollectionsUtils.filter(
				_packetReportViewModel.getPacketsRowModels(), new Filter<MonitoredPacketRowModel>() {

					@Override
					public boolean apply(MonitoredPacketRowModel object) {
						return object.getMonitoredPacket().getRequestId() == _packetReportViewModel.getDetail().getRequestId();
					}
				}));
		if (detailRow.size() != 1) {
			return -1;
		}

		if (_packetReportViewModel.getPacketsRowModels().contains(detailRow.get(0))) {
			// The result is offset by one from the row model index, so row model 0 maps to list
			// position 1.
			return _packetReportViewModel.getPacketsRowModels().indexOf(detailRow.get(0)) + 1;
		} else {
			return -1;
		}

	}

	private void removeHighLight() {
		int checkedPosition = _packetReportView.getMainView().getMonitoredPacketsListView().getCheckedItemPosition();
		// Nothing is unchecked when nothing is checked (ListView reports -1) or when position 0 is
		// checked; position 0 never comes from detailRowPosition because of its +1 offset.
		if (checkedPosition <= 0) {
			return;
		}
		_packetReportView.getMainView().getMonitoredPacketsListView().setItemChecked(checkedPosition, false);
	}

	// *****************************
	// **** email monitored *****
	// ****************************

	/**
	 * launch gmail share service to get the default mail application
	 * 
	 * @param monitored
	 */
	private void sendSingleMonitoredEmail(Monitored monitored) {
		// The packet is rendered to HTML by RequestMonitor and converted with Html.fromHtml. Only
		// GMAIL is added as a share service, and the subject comes from getSubject.
		Activity context = _activity.get();
		if (context == null) {
			return;
		}
		String subject = getSubject();
		DefaultShare defaultShare = new DefaultShare(context);
		defaultShare.addShareService(ShareServiceEnum.GMAIL);
		defaultShare.post(Html.fromHtml(RequestMonitor.getInstance().toHTML((MonitoredPacket) monitored)), subject, null,
				null, null);
	}

	/**
	 * send a mail from gmail or select application with the report as an
	 * attachment
	 */
	public void sendWholeReport() {
		Activity context = _activity.get();
		if (context == null) {
			return;
		}
		String source = getSubject();
		DefaultShare defaultShare = new DefaultShare(context);
		defaultShare.addShareService(ShareServiceEnum.GMAIL);
		File reportFile = RequestMonitor.getInstance().getReport();
		// When RequestMonitor has no report file, the mail is posted without an attachment.
		Uri attachment = reportFile != null ? Uri.fromFile(reportFile) : null;
		defaultShare.post("Report is in the attachments", source, null, attachment, null);
	}

	private String getSubject() {
		// Stays empty when the app has no label resource or the package lookup fails, which gives
		// the subject "Reporting for : ".
		String name = "";

		try {
			final PackageManager pm = _context.getPackageManager();
			final Resources resources = _context.getResources();
			final ApplicationInfo la = pm.getApplicationInfo(_context.getPackageName(), 0);
			if (la.labelRes != 0)
				name = resources.getString(la.labelRes);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return "Reporting for : " + name;
	}

	/**
	 * Maps the annotation spinner position: 1 gives ANNOTATED, 2 gives UNANNOTATED, and 0,
	 * negatives or anything larger give ANY.
	 */
	public AnnotationState convertToAnnotationState(int position) {
		if (position == 1) {
			return AnnotationState.ANNOTATED;
		} else if (position == 2) {
			return AnnotationState.UNANNOTATED;
		} else {
			return AnnotationState.ANY;
		}
	}

}
