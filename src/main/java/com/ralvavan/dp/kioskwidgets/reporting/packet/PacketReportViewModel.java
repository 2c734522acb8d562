/*
 * Holds the state of the packet report: the filtered packets, one row model per packet, the shown
 * columns, the annotation filter and the selected detail packet. setDetail, setAnnoted,
 * setPackets, addPackets and setHeaders each notify the single registered listener. addHeader and
 * the getters do not notify it. Lists are kept as the same instances and refilled in place, so
 * references handed out by the getters stay current.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import com.ralvavan.dp.kioskwidgets.monitoring.packet.MonitoredPacket;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PacketReportViewModel {

    /**
     * The declaration order differs from the label order used by the report view.
     */
    public enum PacketHeader {
        ID, URL, DATA, SOURCE, CODE, TARGET, RESPONSE, DATE,
    }

    public enum AnnotationState {
        ANNOTATED, UNANNOTATED, ANY,
    }

    private MonitoredPacket _detail = null;

    private AnnotationState _annoted;

    private ArrayList<MonitoredPacket> _packets = new ArrayList<MonitoredPacket>();

    /**
     * Created once and then cleared and refilled, so the list returned by getPacketsRowModels, and
     * held by the adapter, stays valid.
     */
    private ArrayList<MonitoredPacketRowModel> _packetsRowModels;

    private LinkedList<PacketHeader> _headers = new LinkedList<PacketHeader>();

    private PacketReportViewModelListener _packetReportViewModelListener;

    /**
     * The default columns are ID, URL and DATA, and the default filter is ANY. The packet list
     * starts empty, so no row models are built yet.
     */
    public PacketReportViewModel() {
        _headers.add(PacketHeader.ID);
        _headers.add(PacketHeader.URL);
        _headers.add(PacketHeader.DATA);
        _annoted = AnnotationState.ANY;
        populatePacketsRowModels();
    }

    private void populatePacketsRowModels() {
        if (_packetsRowModels == null) {
            _packetsRowModels = new ArrayList<MonitoredPacketRowModel>();
        } else {
            _packetsRowModels.clear();
        }
        for (MonitoredPacket packet : _packets) {
            _packetsRowModels.add(new MonitoredPacketRowModel(packet, _headers));
        }
    }

    public MonitoredPacket getDetail() {
        return _detail;
    }

    /**
     * The listener fires even when the same packet, or null, is set again.
     */
    public void setDetail(MonitoredPacket detail) {
        this._detail = detail;
        if (_packetReportViewModelListener != null) {
            _packetReportViewModelListener.onPacketReportViewModelMonitoredDetailChanged(this);
        }
    }

    public AnnotationState getAnnoted() {
        return _annoted;
    }

    public void setAnnoted(AnnotationState annoted) {
        this._annoted = annoted;
        if (_packetReportViewModelListener != null) {
            _packetReportViewModelListener.onPacketReportViewModelFilterChanged(this);
        }
    }

    public ArrayList<MonitoredPacket> getPackets() {
        return _packets;
    }

    /**
     * Holds the lock while copying, rebuilding rows and notifying the listener. The argument must
     * not be the list from getPackets(), because clearing it first would leave nothing to copy.
     */
    public synchronized void setPackets(ArrayList<MonitoredPacket> packets) {
        this._packets.clear();
        this._packets.addAll(packets);
        populatePacketsRowModels();
        if (_packetReportViewModelListener != null) {
            _packetReportViewModelListener.onPacketReportViewModelListChanged(this);
        }
    }

    /**
     * Appends one packet and one row model instead of rebuilding every row, then fires the same
     * list callback as setPackets.
     */
    public void addPackets(MonitoredPacket packet) {
        synchronized (this) {
            this._packets.add(packet);
            _packetsRowModels.add(new MonitoredPacketRowModel(packet, _headers));
            if (_packetReportViewModelListener != null) {
                _packetReportViewModelListener.onPacketReportViewModelListChanged(this);
            }
        }
    }

    public LinkedList<PacketHeader> getHeaders() {
        return _headers;
    }

    /**
     * Replaces the contents in place, so the list already returned by getHeaders sees the new
     * columns; passing that same list here would empty it.
     */
    public void setHeaders(LinkedList<PacketHeader> headers) {
        _headers.clear();
        _headers.addAll(headers);
        if (_packetReportViewModelListener != null) {
            _packetReportViewModelListener.onPacketReportViewModelHeaderChanged(this);
        }
    }

    public void addHeader(PacketHeader header) {
        // Appends without notifying the listener, so the header row is not redrawn until
        // setHeaders is called.
        _headers.add(header);
    }

    public List<MonitoredPacketRowModel> getPacketsRowModels() {
        return _packetsRowModels;
    }

    public void setPacketReportViewModelListener(PacketReportViewModelListener packetReportViewModelListener) {
        // Only one listener is kept; a new one replaces the old one, and null turns notifications
        // off.
        this._packetReportViewModelListener = packetReportViewModelListener;
    }

}
